/*
 * Builds ad-manager requests and inline banner sizes. createAdRequest calls createAdParams, which
 * wraps createDFPCustomParams; that reads the current Meteo from the FragmentsManager singleton
 * and gathers the launch count, the app version, the locality, the first day's forecast and any
 * targeting supplied with the forecast. The same bundle is used both as custom targeting and as
 * adapter extras. Sizes come from the screen width in dp, and the test checks compare the current
 * locality's lid.
 */
package com.calterel.android.calterel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adv.ContentUrlMapper;
import com.calterel.android.calterel.adv.GADMAdmobBannerAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.Meteo;

import java.util.Iterator;
import java.util.Map;

/**
 * Classe di utils per la pubblicita.
 *
 */
public class AdUtils {

	/**
	 * Costruisce i parametri per l'advertising.
	 *
	 * @param context
	 *            Android context.
	 * @return Bundle di parametri.
	 */
	public static Bundle createAdParams(Context context) {
		Bundle params = null;
		try {
			// Any exception becomes an empty bundle, so this method never returns null.
			params = createDFPCustomParams(context);
		} catch (Exception e) {
			//Ignora
		}
		if (params == null) {
			params = new Bundle();
		}
		return params;
	}

	public static AdManagerAdRequest.Builder createAdRequest(Context context) {
		AdManagerAdRequest.Builder bFactory = new AdManagerAdRequest.Builder();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The publisher id is set only when the "user_uuid" preference exists.
		String uuid_user = prefs.getString("user_uuid", null);
		if(uuid_user != null){
			bFactory.setPublisherProvidedId(uuid_user);
		}
		Bundle params = AdUtils.createAdParams(context);
		Iterator<String> iterator = params.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Concatenating with "" turns any bundle value into text, so the int "start" 3 becomes
			// "3".
			String value = "" + params.get(key);
			bFactory.addCustomTargeting(key, value);
		}

		// The same keys also go to the adapter as its extras bundle.
		bFactory.addCustomEventExtrasBundle(GADMAdmobBannerAdapter.class, params);

		ContentUrlMapper.setContentUrl(bFactory, context);

		return bFactory;
	}

	/**
	 * Genera i parametri Custom per l'advertising.
	 *
	 * @param context
	 *            Componente.
	 * @return Bundle di parametri.
	 */
	public static Bundle createDFPCustomParams(Context context) {
		FragmentsManager manager = FragmentsManager.getInstance();
		// Without a manager there is no forecast to read, so only an empty bundle is returned.
		if(manager == null){
			return new Bundle();
		}
		Meteo meteo = manager.getCurrentMeteoInfo();

		Bundle b = new Bundle();
		// These three keys are set before any forecast is read, so they are always in the bundle
		// returned here.
		b.putInt("start", MainActivity.getTodayLaunchCount(context));
		b.putInt("newmediation", 1);
		b.putString("app_version", AnalyticsUtils.getMinorAppVersion(context));

		if (meteo != null) {
			// The catch has no body, so a failure part way keeps the keys already put; a bad
			// "simbolo", for example, still leaves com, pid, tmin and tmax.
			try {

                b.putString("com", (String) meteo.getLocalita().get("nome"));
                b.putString("pid", (String) meteo.getLocalita().get("pid"));

                if (meteo.getLocalita().get("rid") != null) {
                    b.putString("rid", (String) meteo.getLocalita().get("rid"));
                }

				if (meteo.getDaily() != null) {
					// Only the first daily entry is used, with the degree sign removed, so "12°"
					// becomes "12".
					b.putString("tmin", ((String) ((Map) meteo.getDaily().get(0)).get("min")).replaceAll("°", ""));
					b.putString("tmax", ((String) ((Map) meteo.getDaily().get(0)).get("max")).replaceAll("°", ""));
					int sym = Integer.parseInt((String) ((Map) meteo.getDaily().get(0)).get("simbolo"));
					// normalizza il simbolo ad un valore < 100
					if (sym >= 100) {
						// For example, 103 becomes 3, while 45 stays 45.
						sym -= 100;
					}
					b.putInt("previsione", sym);
				}

				if (meteo.getAdvTargeting() != null && meteo.getAdvTargeting().size() > 0) {
					Iterator<String> iterator = meteo.getAdvTargeting().keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						// Each targeting value is cast to String, so a value of another type
						// throws and ends the loop through the catch.
						String value = (String) meteo.getAdvTargeting().get(key);
						b.putString(key, value);
					}
				}

			} catch (Exception e1) {
			}
		}

		return b;
	}

    public static AdSize getAdSizeWithMaxHeight(Context context, int maxHeight) {
        // The width comes from getAdWidth, and the height limit is passed as given.
        return AdSize.getInlineAdaptiveBannerAdSize(getAdWidth(context), maxHeight);
    }


    public static AdSize getAdSize(Context context, float aspectRatio) {
        int adWidth = getAdWidth(context);
        // The height is truncated, so a width of 330 with a ratio of 0.5 gives 165.
        int adHeight = (int) (adWidth * aspectRatio);
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, adHeight);
    }

    private static int getAdWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidthPixels = outMetrics.widthPixels;
        // The pixel width is divided by density and truncated, so 1080 px at density 2.625 gives
        // 411. Then twice what Dips.asIntPixels returns for 5 is subtracted.
        int adjadedAdWidth = (int) (adWidthPixels / density) - Dips.asIntPixels(5.0F, context) * 2;
        Resources resources = context.getResources();
        if (resources.getBoolean(R.bool.isTablet)) {
            // On a tablet, 270 more is taken off.
            adjadedAdWidth -= 270;
        }
        return adjadedAdWidth;
    }


	public static boolean isOutbrainTest() {
		try {
			// Any failure along the chain, such as a null manager or forecast, a missing lid or a
			// non-numeric lid, gives false.
			int lid = Integer.parseInt((String) FragmentsManager.getInstance().getCurrentMeteoInfo().getLocalita().get("lid"));
			return lid == 30588;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isTestLocation() {

		try {
			int lid = Integer.parseInt((String) FragmentsManager.getInstance().getCurrentMeteoInfo().getLocalita().get("lid"));
			// Matches three fixed lid values, one of which is the value isOutbrainTest checks.
			return lid == 30621 || lid == 30597 || lid == 30588;
		} catch (Exception e) {
			return false;
		}

	}

}
