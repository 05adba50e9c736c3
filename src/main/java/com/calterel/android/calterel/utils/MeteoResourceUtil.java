/*
 * Static helpers that turn a Meteo forecast and the user's settings into display values: drawable
 * ids found by name, strings in the preferred units, HTML-styled resource strings, a colour for
 * each temperature band, and a few checks on the location. Unit and icon-style choices are read
 * from the default SharedPreferences on every call, so a change to a setting applies on the next
 * lookup. The unit variant is chosen by adding a suffix to the map key ("F", "KN", "KM"). Drawable
 * lookups build a name from a prefix plus a code and resolve it with getIdentifier.
 */
package com.calterel.android.calterel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Descrizioni;
import com.calterel.android.calterel.model.Meteo;

import java.text.NumberFormat;
import java.util.Map;

public class MeteoResourceUtil
{

    /**
     * Starts from "advcustom" and switches to "advcustom2" only when densityDpi is exactly 240,
     * 320, 480 or 640. Any other density, such as 160 or 420, keeps the first URL. getAdv() must
     * be non-null here; hasCustomAdv checks for that.
     */
    public static String getCustomAdvUrl(Context mContext, Meteo meteo)
    {

        String advUrl = null;
        advUrl = (String) meteo.getAdv().get("advcustom");

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        int density = metrics.densityDpi;
        switch (density)
        {
            case 240:
            case 320:
            case 480:
            case 640:
                advUrl= (String) meteo.getAdv().get("advcustom2");
                break;
        }

        return advUrl;
    }

