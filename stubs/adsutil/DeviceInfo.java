// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package adsutil;

public class DeviceInfo {
    private final int sdkVersion;

    private DeviceInfo(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public static DeviceInfo forSdkVersion(int sdkVersion) {
        return new DeviceInfo(sdkVersion);
    }
}
