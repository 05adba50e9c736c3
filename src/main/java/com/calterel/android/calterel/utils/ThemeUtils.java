package com.calterel.android.calterel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;

public class ThemeUtils  {
	
	/**
	 * Imposta una scala fissa dei font (1.1) e aggiorna la configurazione delle risorse dell'Activity
	 * 
	 * @param activity Activity di cui aggiornare le risorse
	 * @param configuration Configurazione da modificare
	 */
	public static void adjustFontScale(Activity activity, Configuration configuration)
	{
		// This overrides the user's system font scale with a fixed 1.1.
		configuration.fontScale = (float) 1.1; //0.85 small size, 1 normal size, 1,15 big etc
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// scaledDensity must follow fontScale, otherwise sp sizes would ignore the new scale. For
		// example, a density of 3.0 gives 3.3.
		metrics.scaledDensity = configuration.fontScale * metrics.density;		
		Context context = activity.getBaseContext();
		// The configuration is applied to the base context's resources, not to the Activity
		// wrapper.
		context.getResources().updateConfiguration(configuration, metrics);
	}

	
	/**
	 * Restituisce il Drawable per lo sfondo del bottone "Radar"
	 * 
	 * @param context Contesto dell'app
	 */
	public static Drawable getRadarButtonDrawable(Context context)
	{
		Drawable result;
		if(!isDarkModeOn(context))
		{
			result = context.getResources().getDrawable(R.drawable.radar_button_light);
		}
		else
		{
			result = context.getResources().getDrawable(R.drawable.radar_button_dark);
		}
		
		return result;
		
	}
	
	
	/**
	 * Restituisce il colore che caratterizza l'Header dell'app in funzione dello stile scelto
	 * 
	 * @param context Contesto dell'app
	 */
	public static int getHeaderColor(Context context)
	{
		int result;
		if(!isDarkModeOn(context))
		{
			result = context.getResources().getColor(R.color.header_background);
		}
		else
		{
			result = context.getResources().getColor(R.color.header_background_dark);
		}
		
		return result;
		
	}
	
	
	/**
	 * Restituisce il Drawable per lo sfondo del bottone "Previsioni Italia"
	 * 
	 * @param context Contesto dell'app
	 */
	public static Drawable getForecastItalyButtonDrawable(Context context)
	{		
		Drawable result;
		if(!isDarkModeOn(context))
		{
			result = context.getResources().getDrawable(R.drawable.forecast_italy_button_light);
		}
		else
		{
			result = context.getResources().getDrawable(R.drawable.forecast_italy_button_dark);
		}
		
		return result;
	}
	
	
	/**
	 * Restituisce il Drawable del separatore inset delle liste in funzione dello stile scelto
	 * 
	 * @param context Contesto dell'app
	 */
	public static Drawable getInsetListDividerDrawable(Context context)
	{		
		Drawable result;
		if(!isDarkModeOn(context))
		{
			result = context.getResources().getDrawable(R.drawable.list_inset_separator_light);
		}
		else
		{
			result = context.getResources().getDrawable(R.drawable.list_inset_separator_dark);
		}
		
		return result;
	}
	
	
	
	/**
	 * Restituisce il Drawable per lo sfondo dei bottoni del radar nuvole in funzione dello stile scelto
	 * 
	 * @param context Contesto dell'app
	 */
	public static Drawable getRadarCloudBackgroundDrawable(Context context)
	{
		Drawable result;
		if(!isDarkModeOn(context))
		{
			result = context.getResources().getDrawable(R.drawable.radar_cloud_buttons_background_light);
		}
		else
		{
			result = context.getResources().getDrawable(R.drawable.radar_cloud_buttons_background_dark);
		}
		
		return result;	
	}
	
	
	/**
	 * Restituisce il colore che caratterizza i testi dell'app in funzione dello stile scelto
	 * (bianco o nero)
	 * 
	 * @param context Contesto dell'app
	 */
	public static int getTextBaseColor(Context context)
	{   if(ThemeUtils.isDarkModeOn(context)) return Color.WHITE;
		else return Color.BLACK;
	}
	
	
	/**
	 * Restituisce il colore delle barre del grafico della pioggia
	 * 
	 * @param context Contesto dell'app
	 */
	public static int getRainChartBarColor(Context context, boolean selected)
	{
		// A selected bar always uses the light colour. The dark-mode colour applies only to
		// unselected bars.
		if(!selected && ThemeUtils.isDarkModeOn(context)) return context.getResources().getColor(R.color.rain_chart_bar_color);
		else return context.getResources().getColor(R.color.rain_chart_bar_color_light);
	}

	/**
	 * Restituisce true se nelle preferenze dell'utente il dark mode è abilitato
	 * @param context Contesto dell'app
	 */
	public static boolean isDarkModeOn(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// When no theme has been saved, the app is treated as dark, and any value other than
		// "dark" in any letter case means light.
		String selectedTheme = preferences.getString("theme_style", "dark");
		return selectedTheme.equalsIgnoreCase("dark");
	}

	public static String getThemeName(Context mContext) {
		return ((isDarkModeOn(mContext)) ? "dark" : "light");
	}

	/**
	 * Data un'URL qualsiasi, ritorna una URL con dichiarato lo stile del tema dell'app
	 * (principalmente un parametro da aggiungere alle url nelle WebView)
	 */
	public static String getThemedWebViewUrl(Context mContext, String pHttpURLSite) {
		// The parameter is always appended with '?', so the input is expected to have no query
		// string. For example, a page URL becomes url?theme=dark.
		return pHttpURLSite + "?theme=" + getThemeName(mContext);
	}

	/**
	 * Configura il tema grafico dell'app in funzione della modalità scelta nelle preferenze utente
	 *
	 * @param activity Contesto a cui applicare il tema
	 */
	public static void setCurrentTheme(Context activity) {
		// This only selects the style resource, so views that are already inflated keep their old
		// theme.
		if (isDarkModeOn(activity))
			activity.setTheme(R.style.calteRel_Theme_Dark);
		else
			activity.setTheme(R.style.calteRel_Theme_Light);
	}

	public static void setHeaderBackgroundColor(Context mContext) {
		if (!isDarkModeOn(mContext)) {
			// This depends on FragmentsManager already holding the main activity and its fake
			// action bar background view.
			FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setBackgroundColor(mContext.getResources().getColor(R.color.header_background));
		} else {
			FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setBackgroundColor(mContext.getResources().getColor(R.color.header_background_dark));
		}
	}

}
