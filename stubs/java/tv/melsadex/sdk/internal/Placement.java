// Stands in for the Melsadex SDK's recommendations request (tv.melsadex.sdk.internal), which the bundled
// SDK sources lack.
package tv.melsadex.sdk.internal;

public class Placement {
    public String articleUrl;
    public String widgetId;
    public int widgetIndex;
}
