package tv.melsadex.sdk.framework

/**
 * Information about the wrapper framework using the Melsadex SDK.
 *
 * Use this class when you need to specify the integration framework:
 * - Flutter integration
 * - React Native integration
 *
 * Note: this parameter is not needed for native mobile SDK integration.
 *
 * @property type The framework type (use [FrameworkType] values)
 * @property version The framework version as a string
 */
data class WrapperFrameworkInfo private constructor(
    val type: FrameworkType,
    @get:JvmName("getVersion")
    val version: FrameworkVersion,
) {
    /**
     * The constructor is private, so these factories are the only way to build an instance and
     * each one fixes the type.
     */
    companion object {
        /**
         * Creates a framework info for Flutter integration.
         *
         * @param flutterVersion Flutter framework version
         * @return WrapperFrameworkInfo configured for Flutter
         */
        @JvmStatic
        fun flutter(
            flutterVersion: String,
        ): WrapperFrameworkInfo {
            // The version string is stored as given; it is not checked for being empty or well
            // formed.
            return WrapperFrameworkInfo(
                type = FrameworkType.FLUTTER,
                version = FrameworkVersion(flutterVersion),
            )
        }

        /**
         * Creates a framework info for React Native integration.
         *
         * @param reactNativeVersion React Native framework version
         * @return WrapperFrameworkInfo configured for React Native
         */
        @JvmStatic
        fun reactNative(
            reactNativeVersion: String,
        ): WrapperFrameworkInfo {
            return WrapperFrameworkInfo(
                type = FrameworkType.REACT_NATIVE,
                version = FrameworkVersion(reactNativeVersion),
            )
        }
    }

    /**
     * Both enum values are currently allowed, so this check only fails if a new FrameworkType is
     * added and passed in. Native integrations pass null rather than an instance.
     */
    init {
        require(type in setOf(FrameworkType.FLUTTER, FrameworkType.REACT_NATIVE)) {
            "WrapperFrameworkInfo can only be used with Flutter or React Native. " +
                "Native integration should use null."
        }
    }
}