    /**
     * With firstUP false the code is read as a number and reduced by 100 when above 100. With
     * firstUP true it is upper-cased instead. The list is then searched without breaking, so the
     * last matching id wins, and no match gives a capitalised empty string.
     */
    @SuppressLint("DefaultLocale")
    public static String getDescrizioneSimbolo(Meteo meteo, String sim, boolean firstUP)
    {
        String value = "";
        if (!firstUP)
        {
            try {
                NumberFormat format = NumberFormat.getInstance();
                Number number = format.parse(sim);
                int s = number.intValue();
                // For example "105" becomes "5", "100" stays "100", and "07" becomes "7". Input
                // that does not parse keeps its original text because the exception is swallowed.
                sim = String.valueOf((s > 100) ? s - 100 : s);
            } catch (Exception e) {

            }
        }
        else
        {
            sim = sim.toUpperCase();

        }

        if (meteo.getDescrizioniSimboli().size() > 0)
        {
            for (int i = 0; i < meteo.getDescrizioniSimboli().size(); i++)
            {
                if (meteo.getDescrizioniSimboli().get(i).getId().equals(sim))
                {
                    value = meteo.getDescrizioniSimboli().get(i).getDescrizione();
                }
            }
        }
        return StringUtils.capitalizeFirstLetter(value);
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, so nameFile must match an existing
     * drawable.
     */
    public static Drawable getDrawableIdFromStringName(Context contex, String nameFile)
    {
        return ResourcesCompat.getDrawable(contex.getResources(), contex.getResources().getIdentifier(nameFile, "drawable", contex.getPackageName()),
                null);

    }

    /**
     * Builds theme + "flag_" + lower-cased state: state "IT" with the "real" theme looks up
     * "realflag_it". A null state, or a name with no drawable, returns android.R.color.transparent
     * instead of 0.
     */
    public static int getFlagIcon(Context mContext, String state)
    {
        if (state == null)
        {
            return android.R.color.transparent;
        }


        int flag;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Any value other than "simple" or "real", including the default, falls through to the
        // cartoon branch.
        String iconTheme = prefs.getString("weather_icon_style","cartoon");


        // With an empty state no "flag_" part is added, so the lookup is just "simple", "real" or
        // "cartoon".
        if (!state.isEmpty())
        {
            state = "flag_" + state.toLowerCase();
        }

        if (iconTheme.equalsIgnoreCase("simple"))
        {
            flag = mContext.getResources().getIdentifier("simple" + state, "drawable", mContext.getPackageName());
        }
        else if (iconTheme.equalsIgnoreCase("real"))
        {
            flag = mContext.getResources().getIdentifier("real" + state, "drawable", mContext.getPackageName());
        }
        else
        {
            flag = mContext.getResources().getIdentifier("cartoon" + state, "drawable", mContext.getPackageName());
        }

        if (flag == 0)
        {
            return android.R.color.transparent;
        }
        else
        {
            return flag;
        }
    }

    /**
     * Looks up "moon_" plus the phase id. getIdentifier returns 0 when no such drawable exists.
     */
    public static int getMoonPhaseResource(Context mContext, Map<String, String> moon)
    {
        String moonPhase = moon.get("id_fase_lunare");
        int moonResid = mContext.getResources().getIdentifier("moon_" + moonPhase, "drawable", mContext.getPackageName());
        return moonResid;
    }

    public static String getPreferredTempWithLabel(Context mContext, Map<String, String> temperature, String chiave)
    {
        String temp = getPrefferedTemp(mContext, temperature, chiave);
        // Adds only the unit letter to the value from getPrefferedTemp: "21" becomes "21C" under
        // Celsius.
        return (MeteoResourceUtil.isPreferredTempCelsius(mContext) ? temp + "C" : temp + "F");
    }

    /**
     * Knots are the default and are read from the plain key. Any other setting reads chiave +
     * "KM", so "vento" becomes "ventoKM". A null map gives "".
     */
    public static String getPrefferedSeaWind(Context mContext, Map<String, String> sea, String chiave)
    {
        if (sea == null)
        {
            return "";
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String prefUnit = pref.getString("sea_wind_unit", "kn");
        if (prefUnit.equalsIgnoreCase("kn"))
        {
            return sea.get(chiave);
        }
        else
        {
            return sea.get(chiave + "KM");
        }
    }


    /**
     * Celsius values sit under the plain key and Fahrenheit under chiave + "F". A null map gives
     * "".
     */
    public static String getPrefferedTemp(Context mContext, Map<String, String> temperatures, String chiave)
    {
        if (temperatures == null)
        {
            return "";
        }
        if (isPreferredTempCelsius(mContext))
        {
            return temperatures.get(chiave);
        }
        else
        {
            return temperatures.get(chiave + "F");
        }
    }


    /**
     * Km values sit under the plain key. Any other setting reads chiave + "KN". A null map gives
     * "".
     */
    public static String getPrefferedWind(Context mContext, Map<String, String> wind, String chiave)
    {
        if (wind == null)
        {
            return "";
        }
        if (isPreferredWindKM(mContext))
        {
            return wind.get(chiave);
        }
        else
        {
            return wind.get(chiave + "KN");
        }
    }

    public static Spanned getStringFromResource(Context mContext, int resourceId)
    {
        // The cast makes params a one-element array holding null, not a null array, so the
        // overload takes its formatting branch. Format arguments the string does not reference are
        // ignored.
        return getStringFromResource(mContext, resourceId, (Object) null);
    }

    /**
     * Any exception, such as a missing resource or bad format arguments, gives an empty
     * SpannableString. COMPACT mode separates block elements with single line breaks.
     */
    public static Spanned getStringFromResource(Context mContext, int resourceId, Object... params)
    {
        try
        {

            return HtmlCompat.fromHtml(params != null ?
                    mContext.getString(resourceId, params) :
                    mContext.getString(resourceId),
                    HtmlCompat.FROM_HTML_MODE_COMPACT);
        }
        catch (Exception e)
        {
            return new SpannableString("");
        }
    }

    /**
     * Fahrenheit input goes through TempUtils first so the Celsius bands below apply. The bands
     * are 4 degrees wide and mostly include their lower bound. The exceptions are 0, which falls
     * in the -4..0 band, and 36, which falls in 32..36. Examples: 15.5 gives #FADC4B, 0 gives
     * #D8FEFE, 36 gives #E00000. Values of 40 or more, and NaN (every comparison is false), reach
     * the final else.
     */
    public static int getTemperatureValueColor(float temp, boolean isFahrenheit)
    {

        int tempColor;
        if (isFahrenheit)
        {
            temp = TempUtils.convertFahrenheitToCelsius(temp);
        }
        if (temp <= -32)
        {
            tempColor = Color.parseColor("#0F0083"); //Sotto -32
        }
        else if (temp > -32 && temp < -28)
        {
            tempColor = Color.parseColor("#1C31B1"); //da -32 a -28
        }
        else if (temp >= -28 && temp < -24)
        {
            tempColor = Color.parseColor("#2B41C7"); //da -28 a -24
        }
        else if (temp >= -24 && temp < -20)
        {
            tempColor = Color.parseColor("#3553EF"); //da -24 a -20
        }
        else if (temp >= -20 && temp < -16)
        {
            tempColor = Color.parseColor("#4375F6"); //da -20 a -16
        }
        else if (temp >= -16 && temp < -12)
        {
            tempColor = Color.parseColor("#5F9AE6"); //da -16 a -12
        }
        else if (temp >= -12 && temp < -8)
        {
            tempColor = Color.parseColor("#72B9E8"); //da -12 a -8
        }
        else if (temp >= -8 && temp < -4)
        {
            tempColor = Color.parseColor("#63E5FE"); //da -8 a -4
        }
        else if (temp >= -4 && temp <= 0)
        {
            tempColor = Color.parseColor("#D8FEFE"); //da -4 a 0
        }
        else if (temp > 0 && temp < 4)
        {
            tempColor = Color.parseColor("#FFFFBB"); //da 0 a 4
        }
        else if (temp >= 4 && temp < 8)
        {
            tempColor = Color.parseColor("#FFFF8F"); //da 4 a 8
        }
        else if (temp >= 8 && temp < 12)
        {
            tempColor = Color.parseColor("#FFFF5A"); //da 8 a 12
        }
        else if (temp >= 12 && temp < 16)
        {
            tempColor = Color.parseColor("#FADC4B"); //Giallo
        }
        else if (temp >= 16 && temp < 20)
        {
            tempColor = Color.parseColor("#FFC400"); //Arancio
        }
        else if (temp >= 20 && temp < 24)
        {
            tempColor = Color.parseColor("#FF9500"); //Arancio2
        }
        else if (temp >= 24 && temp < 28)
        {
            tempColor = Color.parseColor("#FF7426"); //Arancio3
        }
        else if (temp >= 28 && temp < 32)
        {
            tempColor = Color.parseColor("#FF0226"); //Rosso arancio
        }
        else if (temp >= 32 && temp <= 36)
        {
            tempColor = Color.parseColor("#E00000"); //Rosso
        }
        else if (temp > 36 && temp < 40)
        {
            tempColor = Color.parseColor("#EB36F7"); //Viola
        }
        else
        {
            tempColor = Color.parseColor("#86008D");//Viola scuro
        }
        return tempColor;
    }

    /**
     * Spaces in the name become '+', and no other characters are encoded. "Reggio Emilia" with lid
     * "12" gives .../archivio-meteo/Reggio+Emilia?c=12. A null meteo returns null.
     */
    public static String getWeatherArchiveURL(Meteo meteo)
    {

        if (meteo == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("https://www.calterel.it/portale/archivio-meteo/");
        sb.append(meteo.getLocalita().get("nome").replace(" ", "+"));
        sb.append("?c=").append(meteo.getLocalita().get("lid"));

        return sb.toString();
    }

    public static int getWeatherBackgroundStrip(Context mContext, String simbolo)
    {
        // Returns 0 when no "strip_sfondow" drawable exists for the symbol.
        return mContext.getResources().getIdentifier("strip_sfondow" + simbolo, "drawable", mContext.getPackageName());
    }

    /**
     * Looks up theme + "w" + code, for example "cartoonw5". Unlike getFlagIcon, a missing drawable
     * returns 0 rather than a transparent fallback.
     */
    public static int getWeatherIcon(Context mContext, String s)
    {
        int icon;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String iconTheme = prefs.getString("weather_icon_style","cartoon");


        if (iconTheme.equalsIgnoreCase("simple"))
        {
            icon = mContext.getResources().getIdentifier("simplew" + s, "drawable", mContext.getPackageName());
        }
        else if (iconTheme.equalsIgnoreCase("real"))
        {
            icon = mContext.getResources().getIdentifier("realw" + s, "drawable", mContext.getPackageName());
        }
        else
        {
            icon = mContext.getResources().getIdentifier("cartoonw" + s, "drawable", mContext.getPackageName());
        }
        return icon;
    }

    public static boolean hasCustomAdv(Meteo meteo)
    {
        // True only when the adv map exists and "advcustom" is a non-empty string.
        if (meteo.getAdv() != null && meteo.getAdv().get("advcustom") != null && !((String) meteo.getAdv().get("advcustom")).equalsIgnoreCase(""))
        {
            return true;
        }
        return false;
    }

    public static boolean isLocationEuropean(Context mContext, Meteo meteo)
    {

        // Geo data comes from DBUtils by the location's lid.
        Map<String, String> geoloc = DBUtils.getLocationGeoInfo(mContext, meteo.getLocalita().get("lid"));
    
        // Only "eu" in any case returns true. A null map or a missing "continente" throws inside
        // the try and returns false.
        try {
            if (geoloc.get("continente").equalsIgnoreCase("eu"))
            {
                return true;
            } else
            {
                return false;
            }
        } catch (Exception e)
        {
            return false;
        }
    }

    public static boolean isLocationItalian(Meteo meteo)
    {
        // A missing nid counts as Italian, as do "IT" and "SM" in any case.
        if (meteo.getLocalita().get("nid") == null || meteo.getLocalita().get("nid").equalsIgnoreCase("IT") || meteo.getLocalita().get("nid").equalsIgnoreCase("SM"))
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static boolean isPreferredTempCelsius(Context mContext)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An unset preference defaults to "c", so Celsius is assumed.
        String prefUnit =pref.getString("temp_unit", "c");
        return prefUnit.equalsIgnoreCase("c");
    }


    public static boolean isPreferredWindKM(Context mContext)
    {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An unset preference defaults to "km".
        String prefUnit = pref.getString("wind_unit", "km");
        return  prefUnit.equalsIgnoreCase("km");
    }

}
