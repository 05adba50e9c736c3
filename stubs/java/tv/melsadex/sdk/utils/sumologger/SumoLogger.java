// Stands in for the Melsadex SDK's remote error logger (tv.melsadex.sdk.utils.sumologger), which the bundled
// SDK sources lack. No remote logger is set up here, so there is no latest instance.
package tv.melsadex.sdk.utils.sumologger;

public class SumoLogger {

    /**
     * @return the logger set up last, or null when there is none (always, here)
     */
    public static SumoLogger getLatestInstance() {
        return null;
    }

    public void sendError(String tag, String message, Throwable throwable) {
    }
}
