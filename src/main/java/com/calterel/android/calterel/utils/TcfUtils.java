package com.calterel.android.calterel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * TcfUtils
 * <p>
 * Legge i dati TCF v2.2 salvati dall'SDK User Messaging Platform (UMP) nelle SharedPreferences
 * e li converte in uno script JavaScript che installa un'implementazione di '__tcfapi'
 * da iniettare nella pagina web caricata nella WebView.
 */
public class TcfUtils {

    // -----------------------------------------------------------------------
    // Modello dati TCF
    // -----------------------------------------------------------------------

    /**
     * Contiene tutti i valori TCF v2.2 recuperati dalle SharedPreferences.
     */
    public static class TcfData {
        String tcString = "";              // TC String principale
        String addtlConsent = "";          // Google Additional Consent String
        int gdprApplies = 0;               // 1 = GDPR si applica, 0 = no
        int cmpSdkID = 300;                // ID della CMP
        int cmpSdkVersion = 1;             // Versione SDK CMP
        int policyVersion = 4;             // Versione del tcf policy
        String purposeConsents = "";       // Stringa binaria consensi purpose (1 char = 1 purpose)
        String purposeLI = "";             // Stringa binaria legitimate interest purpose
        String vendorConsents = "";        // Stringa binaria consensi vendor
        String vendorLI = "";              // Stringa binaria legitimate interest vendor
        String publisherCC = "IT";         // Codice paese publisher
    }

    // -----------------------------------------------------------------------
    // Lettura SharedPreferences
    // -----------------------------------------------------------------------

    /**
     * Legge tutti i dati TCF prodotti dall'SDK UMP dalle SharedPreferences dell'app.
     *
     * @param context Context Android (Activity o Application)
     * @return TcfData con tutti i valori letti (valori di default se le chiavi sono assenti)
     */
    public static TcfData readTcfDataFromUmp(Context context) {
        // The UMP SDK writes its IABTCF_ keys to the default SharedPreferences file, so these keys
        // are read from there.
        android.content.SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        TcfData data = new TcfData();
        // Every key has a fallback that matches the TcfData field default, so a missing key leaves
        // the field unchanged.
        data.tcString    = prefs.getString("IABTCF_TCString", "");
        data.addtlConsent    = prefs.getString("IABTCF_AddtlConsent", "");
        // The value is stored as an int, and only the value 1 is later treated as "GDPR applies".
        data.gdprApplies = prefs.getInt("IABTCF_gdprApplies", 0);
        data.cmpSdkID        = prefs.getInt("IABTCF_CmpSdkID", 300);
        data.cmpSdkVersion   = prefs.getInt("IABTCF_CmpSdkVersion", 1);
        data.policyVersion   = prefs.getInt("IABTCF_PolicyVersion", 4);
        data.purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        data.purposeLI       = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        data.vendorConsents  = prefs.getString("IABTCF_VendorConsents", "");
        data.vendorLI        = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        // When the publisher country key is absent, the value falls back to "IT".
        data.publisherCC     = prefs.getString("IABTCF_PublisherCC", "IT");

        return data;
    }

    // -----------------------------------------------------------------------
    // Generazione JavaScript
    // -----------------------------------------------------------------------

