package lanrivel;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class SettingsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = ParcelReader.readObjectHeader(in);
        String adUnit = null;
        float density = 0.0F;
        boolean showAds = false;
        boolean testMode = false;
        boolean bannerEnabled = false;
        boolean autoRefresh = false;
        boolean allowZoom = false;
        boolean trackImpressions = false;

        int width = 0;
        while (in.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(in);
            switch (ParcelReader.getFieldId(header)) {
                case 2 -> showAds = ParcelReader.readBoolean(in, header);
                case 3 -> testMode = ParcelReader.readBoolean(in, header);
                case 4 -> adUnit = ParcelReader.readString(in, header);
                case 5 -> bannerEnabled = ParcelReader.readBoolean(in, header);
                case 6 -> density = ParcelReader.readFloat(in, header);
                case 7 -> width = ParcelReader.readInt(in, header);
                case 8 -> autoRefresh = ParcelReader.readBoolean(in, header);
                case 9 -> allowZoom = ParcelReader.readBoolean(in, header);
                case 10 -> trackImpressions = ParcelReader.readBoolean(in, header);
                default -> ParcelReader.skipField(in, header);
            }
        }

        ParcelReader.ensureAtEnd(in, end);
        return new SettingsParcel(showAds, testMode, adUnit, bannerEnabled, density, width, autoRefresh, allowZoom, trackImpressions);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SettingsParcel[size];
    }
}
