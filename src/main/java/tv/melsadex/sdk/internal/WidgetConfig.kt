/*
 * Bundles the values needed to build a widget view, with a toString that prints every field under
 * the SFWidgetConfig label.
 */
package tv.melsadex.sdk.internal

/**
 * Configuration for creating a widget view
 */
internal data class WidgetConfig(
    val url: String,
    val widgetId: String,
    val widgetIndex: Int,
    val installationKey: String,
    val userId: String?,
    val darkMode: Boolean,
    val extId: String?,
    val extSecondaryId: String?,
    val OBPubImp: String?,
) {
    /**
     * Prints all nine fields, with absent optional ones shown as null, using the SFWidgetConfig
     * name and not the class name.
     */
    override fun toString(): String =
        "SFWidgetConfig(url=$url, widgetId=$widgetId, widgetIndex=$widgetIndex, installationKey=$installationKey" +
            ", userId=$userId, darkMode=$darkMode, extId=$extId, extSecondaryId=$extSecondaryId, OBPubImp=$OBPubImp)"

    companion object {
        /**
         * Default widget configuration
         */
        private val DEFAULT =
            WidgetConfig(
                url = "https://mobile-demo.fentario.com/",
                widgetId = "MB_1",
                widgetIndex = 0,
                installationKey = "INSTALLATION_KEY_PLACEHOLDER",
                userId = null,
                darkMode = false,
                extId = null,
                extSecondaryId = null,
                OBPubImp = null,
            )
    }
}