    /**
     * Genera uno script JavaScript che installa la variabile globale '__tcfapi' nello scope
     * della pagina, restituendo i dati TCF presi dalle SharedPreferences dell'app.
     * <p>
     * Lo script implementa i comandi TCF v2.2:
     * - ping / getTCData restituendo un oggetto tcData completo
     * - addEventListener / removeEventListener, con richiamata immediata del callback
     * alla registrazione del listener.
     *
     * @param data Dati TCF letti dalle SharedPreferences
     * @return Stringa JavaScript da iniettare nella WebView
     */
    public static String buildTcfStub(TcfData data) {
        // With no TC string, the script only logs a message and installs no __tcfapi, so the page
        // keeps whatever CMP it has.
        if (android.text.TextUtils.isEmpty(data.tcString)) {
            return "console.log('[App] Nessuna TC string nativa disponibile.');";
        }

        // Converti le stringhe binarie TCF (es. "11101000...") in oggetti Javascript
        // { 1: true, 3: false, ... } per purpose e vendor consent/legitimateInterests.
        String purposeConsentsJs = bitStringToConsentMapJs(data.purposeConsents);
        // An empty or missing bit string becomes "{}", so the JS object is always valid even when
        // there is no consent data.
        String purposeLIJs       = bitStringToConsentMapJs(data.purposeLI);
        String vendorConsentsJs  = bitStringToConsentMapJs(data.vendorConsents);
        String vendorLIJs        = bitStringToConsentMapJs(data.vendorLI);

        // Any value other than 1, including a missing key's 0, is emitted as gdprApplies false.
        boolean gdprBool = (data.gdprApplies == 1);

        StringBuilder js = new StringBuilder();
        js.append("(function() {\n");
        js.append("  try {\n");

        // Dati TCF completi
        js.append("    var TC_DATA = {\n");
        // String values are placed inside single-quoted JS literals, so they must pass through
        // escapeJs.
        js.append("      tcString: '").append(escapeJs(data.tcString)).append("',\n");
        js.append("      tcfPolicyVersion: ").append(data.policyVersion).append(",\n");
        js.append("      cmpId: ").append(data.cmpSdkID).append(",\n");
        js.append("      cmpVersion: ").append(data.cmpSdkVersion).append(",\n");
        js.append("      gdprApplies: ").append(gdprBool).append(",\n");
        js.append("      eventStatus: 'tcloaded',\n");
        js.append("      cmpStatus: 'loaded',\n");
        js.append("      isServiceSpecific: true,\n");
        js.append("      useNonStandardTexts: false,\n");
        js.append("      publisherCC: '").append(escapeJs(data.publisherCC)).append("',\n");
        js.append("      purposeOneTreatment: false,\n");
        js.append("      listenerId: 0,\n");
        js.append("      addtlConsent: '").append(escapeJs(data.addtlConsent)).append("',\n");

        // purpose – stringa binaria → mappa {id: bool}
        js.append("      purpose: {\n");
        js.append("        consents: ").append(purposeConsentsJs).append(",\n");
        js.append("        legitimateInterests: ").append(purposeLIJs).append("\n");
        js.append("      },\n");

        // vendor – stringa binaria → mappa {id: bool}
        js.append("      vendor: {\n");
        js.append("        consents: ").append(vendorConsentsJs).append(",\n");
        js.append("        legitimateInterests: ").append(vendorLIJs).append("\n");
        js.append("      },\n");

        js.append("      specialFeatureOptins: {},\n");
        js.append("      publisher: {\n");
        // The publisher section reuses the purpose consent and legitimate-interest maps instead of
        // separate publisher keys.
        js.append("        consents: ").append(purposeConsentsJs).append(",\n");
        js.append("        legitimateInterests: ").append(purposeLIJs).append(",\n");
        js.append("        customPurpose: { consents: {}, legitimateInterests: {} },\n");
        js.append("        restrictions: {}\n");
        js.append("      }\n");
        js.append("    };\n");

        // Storage listener
        js.append("\n");
        js.append("    var listeners = {};\n");
        js.append("    var nextListenerId = 1;\n");

        // Stub __tcfapi
        js.append("\n");
        // This assignment replaces any existing window.__tcfapi. Each command answers
        // synchronously, with success passed as the second callback argument.
        js.append("    window.__tcfapi = function(command, version, callback, parameter) {\n");
        js.append("      try {\n");
        js.append("        if (command === 'ping') {\n");
        js.append("          callback({\n");
        js.append("            gdprApplies: ").append(gdprBool).append(",\n");
        js.append("            cmpLoaded: true,\n");
        js.append("            cmpStatus: 'loaded',\n");
        js.append("            displayStatus: 'hidden',\n");
        js.append("            apiVersion: '2.2',\n");
        js.append("            cmpVersion: ").append(data.cmpSdkVersion).append(",\n");
        js.append("            cmpId: ").append(data.cmpSdkID).append(",\n");
        js.append("            gvlVersion: 0,\n");
        js.append("            tcfPolicyVersion: ").append(data.policyVersion).append("\n");
        js.append("          }, true);\n");
        js.append("        } else if (command === 'getTCData') {\n");
        // Each caller receives a shallow copy, so changing top-level fields cannot alter TC_DATA.
        // The nested purpose and vendor objects are still shared.
        js.append("          var data = Object.assign({}, TC_DATA);\n");
        js.append("          callback(data, true);\n");
        js.append("        } else if (command === 'addEventListener') {\n");
        // Listener ids start at 1 because 0 is the listenerId inside TC_DATA itself.
        js.append("          var id = nextListenerId++;\n");
        js.append("          var data = Object.assign({}, TC_DATA);\n");
        js.append("          data.listenerId = id;\n");
        js.append("          listeners[id] = callback;\n");
        // invoca il callback subito con i dati tcloaded
        js.append("          callback(data, true);\n");
        js.append("        } else if (command === 'removeEventListener') {\n");
        // Only an id returned by addEventListener removes a listener. A missing id or 0 reports
        // false.
        js.append("          if (parameter && listeners[parameter]) {\n");
        js.append("            delete listeners[parameter];\n");
        js.append("            callback(true, true);\n");
        js.append("          } else {\n");
        js.append("            callback(false, true);\n");
        js.append("          }\n");
        js.append("        } else {\n");
        // comando non supportato
        js.append("          callback(null, false);\n");
        js.append("        }\n");
        js.append("      } catch (e) {\n");
        js.append("        console.error('[App __tcfapi] error:', e);\n");
        // Exceptions thrown by the page's own callback are caught here too, and in that case the
        // callback is invoked a second time with failure.
        js.append("        callback(null, false);\n");
        js.append("      }\n");
        js.append("    };\n");
        js.append("\n");
        // segnala che __tcfapi non è uno stub (stub=false)
        js.append("    window.__tcfapi.stub = false;\n");

        // Frame __tcfapiLocator per compatibilità iframe annidati (es. ad slot GAM)
        js.append("\n");
        js.append("    // Crea l'iframe '__tcfapiLocator' richiesto dalla spec IAB\n");
        js.append("    // per consentire l'accesso da iframe annidati (es. ad slot GAM).\n");
        // The locator frame is created only once. If a frame with this name already exists, none
        // is added.
        js.append("    if (!window.frames['__tcfapiLocator']) {\n");
        js.append("      if (document.body) {\n");
        js.append("        var iframe = document.createElement('iframe');\n");
        js.append("        iframe.style.cssText = 'display:none';\n");
        js.append("        iframe.name = '__tcfapiLocator';\n");
        js.append("        document.body.appendChild(iframe);\n");
        js.append("      } else {\n");
        js.append("        // body non ancora disponibile: ritenta dopo DOMContentLoaded\n");
        // When the script runs before the body exists, creation waits for DOMContentLoaded and
        // checks for the frame again.
        js.append("        document.addEventListener('DOMContentLoaded', function() {\n");
        js.append("          if (!window.frames['__tcfapiLocator']) {\n");
        js.append("            var iframe = document.createElement('iframe');\n");
        js.append("            iframe.style.cssText = 'display:none';\n");
        js.append("            iframe.name = '__tcfapiLocator';\n");
        js.append("            document.body.appendChild(iframe);\n");
        js.append("          }\n");
        js.append("        });\n");
        js.append("      }\n");
        js.append("    }\n");

        // Sopprime il messaggio Google Funding Choices (googlefc) impostando 'proceed(false)'.
        js.append("\n");
        js.append("    // Sopprime il messaggio Google Funding Choices\n");
        // This keeps any existing googlefc object and only overrides controlledMessagingFunction,
        // so the web consent message is not shown.
        js.append("    window.googlefc = window.googlefc || {};\n");
        js.append("    window.googlefc.controlledMessagingFunction = function(message) {\n");
        js.append("      console.log('[App] Soppressione banner Google CMP (siamo in WebView).');\n");
        js.append("      message.proceed(false);\n");
        js.append("    };\n");

        // Log di conferma
        js.append("\n");
        // JS substring tolerates strings shorter than 30 characters, and the TC string is never
        // empty at this point.
        js.append("    console.log('[App] __tcfapi stub installato. TC:', TC_DATA.tcString.substring(0, 30) + '...');\n");

        js.append("  } catch (err) {\n");
        js.append("    console.error('[App] Errore installazione stub TCF:', err);\n");
        js.append("  }\n");
        js.append("})();");

        return js.toString();
    }

