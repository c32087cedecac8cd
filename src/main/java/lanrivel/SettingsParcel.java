/*
 * Carries a fixed set of ad display settings across a Parcel in the safe-parcel format. All fields
 * are final and set only through the constructors. writeToParcel writes each field under its own
 * numeric id between an object header and its finish, and reading back goes through CREATOR.
 */
package lanrivel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class SettingsParcel extends AbstractSafeParcelable {
    /**
     * The ids written in writeToParcel are what this creator has to match when reading.
     */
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

    /**
     * Leaves adUnit null, which writeToParcel then omits.
     */
    public SettingsParcel(boolean showAds, boolean testMode, boolean bannerEnabled, float density, int width,
                          boolean autoRefresh, boolean allowZoom, boolean trackImpressions) {
        this(showAds, testMode, null, bannerEnabled, density, width, autoRefresh, allowZoom, trackImpressions);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The returned position is where finishObjectHeader fills in the object's length, so every
        // field write must come between these two calls.
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeBoolean(out, 2, this.showAds);
        SafeParcelWriter.writeBoolean(out, 3, this.testMode);
        // With the last argument false, a null adUnit writes no field 4 at all, so a reader sees
        // it as absent.
        SafeParcelWriter.writeString(out, 4, this.adUnit, false);
        SafeParcelWriter.writeBoolean(out, 5, this.bannerEnabled);
        SafeParcelWriter.writeFloat(out, 6, this.density);
        SafeParcelWriter.writeInt(out, 7, this.width);
        SafeParcelWriter.writeBoolean(out, 8, this.autoRefresh);
        SafeParcelWriter.writeBoolean(out, 9, this.allowZoom);
        SafeParcelWriter.writeBoolean(out, 10, this.trackImpressions);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
