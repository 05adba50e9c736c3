package com.calterel.android.calterel;

import com.calterel.stubs.backend.BackendStandIn;

import java.io.IOException;

/**
 * The smallest web-service reply the home shows (a locality's current weather and five days), and
 * the requests the web service received.
 */
final class HomeReplies {

    private HomeReplies() {
    }

    /** Writes the situationAndForecast reply of the locality. */
    static void forecast(int lid, String name, String description) throws IOException {
        StringBuilder days = new StringBuilder();
        for (int day = 0; day < 5; day++) {
            days.append("<giorno data=\"").append(14 + day).append("/12/2026\" simbolo=\"3\" min=\"7°\" max=\"15°\"")
                    .append(" minF=\"45°\" maxF=\"59°\" wind=\"NE 11 km/h\" wind_rotation=\"45\" wind_color=\"#8BC34A\"")
                    .append(" precipitazioni_valore=\"0 mm\" precipitazioni_ico=\"0\" attendibilita_prob=\"92\"/>");
        }
        TestEnvironment.reply("ws/ajax_app.php", "method=situationAndForecast&id=" + lid + ".xml",
                "<calteRel refresh=\"30\">"
                        + "<localita lid=\"" + lid + "\" nome=\"" + name + "\" type=\"0\" lat=\"45.46\" lon=\"9.19\" nid=\"IT\"/>"
                        + "<situazione simbolo=\"3\" temperatura=\"13°C\" temperaturaF=\"55°F\"/>"
                        + "<descrizione>" + description + "</descrizione><lastUpdate>10:30</lastUpdate>"
                        + "<effemeridi sole_sorge=\"07:29\" sole_tramonta=\"16:39\" luna_leva=\"10:52\" luna_cala=\"21:18\" fase_lunare=\"Waxing crescent\"/>"
                        + "<giornaliere>" + days + "</giornaliere></calteRel>");
    }

    /** The first request to the web service with the method, null if none. */
    static BackendStandIn.Request wsRequest(String method) {
        for (BackendStandIn.Request request : TestEnvironment.backend.requests()) {
            if (method.equals(request.params.get("method"))) {
                return request;
            }
        }
        return null;
    }
}