    // -----------------------------------------------------------------------
    // Helper di conversione bit-string → JS object
    // -----------------------------------------------------------------------

    /**
     * Converte una stringa binaria TCF (formato usato da IABTCF_PurposeConsents) nel
     * formato Javascript "{1:true,2:false,...}".
     * <p>
     * Es: "1010" → {1:true,2:false,3:true,4:false}
     *
     * @param bitString Stringa di '0' e '1', un carattere per ogni purpose/vendor id
     * @return Stringa JavaScript che rappresenta un oggetto valido. Se bitString è vuoto ritorna {}.
     */
    private static String bitStringToConsentMapJs(String bitString) {
        // A null or empty input returns an empty object instead of null, so the generated script
        // stays syntactically valid.
        if (TextUtils.isEmpty(bitString)) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (int i = 0; i < bitString.length(); i++) {
            char c = bitString.charAt(i);
            // Characters other than '0' and '1' are skipped, but they still use up an index. For
            // example, "1x1" gives {1:true,3:true}.
            if (c == '0' || c == '1') {
                if (!first) sb.append(",");
                // L'id parte da 1
                sb.append(i + 1).append(":").append(c == '1' ? "true" : "false");
                first = false;
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Effettua l'escape minimo delle stringhe per l'inserimento in literal JS
     * (sostituisce backslash e apostrofo).
     */
    private static String escapeJs(String s) {
        if (s == null) return "";
        // Backslashes are doubled first. If apostrophes were escaped first, the backslashes added
        // for them would be doubled again.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

}
