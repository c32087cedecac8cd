// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package adsutil;

public class KeyStoreHelper {
}
