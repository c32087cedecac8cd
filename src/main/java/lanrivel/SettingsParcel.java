package lanrivel;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class SettingsParcel extends ParcelableBase {
    public static final Parcelable.Creator<SettingsParcel> CREATOR = new SettingsParcelCreator();
    public final boolean showAds;
    public final boolean testMode;
    public final String adUnit;
    public final boolean bannerEnabled;
    public final float density;
    public final int width;
    public final boolean autoRefresh;
    public final boolean allowZoom;
    public final boolean trackImpressions;

    SettingsParcel(boolean showAds, boolean testMode, String adUnit, boolean bannerEnabled, float density,
                   int width, boolean autoRefresh, boolean allowZoom, boolean trackImpressions) {
        this.showAds = showAds;
        this.testMode = testMode;
        this.adUnit = adUnit;
        this.bannerEnabled = bannerEnabled;
        this.density = density;
        this.width = width;
        this.autoRefresh = autoRefresh;
        this.allowZoom = allowZoom;
        this.trackImpressions = trackImpressions;
    }

    public SettingsParcel(boolean showAds, boolean testMode, boolean bannerEnabled, float density, int width,
                          boolean autoRefresh, boolean allowZoom, boolean trackImpressions) {
        this(showAds, testMode, null, bannerEnabled, density, -1, autoRefresh, allowZoom, trackImpressions);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = ParcelWriter.beginObject(out);
        ParcelWriter.writeBoolean(out, 2, this.showAds);
        ParcelWriter.writeBoolean(out, 3, this.testMode);
        ParcelWriter.writeString(out, 4, this.adUnit, false);
        ParcelWriter.writeBoolean(out, 5, this.bannerEnabled);
        ParcelWriter.writeFloat(out, 6, this.density);
        ParcelWriter.writeInt(out, 7, this.width);
        ParcelWriter.writeBoolean(out, 8, this.autoRefresh);
        ParcelWriter.writeBoolean(out, 9, this.allowZoom);
        ParcelWriter.writeBoolean(out, 10, this.trackImpressions);
        ParcelWriter.finishObject(out, start);
    }
}
