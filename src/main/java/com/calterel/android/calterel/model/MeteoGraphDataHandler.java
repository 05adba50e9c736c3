/*
 * Parses the graph XML feed into a list of MeteoGraphData, one per recognised chart. Only the
 * content of a grafici element whose giorno is "tutti" is read. Inside it, each grafico starts a
 * new MeteoGraphData and sets one of five chart flags from its id, each settore records the day
 * under currentId plus type-specific attributes, and each dati text is split into values stored
 * under that id. Three boolean levels per chart type (grafico, settore, dati) form a state machine
 * that endElement unwinds, adding the chart when its grafico closes.
 */
package com.calterel.android.calterel.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX based XML Parser for MeteoGraphData XML feed, returning MeteoGraphData objects.
 *
 */
public class MeteoGraphDataHandler extends DefaultHandler {

    /**
     * Created in startDocument, so getParsedData returns null before parsing starts.
     */
    private ArrayList<MeteoGraphData> meteoGraphList;

    /**
     * Chart currently being filled; replaced at every grafico start.
     */
    private MeteoGraphData graphData;

    /**
     * True only while inside the grafici element covering all days; startElement ignores
     * everything outside it.
     */
    private boolean
    intag_grafici_tutti = false;

    /**
     * For each chart type, the three flags mark being inside grafico, settore and dati; a grafico
     * start sets at most one type's grafico flag.
     */
    private boolean
    intag_grafico_prec = false,
    intag_sett_prec = false,
    intag_dati_prec = false;

    private boolean
    intag_grafico_temp = false,
    intag_sett_temp = false,
    intag_dati_temp = false;

    private boolean
    intag_grafico_wind = false,
    intag_sett_wind = false,
    intag_dati_wind = false;

    private boolean
    intag_grafico_humidity = false,
    intag_sett_humidity = false,
    intag_dati_humidity = false;

    private boolean
    intag_grafico_pressure = false,
    intag_sett_pressure = false,
    intag_dati_pressure = false;

    /**
     * Id of the latest settore; it keys every per-day map and the dataMap entry that characters
     * writes.
     */
    private String currentId = "";

