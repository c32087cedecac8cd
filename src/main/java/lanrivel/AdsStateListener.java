/*
 * Argument-free callback pair that reports whether an ad load succeeded or failed.
 */
package lanrivel;

public interface AdsStateListener {
    void onAdsLoaded();

    void onAdsFailed();
}
