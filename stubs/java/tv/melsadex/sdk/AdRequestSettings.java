// Stands in for the Melsadex SDK's ad request settings (tv.melsadex.sdk), which the bundled SDK sources lack:
// the article the ad is for and the key of the publisher's MelsadexAdapterListener, if any.
package tv.melsadex.sdk;

public class AdRequestSettings {

    private final String articleUrl;
    private final Integer listenerKey;

    public AdRequestSettings(String articleUrl) {
        this(articleUrl, null);
    }

    AdRequestSettings(String articleUrl, Integer listenerKey) {
        this.articleUrl = articleUrl;
        this.listenerKey = listenerKey;
    }

    public Integer getListenerKey() {
        return listenerKey;
    }
}