    @Override
    public void characters(char[] ch, int start, int length) {
        // Only text inside a dati element of a recognised chart is split; all other text is
        // ignored.
        if (intag_dati_prec || intag_dati_temp || intag_dati_wind | intag_dati_humidity || intag_dati_pressure) {
            String chars = "";
            if (ch != null) {				
                ArrayList<Object> prps = new ArrayList<>();
                int count = 0;
                String previousChars = "";
                int end = start + length;
                // Comma separated values; empty or repeated separators become "-"
                for (int i = start; i < end; i++) {
                    previousChars = String.valueOf(ch[i]);
                    if (ch[i] == ',') {
                        count ++;
                        // A leading comma or a second comma in a row yields "-": "1,,3" gives [1,
                        // -, 3] and ",5" gives [-, 5].
                        if (chars.isEmpty() || count > 1) {
                            chars = "-";
                        }
                        prps.add(chars);
                        chars = "";
                    } else {
                        count = 0;
                        chars = chars + ch[i];
                        // The last value has no comma after it, so it is added when the final
                        // character is reached.
                        if (i == (end - 1) & !chars.isEmpty()) {
                            prps.add(chars);
                        }
                    }
                }
                // A trailing comma leaves a missing last value, which is filled with "-": "2,"
                // gives [2, -].
                if (count > 0 || previousChars.equals(",")) {
                    prps.add("-");
                }
                if (graphData.getDataMap() == null) {
                    graphData.setDataMap(new LinkedHashMap<String, ArrayList>());
                }
                // Reuses the list already stored for currentId, otherwise starts a new one; each
                // call appends one value list, so a dati text delivered in several chunks yields
                // several lists.
                ArrayList<ArrayList> eventPrps = new ArrayList<>();
                if (graphData.getDataMap().get(currentId) != null) {
                    eventPrps = graphData.getDataMap().get(currentId);
                    if (eventPrps == null) {
                        eventPrps = new ArrayList<>();
                    }
                }
                eventPrps.add(prps);
                graphData.getDataMap().put(currentId, eventPrps);
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Closing the all-days grafici stops chart parsing until another grafici with giorno
        // "tutti" opens.
        if (intag_grafici_tutti && localName.equalsIgnoreCase("grafici")) {
            intag_grafici_tutti = false;
        } else if (localName.equalsIgnoreCase("grafico")) {
            // Only charts with a recognised id were flagged, so a grafico with any other id is
            // never added.
            if (intag_grafico_prec) {
                intag_grafico_prec = false;
                meteoGraphList.add(graphData);
            } else if (intag_grafico_temp) {
                intag_grafico_temp = false;
                meteoGraphList.add(graphData);
            } else if (intag_grafico_wind) {
                intag_grafico_wind = false;
                meteoGraphList.add(graphData);
            }  else if (intag_grafico_humidity) {
                intag_grafico_humidity = false;
                meteoGraphList.add(graphData);
            }  else if (intag_grafico_pressure) {
                intag_grafico_pressure = false;
                meteoGraphList.add(graphData);
            }

        } else if (localName.equalsIgnoreCase("settore")) {
            if (intag_sett_prec) {
                intag_sett_prec = false;
            } else if (intag_sett_temp) {
                intag_sett_temp = false;
            } else if (intag_sett_wind) {
                intag_sett_wind = false;
            } else if (intag_sett_humidity) {
                intag_sett_humidity = false;
            } else if (intag_sett_pressure) {
                intag_sett_pressure = false;
            }
        } else if (localName.equalsIgnoreCase("dati")) {
            if (intag_dati_prec) {
                intag_dati_prec = false;
            } else if (intag_dati_temp) {
                intag_dati_temp = false;
            } else if (intag_dati_wind) {
                intag_dati_wind = false;
            } else if (intag_dati_humidity) {
                intag_dati_humidity = false;
            } else if (intag_dati_pressure) {
                intag_dati_pressure = false;
            }
        }
    }


    public ArrayList<MeteoGraphData> getParsedData() {
        return meteoGraphList;
    }

    @Override
    public void startDocument() throws SAXException {
        this.meteoGraphList = new ArrayList<MeteoGraphData>();
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // A grafici element must carry giorno; when it is missing getValue returns null and this
        // line throws NullPointerException.
        if (!intag_grafici_tutti && localName.equalsIgnoreCase("grafici")) {
            String value = atts.getValue("giorno");
            if (value.equalsIgnoreCase("tutti")) {
                intag_grafici_tutti = true;
            }
        } else if (intag_grafici_tutti) {
            if (localName.equalsIgnoreCase("grafico")) {
                String value = atts.getValue("id");
                graphData = new MeteoGraphData();
                graphData.setId(value);
                graphData.setNome(atts.getValue("nome"));
                graphData.setDescrizione(atts.getValue("descri"));
                // Each chart gets its own empty dataMap, so dati values never mix across charts.
                LinkedHashMap<String, ArrayList> mapDati = new LinkedHashMap<>();
                graphData.setDataMap(mapDati);
                if (value.equalsIgnoreCase("tempo")) {
                    intag_grafico_prec = true;
                } else if (value.equalsIgnoreCase("temperatura")) {
                    intag_grafico_temp = true;
                } else if (value.equalsIgnoreCase("vento")) {
                    intag_grafico_wind = true;
                } else if (value.equalsIgnoreCase("umidita")) {
                    intag_grafico_humidity = true;
                } else if (value.equalsIgnoreCase("pressione")) {
                    intag_grafico_pressure = true;
                }
            }
            if (localName.equalsIgnoreCase("settore")) {
                // The day name is recorded even for unrecognised charts; the type-specific maps
                // below are filled only when a chart flag is set.
                currentId = atts.getValue("id");
                if (graphData.getDaysMap() == null) {
                    graphData.setDaysMap(new LinkedHashMap<String, String>());
                }
                graphData.getDaysMap().put(currentId, atts.getValue("nome"));
                // Rain days store totprec and simbolo and temperature days store min and max,
                // while wind, humidity and pressure only set their settore flag.
                if (intag_grafico_prec) {
                    intag_sett_prec = true;
                    if (graphData.getDaysData() == null) {
                        graphData.setDaysData(new LinkedHashMap<String, String>());
                    }
                    graphData.getDaysData().put(currentId, atts.getValue("totprec"));
                    if (graphData.getDaysIcons() == null) {
                        graphData.setDaysIcons(new LinkedHashMap<String, String>());
                    }
                    graphData.getDaysIcons().put(currentId, atts.getValue("simbolo"));
                } else if (intag_grafico_temp) {
                    intag_sett_temp = true;
                    if (graphData.getTempMinMap() == null) {
                        graphData.setTempMinMap(new LinkedHashMap<String, String>());
                    }
                    graphData.getTempMinMap().put(currentId, atts.getValue("min"));
                    if (graphData.getTempMaxMap() == null) {
                        graphData.setTempMaxMap(new LinkedHashMap<String, String>());
                    }
                    graphData.getTempMaxMap().put(currentId, atts.getValue("max"));
                } else if (intag_grafico_wind) {
                    intag_sett_wind = true;
                } else if (intag_grafico_humidity) {
                    intag_sett_humidity = true;
                } else if (intag_grafico_pressure) {
                    intag_sett_pressure = true;
                }
            }
            // A dati flag is set only inside a flagged settore; elsewhere characters ignores its
            // text.
            if (localName.equalsIgnoreCase("dati")) {
                if (intag_sett_prec) {
                    intag_dati_prec = true;
                } else if (intag_sett_temp) {
                    intag_dati_temp = true;
                } else if (intag_sett_wind) {
                    intag_dati_wind = true;
                } else if (intag_sett_humidity) {
                    intag_dati_humidity = true;
                } else if (intag_sett_pressure) {
                    intag_dati_pressure = true;
                }
            }
        }
    }
}
