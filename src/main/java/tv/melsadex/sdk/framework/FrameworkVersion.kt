package tv.melsadex.sdk.framework

/**
 * Represents the version of a framework in a type-safe way.
 */
@JvmInline
value class FrameworkVersion(val value: String) {
    /**
     * Returns the raw string unchanged, so logs and string templates show the bare version rather
     * than a wrapper form.
     */
    override fun toString(): String = value
}
