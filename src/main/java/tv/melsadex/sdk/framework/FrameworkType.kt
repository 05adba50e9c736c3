package tv.melsadex.sdk.framework

/**
 * Represents the supported wrapper framework types.
 *
 * The Melsadex SDK supports Flutter and React Native wrapper integrations.
 */
enum class FrameworkType(val value: String) {
    /**
     * Flutter framework integration.
     */
    FLUTTER("flutter"),

    /**
     * React Native framework integration.
     */
    REACT_NATIVE("react_native")
}
