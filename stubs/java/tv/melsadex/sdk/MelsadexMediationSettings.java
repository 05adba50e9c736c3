// Stands in for the Melsadex SDK's mediation settings (tv.melsadex.sdk), which the bundled SDK sources lack:
// what the publisher sets on the Builder travels to the adapter as the network extras Bundle.
package tv.melsadex.sdk;

import android.os.Bundle;

public class MelsadexMediationSettings {

    private static final String KEY_HIDE_BROWSER_URL = "melsadex_hide_browser_url";
    private static final String KEY_LISTENER = "melsadex_listener_key";
    private static final String KEY_CRASH_MONITORING_DISABLED = "melsadex_crash_monitoring_disabled";
    private static final String KEY_PAGE_SLOT_URL = "melsadex_page_slot_url";
    private static final String KEY_DEBUG = "melsadex_debug";
    private static final String KEY_VALIDATION_MODE = "melsadex_validation_mode";

    private final Bundle bundle;

    private MelsadexMediationSettings(Bundle bundle) {
        this.bundle = bundle;
    }

    public static MelsadexMediationSettings fromBundle(Bundle bundle) {
        return new MelsadexMediationSettings(bundle != null ? bundle : new Bundle());
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public AdRequestSettings getAdRequestSettings() {
        Integer listenerKey = bundle.containsKey(KEY_LISTENER) ? bundle.getInt(KEY_LISTENER) : null;
        return new AdRequestSettings(bundle.getString(KEY_PAGE_SLOT_URL), listenerKey);
    }

    public AdPlacementSettings getAdPlacementSettings() {
        return new AdPlacementSettings(null);
    }

    public static class Builder {

        private final Bundle bundle = new Bundle();

        /** Hides the browser url header on top of interstitial ads. */
        public Builder hideBrowserUrl() {
            bundle.putBoolean(KEY_HIDE_BROWSER_URL, true);
            return this;
        }

        /** The key that MelsadexHelper.attachListener gave for the publisher's listener. */
        public Builder setMediationListenerKey(int listenerKey) {
            bundle.putInt(KEY_LISTENER, listenerKey);
            return this;
        }

        public Builder disableCrashMonitoring() {
            bundle.putBoolean(KEY_CRASH_MONITORING_DISABLED, true);
            return this;
        }

        public Builder pageSlotUrl(String pageSlotUrl) {
            bundle.putString(KEY_PAGE_SLOT_URL, pageSlotUrl);
            return this;
        }

        public Builder enableDebug() {
            bundle.putBoolean(KEY_DEBUG, true);
            return this;
        }

        public Builder enableValidationMode() {
            bundle.putBoolean(KEY_VALIDATION_MODE, true);
            return this;
        }

        public MelsadexMediationSettings build() {
            return new MelsadexMediationSettings(new Bundle(bundle));
        }
    }
}
