// Stands in for the Melsadex AdMob adapter (tv.melsadex.adapter.admob), which the bundled sources lack; the
// app names it to address its network extras.
package tv.melsadex.adapter.admob;

public class MelsadexAdapter extends MelsadexContextAdapter {
}
