package com.calterel.android.calterel;

import java.io.IOException;

/**
 * The smallest web-service replies the forecast screens show: a locality's forecast (now and
 * five days) and the current situation the favourites lists ask for.
 */
public final class ForecastReplies {

    private ForecastReplies() {
    }

    /** Writes the situationAndForecast reply of the locality: now, and five days of two hours each. */
    public static void forecast(int lid, String name, String description) throws IOException {
        StringBuilder days = new StringBuilder();
        StringBuilder hours = new StringBuilder();
        for (int day = 0; day < 5; day++) {
            days.append("<giorno data=\"").append(14 + day).append("/12/2026\" simbolo=\"3\" min=\"7°\" max=\"15°\" minF=\"45°\" maxF=\"59°\"")
                    .append(" wind=\"NE 11 km/h\" wind_rotation=\"45\" precipitazioni_valore=\"0 mm\" precipitazioni_ico=\"0\" attendibilita_prob=\"92\"/>");
            hours.append("<previsione day=\"").append(day).append("\" step=\"hourly\">")
                    .append(hour("11", "13°C")).append(hour("12", "14°C")).append("</previsione>");
        }
        TestEnvironment.reply("ws/ajax_app.php", "method=situationAndForecast&id=" + lid + ".xml",
                "<calteRel refresh=\"30\">"
                        + "<localita lid=\"" + lid + "\" nome=\"" + name + "\" type=\"0\" lat=\"41.89\" lon=\"12.48\" nid=\"IT\" alt=\"21\"/>"
                        + "<situazione simbolo=\"3\" temperatura=\"13°C\" temperaturaF=\"55°F\" umidita=\"64%\" pressione=\"1021 hPa\" wind=\"NE 11 km/h\"/>"
                        + "<descrizione>" + description + "</descrizione><lastUpdate>10:30</lastUpdate>"
                        + "<dataLocale>14/12/2026 10:30</dataLocale>"
                        + "<effemeridi sole_sorge=\"07:29\" sole_tramonta=\"16:39\" luna_leva=\"10:52\" luna_cala=\"21:18\" fase_lunare=\"Waxing crescent\"/>"
                        + "<adv><adunits/></adv><testi><simbolo id=\"3\">Partly cloudy</simbolo></testi><giornaliere>" + days + "</giornaliere>" + hours + "</calteRel>");
    }

    private static String hour(String hour, String temperature) {
        return "<riga ora=\"" + hour + "\" simbolo=\"3\" temperatura=\"" + temperature + "\" temperaturaF=\"55°F\" wind=\"NE 11 km/h\""
                + " wind_rotation=\"45\" precipitazioni_descri=\"No rain\" precipitazioni_valore=\"\" precipitazioni_ico=\"0\""
                + " umidita=\"70%\" pressione=\"1020 hPa\"/>";
    }

    /**
     * Writes the current situation of the localities (type 0) that a list asks for by their ids:
     * lid, name and temperature of each.
     */
    public static void situation(String ids, String... places) throws IOException {
        StringBuilder xml = new StringBuilder("<calteRel>");
        for (int i = 0; i < places.length; i += 3) {
            xml.append("<localita lid=\"").append(places[i]).append("\" nome=\"").append(places[i + 1]).append("\" type=\"0\"/>")
                    .append("<situazione simbolo=\"3\" temperatura=\"").append(places[i + 2]).append("\"/>")
                    .append("<descrizione>Partly cloudy</descrizione>");
        }
        TestEnvironment.reply("ws/ajax_app.php", "method=situation&id=" + ids + ".xml", xml.append("</calteRel>").toString());
    }
}
