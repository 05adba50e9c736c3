package tv.melsadex.sdk.combinedsdk.privacy

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.melsadex.sdk.utils.SafeDispatcherContexts
import tv.melsadex.sdk.utils.adServices.AdServicesManager
import tv.melsadex.sdk.utils.userConsent.TCFVersion

/**
 * Manages and provides privacy-related settings and information for Melsadex SDK.
 *
 * This object centralizes privacy settings like GDPR, USPrivacy, and advertising ID management.
 * It allows overriding certain settings and provides accessors for various privacy standards,
 * ensuring that Melsadex SDK can be used in compliance with privacy regulations.
 */
object MelsadexPrivacy {
  // Internal variables to store custom privacy settings when set by the user.
  internal var customGDPRConsentStringV2: String? = null
  /**
   * A null custom value means "not overridden": every getter then falls back to the default shared
   * preferences.
   */
  internal var customGDPRConsentStringV1: String? = null
  internal var customGDPRApplies: Boolean? = null
  internal var customUSPrivacyString: String? = null
  internal var customGPPString: String? = null
  internal var customGPPSections: String? = null

  // Returns the app's default shared preferences, where the IAB values are read from.
  private fun getSharedPreferences(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

  /**
   * Clears all custom privacy settings.
   * This is useful for resetting the SDK's privacy settings to their default state.
   */
  fun clearAllCustomSettings() {
    customGDPRConsentStringV1 = null
    customGDPRConsentStringV2 = null
    customGDPRApplies = null
    customUSPrivacyString = null
    customGPPString = null
    customGPPSections = null
  }

  /**
   * Retrieves the GDPR applicability status.
   * This indicates whether GDPR regulations apply to the current user.
   */
  fun gdprApplies(context: Context): Boolean = customGDPRApplies
    ?: readGDPRApplies(getSharedPreferences(context))

  // Reads the stored GDPR flag, accepting the TCF 2 integer key and the TCF 1 string or boolean key.
  private fun readGDPRApplies(prefs: SharedPreferences): Boolean {
    val values = prefs.all
    (values["IABTCF_gdprApplies"] as? Int)?.let { return it == 1 }
    return when (val value = values["IABConsent_SubjectToGDPR"]) {
      is Boolean -> value
      is String -> value == "1"
      else -> false
    }
  }

  /**
   * Retrieves the GDPR consent string.
   * This is a convenience method that prioritizes the TCF 2 consent string over the TCF 1 string.
   */
  fun gdprConsentString(context: Context): String? = gdprConsentStringV2(context) ?: gdprConsentStringV1(
    context
  )

  /**
   * Retrieves the GDPR consent string for TCF version 1.
   * This accessor handles custom settings and defaults to shared preferences if none are set.
   */
  fun gdprConsentStringV1(context: Context): String? = customGDPRConsentStringV1
    ?: getSharedPreferences(context).getString(
      "IABConsent_ConsentString",
      null
    )

  /**
   * Retrieves the GDPR consent string for TCF version 2.
   * This handles custom settings and falls back to shared preferences if no custom setting is provided.
   */
  fun gdprConsentStringV2(context: Context): String? = customGDPRConsentStringV2
    ?: getSharedPreferences(context).getString(
      "IABTCF_TCString",
      null
    )

  /**
   * Determines whether GPP (Global Privacy Platform) is applicable.
   * This is based on the presence of a GPP string.
   */
  fun gppApplies(context: Context): Boolean {
    val gppString = gppString(context)
    return !gppString.isNullOrBlank()
  }

  /**
   * Retrieves the GPP sections.
   * These sections are used to specify the types of privacy regulations that apply.
   */
  fun gppSections(context: Context): String? = customGPPSections
    ?: getSharedPreferences(context).getString(
      "IABGPP_HDR_Sections",
      null
    )

  /**
   * Retrieves the GPP string.
   * It is a structured string encoding detailed privacy preferences.
   */
  fun gppString(context: Context): String? = customGPPString
    ?: getSharedPreferences(context).getString(
      "IABGPP_HDR_GppString",
      null
    )

  /**
   * Determines if Melsadex has received consent from the user for ad display under GDPR.
   * This method checks for GDPR applicability and the presence of a valid consent string and specific vendor consent settings.
   */
  fun hasGDPRConsentForMelsadex(context: Context): Boolean {
    if (!gdprApplies(context)) return false

    // Needs a non-blank v2 or v1 consent string; an empty string counts as absent here, unlike in
    // tcfVersion.
    gdprConsentStringV2(context).takeIf { !it.isNullOrBlank() }
      ?: gdprConsentStringV1(context).takeIf { !it.isNullOrBlank() }
      ?: return false

    // Reads the character at index 131 of the vendor consents string of the version found (a v2
    // tool writes no parsed v1 key); a string shorter than 132 characters or a missing key gives
    // false.
    val hasGrantedPurpose1 = getSharedPreferences(context)
      .getString(if (gdprConsentStringV2(context).isNullOrBlank()) "IABConsent_ParsedVendorConsents" else "IABTCF_VendorConsents", null)
      ?.getOrNull(131) == '1'

    // The consent string found above is only checked for presence; its contents are not parsed.
    return hasGrantedPurpose1
  }

  /**
   * Checks if a CMP (Consent Management Provider) is present.
   * This indicates whether a system is in place to manage user consents.
   */
  fun isCMPPresent(context: Context): Boolean = getSharedPreferences(context).getBoolean(
    "IABConsent_CMPPresent",
    false
  )

  /**
   * Requests the advertising ID.
   * This asynchronous function runs the request in a background thread and returns the
   * result in the provided Callback
   */
  fun requestAdvertisingID(context: Context, callback: AdvertisingIDCallback) {
    // A new scope is created per call and never cancelled, so the callback may run after the
    // caller has gone, and on the IO dispatcher, not the main thread.
    CoroutineScope(SafeDispatcherContexts.IO).launch {
      try {
        val advertisingId = requestAdvertisingID(context)
        callback.onAdvertisingIDReceived(advertisingId)
      } catch (e: Exception) {
        // An opt-out surfaces here as an IllegalAccessException, not as a received ID.
        callback.onAdvertisingIDError(e)
      }
    }
  }

  /**
   * Sets custom GDPR applicability.
   * This allows manual override of the GDPR applicability status.
   */
  fun setGDPRApplies(applies: Boolean) {
    customGDPRApplies = applies
  }

  /**
   * Sets a custom GDPR consent string, stored as the TCF version 2 consent string.
   * Same as [setGDPRConsentStringV2].
   */
  fun setGDPRConsentString(consentString: String?) {
    // Writes the v2 field, so this wins over any v1 value in gdprConsentString.
    customGDPRConsentStringV2 = consentString
  }

  /**
   * Sets a custom GDPR consent string for TCF version 1.
   * This allows manual override of the TCF v1 consent string.
   */
  fun setGDPRConsentStringV1(consentString: String?) {
    customGDPRConsentStringV1 = consentString
  }

  /**
   * Sets a custom GDPR consent string for TCF version 2.
   * This allows manual override of the TCF v2 consent string.
   */
  fun setGDPRConsentStringV2(consentString: String?) {
    customGDPRConsentStringV2 = consentString
  }

  /**
   * Sets custom GPP sections.
   * This allows manual override of the GPP sections for granular control over privacy settings.
   */
  fun setGPPSections(sections: String?) {
    customGPPSections = sections
  }

  /**
   * Sets a custom GPP string.
   * This allows manual override of the GPP string for detailed privacy preferences.
   */
  fun setGPPString(gppString: String?) {
    customGPPString = gppString
  }

  /**
   * Sets a custom US Privacy string.
   * This allows manual override of the US Privacy string to comply with state-specific regulations.
   */
  fun setUSPrivacyString(privacyString: String?) {
    customUSPrivacyString = privacyString
  }

  /**
   * Returns the TCF version 2 if the user has a consent string for TCF 2, otherwise returns
   * the TCF version 1 if the user has a consent string for TCF 1, otherwise returns null.
   */
  fun tcfVersion(context: Context): TCFVersion? {
    // Only null counts as absent, so an empty v2 string still reports V2.
    if (gdprConsentStringV2(context) != null) return TCFVersion.V2
    if (gdprConsentStringV1(context) != null) return TCFVersion.V1
    return null
  }

  /**
   * Retrieves the US Privacy string.
   * This string is used to communicate the user's privacy preferences under US laws.
   */
  fun usPrivacyString(context: Context): String? = customUSPrivacyString
    ?: getSharedPreferences(context).getString(
      "IABUSPrivacy_String",
      null
    )

  /**
   * Determines if the user has opted out of the sale of personal data.
   * This is based on the US Privacy string, which should contain certain codes to indicate such preferences.
   */
  fun usPrivacyStringHasOptedOutOfSale(context: Context): Boolean {
    val usPrivacyString = usPrivacyString(context) ?: return false
    // Strings shorter than three characters are treated as not opted out instead of indexing out
    // of range.
    if (usPrivacyString.count() < 3) return false

    // Only the third character is checked; for example "1YYN" gives true and "1YNN" gives false.
    return usPrivacyString[2] == 'Y'
  }

  // Fetches the advertising ID, failing when the user has opted out.
  private suspend fun requestAdvertisingID(context: Context): String {
    // The fetch must finish before the opt-out state and ID are read, because both come from the
    // manager after this call.
    AdServicesManager.fetchAdvertisingId(context)
    if (AdServicesManager.isOptedOut()) throw IllegalAccessException("The user has opted out to the advertising ID")
    return AdServicesManager.advertisingId()
  }
}
