/*
 * Rebuilds a SettingsParcel from a Parcel written in SafeParcel format. It reads the object header
 * to find where the payload ends, then reads tagged fields one by one, storing each known field id
 * in a local. Unknown ids are skipped, and the object is built once the end is reached.
 */
package lanrivel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SettingsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // Returns the absolute end position of this object's payload, which bounds the read loop
        // below.
        int end = SafeParcelReader.validateObjectHeader(in);
        // Fields missing from the parcel keep these defaults of null, 0 and false.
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
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2 -> showAds = SafeParcelReader.readBoolean(in, header);
                case 3 -> testMode = SafeParcelReader.readBoolean(in, header);
                case 4 -> adUnit = SafeParcelReader.createString(in, header);
                case 5 -> bannerEnabled = SafeParcelReader.readBoolean(in, header);
                case 6 -> density = SafeParcelReader.readFloat(in, header);
                case 7 -> width = SafeParcelReader.readInt(in, header);
                case 8 -> autoRefresh = SafeParcelReader.readBoolean(in, header);
                case 9 -> allowZoom = SafeParcelReader.readBoolean(in, header);
                case 10 -> trackImpressions = SafeParcelReader.readBoolean(in, header);
                // Unknown ids are skipped by their encoded length, so data with extra fields still
                // parses.
                default -> SafeParcelReader.skipUnknownField(in, header);
            }
        }

        // Throws a parse exception unless reading stopped exactly at end.
        SafeParcelReader.ensureAtEnd(in, end);
        return new SettingsParcel(showAds, testMode, adUnit, bannerEnabled, density, width, autoRefresh, allowZoom, trackImpressions);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SettingsParcel[size];
    }
}
