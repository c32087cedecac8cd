// Stand-in for the ad SDK's listener (the real SDK can't be had here).
package ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
