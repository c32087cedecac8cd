/*
 * Holds one process-wide set of ad-related helper objects and hands them out through static
 * getters. The single instance is built when the class is initialized, on the first static call,
 * and its constructor creates every helper at once. An exception in any of those constructors
 * fails class initialization, after which no getter can be used. Every getter reads a final field
 * of that instance, so repeated calls return the same object and all callers share its state.
 */
package lanrivel;

import android.os.Build;

import com.google.android.gms.ads.internal.util.f0_2;
import com.google.android.gms.ads.internal.util.q0_2;
import com.google.android.gms.ads.internal.util.w_2;
import com.google.android.gms.internal.ads.ag0;
import com.google.android.gms.internal.ads.ak;
import com.google.android.gms.internal.ads.c60;
import com.google.android.gms.internal.ads.fv;
import com.google.android.gms.internal.ads.i30;
import com.google.android.gms.internal.ads.jh0;
import com.google.android.gms.internal.ads.q90;
import com.google.android.gms.internal.ads.qh0;
import com.google.android.gms.internal.ads.qk;
import com.google.android.gms.internal.ads.r90;
import com.google.android.gms.internal.ads.sk0;
import com.google.android.gms.internal.ads.ti;
import com.google.android.gms.internal.ads.ub0;
import com.google.android.gms.internal.ads.v40;
import com.google.android.gms.internal.ads.vt1;
import com.google.android.gms.internal.ads.wm0;
import com.google.android.gms.internal.ads.wt1;
import com.google.android.gms.internal.ads.xe0;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

import adsbase.AdStorage;
import adsbase.AppInfo;
import adsbase.ResourceLoader;
import adsbase.UrlBuilder;

import adsutil.AppStateHelper;
import adsutil.ClientInfo;
import adsutil.DeviceInfo;
import adsutil.KeyStoreHelper;

public final class ServiceLocator {
    /**
     * Created eagerly in the static initializer; the getters read only this instance.
     */
    private static final ServiceLocator instance = new ServiceLocator();
    private final AdStorage adStorage;
    private final AppInfo appInfo;
    private final q0_2 utilHelper;
    private final wm0 textHelper;
    private final DeviceInfo deviceInfo;
    private final ti eventBus;
    private final ag0 sessionTracker;
    private final ClientInfo clientInfo;
    private final ak frameCounter;
    private final Clock clock;
    private final com.google.android.gms.ads.internal.c_2 adsSettings;
    private final fv dispatcher;
    private final w_2 uriHelper;
    private final ub0 prefs;
    private final jh0 networkMonitor;
    private final v40 metrics;
    private final KeyStoreHelper keyStore;
    private final ResourceLoader resourceLoader;
    private final UrlBuilder urlBuilder;
    private final c60 logStore;
    private final AppStateHelper appStateHelper;
    private final r90 adSignalHelper;
    private final qk threadHelper;
    private final xe0 versionInfo;
    private final f0_2 toolsHelper;
    private final sk0 flagHelper;
    private final qh0 sslHelper;

    /**
     * Protected on a final class, so only code in this package can call it, and any object built
     * that way is separate from the one the getters return.
     */
    protected ServiceLocator() {
        this.adStorage = new AdStorage();
        this.appInfo = new AppInfo();
        this.utilHelper = new q0_2();
        this.textHelper = new wm0();
        // Chosen once from the SDK level of the running device, so it stays the same for the life
        // of the process.
        this.deviceInfo = DeviceInfo.forSdkVersion(Build.VERSION.SDK_INT);
        this.eventBus = new ti();
        this.sessionTracker = new ag0();
        this.clientInfo = new ClientInfo();
        this.frameCounter = new ak();
        // Takes the library's shared default clock instead of creating one, so it is the same
        // object DefaultClock.getInstance() returns elsewhere.
        this.clock = DefaultClock.getInstance();
        this.adsSettings = new com.google.android.gms.ads.internal.c_2();
        this.dispatcher = new fv();
        this.uriHelper = new w_2();
        this.prefs = new ub0();
        new i30();
        this.networkMonitor = new jh0();
        this.metrics = new v40();
        this.keyStore = new KeyStoreHelper();
        this.resourceLoader = new ResourceLoader();
        this.urlBuilder = new UrlBuilder();
        this.logStore = new c60();
        this.appStateHelper = new AppStateHelper();
        // Built from two inner parts but stored and returned under its r90 type, so callers see
        // only that type.
        this.adSignalHelper = new wt1(new vt1(), new q90());
        this.threadHelper = new qk();
        this.versionInfo = new xe0();
        this.toolsHelper = new f0_2();
        this.flagHelper = new sk0();
        this.sslHelper = new qh0();
    }

    /**
     * Each getter below is a plain read of its matching final field; none builds, replaces or
     * resets anything.
     */
    public static qh0 getSslHelper() {
        return instance.sslHelper;
    }

    public static xe0 getVersionInfo() {
        return instance.versionInfo;
    }

    public static AdStorage getAdStorage() {
        return instance.adStorage;
    }

    public static AppInfo getAppInfo() {
        return instance.appInfo;
    }

    public static q0_2 getUtilHelper() {
        return instance.utilHelper;
    }

    public static wm0 getTextHelper() {
        return instance.textHelper;
    }

    public static DeviceInfo getDeviceInfo() {
        return instance.deviceInfo;
    }

    public static ti getEventBus() {
        return instance.eventBus;
    }

    public static ag0 getSessionTracker() {
        return instance.sessionTracker;
    }

    public static ClientInfo getClientInfo() {
        return instance.clientInfo;
    }

    public static ak getFrameCounter() {
        return instance.frameCounter;
    }

    public static Clock getClock() {
        return instance.clock;
    }

    public static com.google.android.gms.ads.internal.c_2 getAdsSettings() {
        return instance.adsSettings;
    }

    public static fv getDispatcher() {
        return instance.dispatcher;
    }

    public static w_2 getUriHelper() {
        return instance.uriHelper;
    }

    public static ub0 getPrefs() {
        return instance.prefs;
    }

    public static jh0 getNetworkMonitor() {
        return instance.networkMonitor;
    }

    public static v40 getMetrics() {
        return instance.metrics;
    }

    public static KeyStoreHelper getKeyStore() {
        return instance.keyStore;
    }

    public static ResourceLoader getResourceLoader() {
        return instance.resourceLoader;
    }

    public static UrlBuilder getUrlBuilder() {
        return instance.urlBuilder;
    }

    public static c60 getLogStore() {
        return instance.logStore;
    }

    public static AppStateHelper getAppStateHelper() {
        return instance.appStateHelper;
    }

    public static r90 getAdSignalHelper() {
        return instance.adSignalHelper;
    }

    public static qk getThreadHelper() {
        return instance.threadHelper;
    }

    public static f0_2 getToolsHelper() {
        return instance.toolsHelper;
    }

    public static sk0 getFlagHelper() {
        return instance.flagHelper;
    }
}
