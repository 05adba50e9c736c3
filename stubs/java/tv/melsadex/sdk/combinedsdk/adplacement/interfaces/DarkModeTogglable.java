// Stands in for the Melsadex SDK's dark-mode switch (tv.melsadex.sdk.combinedsdk.adplacement.interfaces),
// which the bundled SDK sources lack.
package tv.melsadex.sdk.combinedsdk.adplacement.interfaces;

public interface DarkModeTogglable {
    void toggleDarkMode(boolean darkMode);
}
