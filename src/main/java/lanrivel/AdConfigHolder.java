/*
 * Immutable holder that takes an mk0, an hi0 and five further arguments, and keeps the mk0 and hi0
 * in public final fields assigned once in the constructor.
 */
package lanrivel;

import com.google.android.gms.internal.ads.aa0;
import com.google.android.gms.internal.ads.bw;
import com.google.android.gms.internal.ads.hi0;
import com.google.android.gms.internal.ads.mk0;
import com.google.android.gms.internal.ads.od0;
import com.google.android.gms.internal.ads.zk;

public final class AdConfigHolder {
    public final mk0 requestInfo;
    public final hi0 adInfo;

    public AdConfigHolder(mk0 requestInfo, hi0 adInfo, od0 odArg, zk zkArg, aa0 aaArg, bw bwArg, byte[] bytes) {
        this.requestInfo = requestInfo;
        this.adInfo = adInfo;
    }
}
