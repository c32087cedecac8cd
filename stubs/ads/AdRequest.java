// Stand-in for the ad SDK's request (the real SDK can't be had here).
package ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
