/*
 * Turns an XML weather feed into a single Meteo object through SAX callbacks. startDocument
 * creates fresh accumulator collections. startElement reads each element's attributes into string
 * maps or typed objects, or raises an intag_ flag that marks which element is open. characters
 * sends text to whichever object the first raised flag points at. endElement lowers the flags and
 * moves finished per-forecast lists into their outer lists. endDocument attaches every accumulated
 * collection to meteo, which getParsedData returns once parsing is over.
 */
package com.calterel.android.calterel.model;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SimpleDateFormat, toUpperCase and toLowerCase below all use the device's default locale, so
 * weekday and month names and their capitalization follow the device language.
 */
@SuppressLint("DefaultLocale")
public class MeteoHandler extends DefaultHandler {
    private Context context;

    public MeteoHandler(Context context) {
        super();
        this.context = context;
    }

    /**
     * Holds one list of rows for each previsione outside marine, in document order; index i lines
     * up with previsioniSteps entry i.
     */
    private ArrayList<List<Map<String, String>>> previsioni;
    /**
     * Holds one list of rows for each previsione closed while intag_marine is set; it has no step
     * list alongside it.
     */
    private ArrayList<List<Map<String, String>>> marine;
    private ArrayList<String> previsioniSteps;
    /**
     * Created only when a giornaliere element opens, so it is still null at endDocument if the
     * feed has none.
     */
    private List<Map<String, String>> giorni;
    private HashMap<String, String> localita;
    /**
     * Recreated at every localita, so only tratto entries after the last localita reach
     * endDocument.
     */
    private List<Map<String, String>> tratti;
    private HashMap<String, String> situazione;
    private HashMap<String, String> effemeridi;
    private HashMap<String, String> vento;
    private HashMap<String, String> mare;
    private HashMap<String, String> acqua;
    private HashMap<String, String> neve;
    /**
     * Rows of the forecast being read; a new list is made only when the opening previsione carries
     * a day attribute.
     */
    private List<Map<String, String>> previsioniday;
    /**
     * Rows of the marine forecast being read; like previsioniday, it is replaced only on a
     * previsione with a day attribute.
     */
    private List<Map<String, String>> marineday;
    private List<Map<String, String>> caselli;
    private List<Map<String, String>> giornaliero;
    private List<Map<String, String>> radarForecasts;
    private List<Map<String, String>> webcam;
    private List<Map<String, String>> reports;
    /**
     * Created when testi opens; each closed simbolo appends its Descrizioni here.
     */
    private ArrayList<Descrizioni> descrizioni;
    private HashMap<String, Object> adv;
    /**
     * Text of the contenturl element, built up across characters chunks; it stays null if no
     * contenturl element opens.
     */
    private String advContentUrl;
    private HashMap<String, Object> advTargeting;
    /**
     * Values are either a plain id String or, when the unit has pos or perc, a nested map of that
     * unit's attributes.
     */
    private HashMap<String, Object> advUnits;
    private MeteoNews meteoNews;
    private MeteoNewsCategory meteoNewsCategory;
    private HashMap<String, String> metar;
    private HashMap<String, String> radar;

    /**
     * Each intag_ flag is true between the start and end of the element it names; characters tests
     * them in a fixed order, so only the first true flag receives the text.
     */
    private boolean intag_giornaliere = false;
    private boolean intag_descrizione = false;
    private boolean intag_lastupdate = false;
    private boolean intag_localDate = false;
    private boolean intag_descrealtimesorgente = false;
    private boolean intag_marine_prev = false;
    private boolean intag_marine = false;
    private boolean intag_simbolo = false;
    private boolean intag_advtargeting = false;
    private boolean intag_advunit = false;
    private boolean intag_adv_background = false;
    private boolean intag_apprating = false;
    private boolean intag_notizia = false;
    private boolean intag_config = false;
    private boolean intag_db = false;
    private boolean intag_content_url = false;
    private boolean intag_realtime = false;
    private boolean intag_radarNowcast = false;
    private boolean intag_realtime_merged = false;
    private boolean intag_extra = false;
    private boolean intag_flag = false;

    private String currentFlagId;
    private String currentFlagText;
    /**
     * Shared text buffer, cleared when each text-collecting element opens, because SAX can deliver
     * one text node through several characters calls.
     */
    private final StringBuilder currentText = new StringBuilder();

    /**
     * Step attribute of the open non-marine previsione, or null when that element has none;
     * endElement records it beside the rows.
     */
    private String currentPrevisioneStep;
    private Meteo meteo;
    private Descrizioni descrizione;
    /**
     * Taken from the anim_base_url attribute of testi and copied into every Descrizioni created
     * after it.
     */
    private String videoBaseUrl;

    private ArrayList<MeteoNewsCategory> meteoNewsCategoryList;
    /**
     * True only until the first text chunk of a notizia arrives, so the first chunk replaces the
     * news text and later chunks append to it.
     */
    private boolean isFirstCharsFromNews = false;

    /**
     * Maps each config giorno day value to its freq, plus the key home to the home element's freq.
     */
    private Map<String, String> configMap;
    private AppRatingConfig appRatingConfig;
    private AdvCustomBackground advCustomBackground;
    /**
     * Flag texts keyed by the flag id in lower case.
     */
    private HashMap<String, String> flagDescriptions;

    /**
     * Returns the Meteo built by the last parse; the list fields are attached only in endDocument,
     * so read it after parsing finishes.
     */
    public Meteo getParsedData() {
        return this.meteo;
    }

    @Override
    public void startDocument() throws SAXException {
        // This Meteo is replaced again when the calteRel element opens, so data is read only from
        // inside that element.
        meteo = new Meteo();
        previsioni = new ArrayList<>();
        marine = new ArrayList<>();
        previsioniSteps = new ArrayList<>();
        caselli = new ArrayList<>();
        giornaliero = new ArrayList<>();
        radarForecasts = new ArrayList<>();
        previsioniday = new ArrayList<>();
        marineday = new ArrayList<>();
        webcam = new ArrayList<>();
        reports = new ArrayList<>();
        meteoNewsCategoryList = new ArrayList<>();
        configMap = new HashMap<>();
        appRatingConfig = new AppRatingConfig();
        flagDescriptions = new HashMap<>();
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        // Element names are compared against the localName argument, which SAX fills only when the
        // parser does namespace processing. The chains below are separate if blocks, so one
        // element can be handled by more than one of them.
        if (name.equals("calteRel")) {
            this.meteo = new Meteo();
            // Only the first attribute is checked, so refresh is read only when it comes first;
            // with no attributes, getLocalName(0) returns null and the block is skipped.
            String attrName = atts.getLocalName(0);
            if ((attrName != null) && attrName.equalsIgnoreCase("refresh")) {
                try {
                    int refresh = Integer.valueOf(atts.getValue("refresh"));
                    this.meteo.setCacheTimeExpiration(refresh);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // A non-numeric refresh value leaves a cache expiration of -1 instead of
                    // aborting the parse.
                    this.meteo.setCacheTimeExpiration(-1);
                }
            }
        }
        // Copies every attribute as is; the tratti list is restarted here, so later tratto
        // elements belong to this localita.
        if (name.equals("localita")) {
            localita = new HashMap<>();
            tratti = new ArrayList<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                localita.put(key, value);
            }
            meteo.setLocalita(localita);
        }

        if (name.equals("casello")) {
            Map<String, String> casello = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                casello.put(key, value);
            }
            caselli.add(casello);
        }

        // The numero attribute from the feed is dropped and rebuilt from data. For example, the
        // fifth of a month falling on a Tuesday becomes Tue 5 in an English locale. A data value
        // that does not parse gives numero a hyphen.
        if (name.equals("giornaliero")) {
            Map<String, String> giorno = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                if (!key.equals("numero")) {
                    if (key.equals("data")) {
                        try {
                            Date d;
                            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                            d = fmt.parse(value);
                            fmt.applyPattern("EEE d");

                            giorno.put("numero", upperFirst(fmt.format(d)));
                        } catch (ParseException e) {
                            giorno.put("numero", "-");
                        }
                    }
                    // The raw data string is kept under its own key next to the derived numero.
                    giorno.put(key, value);
                }
            }
            giornaliero.add(giorno);
        }

        if (name.equals("situazione")) {
            situazione = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                // Temperatures are normalized: 21,5°C loses its unit, has its comma turned into a
                // dot and gets a degree sign back, giving 21.5°, while 18°C becomes 18°.
                if (key.equals("temperatura")) {
                    value = value.replaceAll("\\°C", "");
                    if (value.contains(",")) {
                        value = value.replaceAll(",", ".") + "°";
                    } else {
                        value += "°";
                    }

                }
                // Same normalization as temperatura, but the °F unit is removed.
                if (key.equals("temperaturaF")) {
                    value = value.replaceAll("\\°F", "");
                    if (value.contains(",")) {
                        value = value.replaceAll(",", ".") + "°";
                    } else {
                        value += "°";
                    }

                }
                situazione.put(atts.getLocalName(i), value);
            }
            meteo.setSituazione(situazione);
        } else if (name.equals("effemeridi")) {
            effemeridi = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                effemeridi.put(key, value);
            }
            meteo.setEffemeridi(effemeridi);
        } else if (name.equals("descrizione")) {
            intag_descrizione = true;
            currentText.setLength(0);
        } else if (name.equals("lastUpdate")) {
            intag_lastupdate = true;
            currentText.setLength(0);
        } else if (name.equals("dataLocale")) {
            intag_localDate = true;
            currentText.setLength(0);
        } else if (name.equals("descrizione_realtime_sorgente")) {
            intag_descrealtimesorgente = true;
            currentText.setLength(0);
        } else if (name.equals("vento")) {
            vento = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                vento.put(key, value);
            }
            meteo.setVento(vento);
        } else if (name.equals("mare")) {
            mare = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                mare.put(key, value);
            }
            meteo.setMare(mare);
        } else if (name.equals("acqua")) {
            acqua = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                acqua.put(key, value);
            }
            meteo.setAcqua(acqua);
        } else if (name.equals("neve")) {
            neve = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                neve.put(key, value);
            }
            meteo.setNeve(neve);
        } else if (name.equals("tratto")) {
            Map<String, String> tratto = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                tratto.put(key, value);
            }
            tratti.add(tratto);
        }

        if (name.equals("giornaliere")) {
            intag_giornaliere = true;
            giorni = new ArrayList<>();
        } else if (name.equals("giorno") && intag_giornaliere) {
            Map<String, String> giorno = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                if (!key.equals("numero")) {
                    if (key.equals("data")) {
                        try {
                            Date d;
                            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                            d = fmt.parse(value);
                            // One parsed date yields three values: the full weekday plus day as
                            // numero, the short form as numero_short and the full month name as
                            // mese. On a parse failure numero_short is not set.
                            fmt.applyPattern("EEEE d");
                            giorno.put("numero", upperFirst(fmt.format(d)));
                            fmt.applyPattern("EEE d");
                            giorno.put("numero_short", upperFirst(fmt.format(d)));
                            fmt.applyPattern("MMMM");
                            giorno.put("mese", fmt.format(d));
                        } catch (ParseException e) {
                            giorno.put("numero", "-");
                            giorno.put("mese", "-");
                        }
                    }
                    // Every put below uses the same key, so the final map holds the cleaned value
                    // for the four *_full keys and the raw value for all other keys.
                    giorno.put(key, value);

                    // Cleaning removes the degree sign and swaps a comma for a dot, e.g. 3,5°
                    // becomes 3.5.
                    if (key.equals("min_full")) {
                        value = value.replaceAll("°", "");
                        if (value.contains(",")) {
                            value = value.replaceAll(",", ".");
                        }
                    }
                    giorno.put(key, value);

                    if (key.equals("max_full")) {
                        value = value.replaceAll("°", "");
                        if (value.contains(",")) {
                            value = value.replaceAll(",", ".");
                        }
                    }
                    giorno.put(key, value);


                    if (key.equals("minF_full")) {
                        value = value.replaceAll("°", "");
                        if (value.contains(",")) {
                            value = value.replaceAll(",", ".");
                        }
                    }
                    giorno.put(key, value);


                    if (key.equals("maxF_full")) {
                        value = value.replaceAll("°", "");
                        if (value.contains(",")) {
                            value = value.replaceAll(",", ".");
                        }
                    }
                    giorno.put(key, value);


                }
            }
            giorni.add(giorno);
        }

        if (name.equals("marine")) {
            intag_marine = true;
        } else if (name.equals("previsione") && intag_marine) {
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                if (key.equals("day")) {
                    marineday = new ArrayList<>();
                }
            }
            intag_marine_prev = true;
        } else if (name.equals("riga") && intag_marine_prev) {
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                // km/h is stripped only from wind values, but nodi is stripped from every value;
                // 12 nodi becomes 12 followed by the space that was before nodi.
                if (key.equals("wind") || key.equals("windKM")) {
                    value = value.replaceAll("km/h", "");
                }
                value = value.replaceAll("nodi", "");

                if (key.equals("temperatura")) {
                    value = value.replaceAll("\\°C", "");
                    if (value.contains(",")) {
                        value = value.replaceAll(",", ".") + "°";
                    } else {
                        value += "°";
                    }
                }

                if (key.equals("temperaturaF")) {
                    value = value.replaceAll("\\°F", "");
                    if (value.contains(",")) {
                        value = value.replaceAll(",", ".") + "°";
                    } else {
                        value += "°";
                    }
                }

                row.put(key, value);
            }
            marineday.add(row);
        }

        if (name.equals("previsione")) {
            currentPrevisioneStep = null;
            // The step is reset first, so a previsione without a step attribute records null
            // instead of the previous step.
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                if (key.equals("day")) {
                    previsioniday = new ArrayList<>();
                }
                if(key.equals("step")) {
                    String value = atts.getValue(i);
                    currentPrevisioneStep = value;
                }
            }
        } else if (name.equals("riga")) {
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                // Same normalization as the marine rows: unit strings are removed and temperatures
                // rebuilt with a dot decimal and a degree sign.
                if (key.equals("wind") || key.equals("windKM")) {
                    value = value.replaceAll("km/h", "");
                }
                value = value.replaceAll("nodi", "");

                if (key.equals("temperatura")) {
                    value = value.replaceAll("\\°C", "");
                    if (value.contains(",")) {
                        value = value.replaceAll(",", ".") + "°";
                    } else {
                        value += "°";
                    }
                }

                if (key.equals("temperaturaF")) {
                    value = value.replaceAll("\\°F", "");
                    if (value.contains(",")) {
                        value = value.replaceAll(",", ".") + "°";
                    } else {
                        value += "°";
                    }
                }

                row.put(key, value);
            }
            previsioniday.add(row);
        }

        if (name.equals("webcam")) {
            Map<String, String> w = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                w.put(key, value);
            }
            webcam.add(w);
        }

        // Each segnalazione becomes one map of its attributes in reports.
        if (name.equals("segnalazione")) {
            Map<String, String> r = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                r.put(key, value);
            }
            reports.add(r);
        }

        if (name.equals("testi")) {
            descrizioni = new ArrayList<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                // The attribute name is matched without regard to case, and the loop stops at the
                // first match.
                if (key.equalsIgnoreCase("anim_base_url")) {
                    videoBaseUrl = atts.getValue(i);
                    break;
                }
            }

        } else if (name.equals("simbolo")) {
            // The base video URL must come from a testi element opened earlier, or the description
            // gets whatever value videoBaseUrl already holds.
            descrizione = new Descrizioni();
            descrizione.setBaseVideoUrl(videoBaseUrl);
            intag_simbolo = true;
            currentText.setLength(0);

            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                if (key.equals("id")) {
                    descrizione.setId(value);
                } else if (key.equalsIgnoreCase("anim_diurno")) {
                    descrizione.setVideoDayUrl(value);
                } else if (key.equalsIgnoreCase("anim_notturno")) {
                    descrizione.setVideoNightUrl(value);
                }
            }
        } else if (name.equals("flag")) {
            // getValue looks the attribute up by its qualified name; when id is missing, it
            // returns null and endElement stores nothing for this flag.
            currentFlagId = atts.getValue("id");
            intag_flag = true;
            currentText.setLength(0);
        }

        if (name.equals("adv")) {
            adv = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                adv.put(key, value);
            }
            meteo.setAdv(adv);
        } else if (name.equals("targeting")) {
            intag_advtargeting = true;
            advTargeting = new HashMap<>();
        } else if (intag_advtargeting && name.equals("param")) {
            String key = null;
            String value = null;

            for (int i = 0; i < atts.getLength(); i++) {
                String keyTemp = atts.getLocalName(i);
                String valueTemp = atts.getValue(i);
                if (keyTemp.equals("nome")) {
                    key = valueTemp;
                } else if (keyTemp.equals("valore")) {
                    value = valueTemp;
                }
            }

            if (key != null && value != null) {
                advTargeting.put(key, value);
            }
        } else if (name.equals("adunits")) {
            advUnits = new HashMap<>();
        } else if (name.equals("adunit")) {
            intag_advunit = true;
            String adName = null;
            String adId = null;
            String adPos = null;
            String adPercString = null;
            String adMinLinesString = null;
            for (int i = 0; i < atts.getLength(); i++) {
                String keyTemp = atts.getLocalName(i);
                String valueTemp = atts.getValue(i);

                if (keyTemp.equals("nome")) {
                    adName = valueTemp;
                } else if (keyTemp.equals("id")) {
                    adId = valueTemp;
                } else if (keyTemp.equals("pos")) {
                    adPos = valueTemp;
                } else if (keyTemp.equals("perc")) {
                    adPercString = valueTemp;
                } else if (keyTemp.equals("righemin")) {
                    adMinLinesString = valueTemp;
                }
            }

            if (adName != null && adId != null) {
                // A unit with only nome and id maps its name straight to its id. With pos or perc
                // present, it maps to a nested map instead; righemin alone does not cause the
                // nested form.
                if (adPos == null && adPercString == null) {
                    advUnits.put(adName, adId);
                } else {
                    // chiave aggiuntiva
                    HashMap<String, String> advUnit = new HashMap<>();
                    advUnit.put("name", adName);
                    advUnit.put("id", adId);
                    if (adPos != null) {
                        advUnit.put("pos", adPos);
                    }
                    if (adPercString != null) {
                        advUnit.put("perc", adPercString);
                    }
                    if (adMinLinesString != null) {
                        advUnit.put("righemin", adMinLinesString);
                    }
                    advUnits.put(adName, advUnit);
                }
            }
        } else if (name.equals("background")) {
            advCustomBackground = new AdvCustomBackground();
            intag_adv_background = true;
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                // A non-numeric tempo falls back to a display time of 10; if tempo is absent,
                // setDisplayTime is not called.
                if (key.equals("tempo")) {
                    try {
                        int displayTime = Integer.valueOf(value);
                        advCustomBackground.setDisplayTime(displayTime);
                    } catch (NumberFormatException e) {
                        advCustomBackground.setDisplayTime(10);
                    }
                }
            }
        } else if (intag_adv_background && name.equals("img")) {
            String imgType = null;
            String imgUrl = null;
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                if (key.equals("tipo")) {
                    imgType = value;
                } else if (key.equals("url")) {
                    imgUrl = value;
                }
            }
            if (imgType != null && imgUrl != null) {
                // Only tipo lores selects the low-resolution image; any other tipo value sets the
                // high-resolution one.
                if (imgType.equals("lores")) {
                    advCustomBackground.setLowResImgUrl(imgUrl);
                } else {
                    advCustomBackground.setHiResImgUrl(imgUrl);
                }
            }
        }

        // The category stays open until its end tag, and notizia elements closed in between are
        // added to its news list.
        if (name.equals("categoria")) {
            // add category
            meteoNewsCategory = new MeteoNewsCategory();
            meteoNewsCategory.setNewsList(new ArrayList<MeteoNews>());
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                if (key.equalsIgnoreCase("id")) {
                    meteoNewsCategory.setId(value);
                } else if (key.equalsIgnoreCase("nome")) {
                    meteoNewsCategory.setName(value);
                } else if (key.equalsIgnoreCase("visibile")) {
                    // A visibile value that does not parse counts as 0.
                    try {
                        meteoNewsCategory.setVisible(Integer.parseInt(value));
                    } catch (Exception e) {
                        meteoNewsCategory.setVisible(0);
                    }
                }
            }
        }

        if (name.equals("notizia")) {
            intag_notizia = true;
            isFirstCharsFromNews = true;
            //add new entry
            meteoNews = new MeteoNews();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                if (key.equalsIgnoreCase("id")) {
                    meteoNews.setId(value);
                } else if (key.equalsIgnoreCase("timestamp")) {
                    meteoNews.setTimestamp(value);
                } else if (key.equalsIgnoreCase("infodata")) {
                    meteoNews.setInfodata(value);
                } else if (key.equalsIgnoreCase("img")) {
                    meteoNews.setImg(value);
                } else if (key.equalsIgnoreCase("url")) {
                    meteoNews.setUrl(value);
                } else if (key.equalsIgnoreCase("shareurl")) {
                    meteoNews.setShareUrl(value);
                } else if (key.equalsIgnoreCase("top") && value.equalsIgnoreCase("1")) {
                    meteoNews.setTop(true);
                } else if (key.equalsIgnoreCase("topfreq")) {
                    meteoNews.setTopFreq(value);
                }
            }
        }

        if (name.equals("config")) {
            intag_config = true;
        }

        if (name.equals("giorno") && intag_config) {
            String giorno = "";
            String frequenza = "";
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                if (key.equalsIgnoreCase("day")) {
                    giorno = value;
                } else if (key.equalsIgnoreCase("freq")) {
                    frequenza = value;
                }
            }

            // Both day and freq must be present; a repeated day overwrites the earlier frequency.
            if (!giorno.isEmpty() && !frequenza.isEmpty()) {
                configMap.put(giorno, frequenza);
            }
        }

        if (name.equals("home") && intag_config) {
            String frequenza = "";
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                if (key.equalsIgnoreCase("freq")) {
                    frequenza = value;
                }
            }

            if (!frequenza.isEmpty()) {
                configMap.put("home", frequenza);
            }
        }

        if (name.equals("votoapp")) {
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                // Unlike refresh and tempo, these integers are parsed without a catch, so a
                // non-numeric value throws NumberFormatException out of the handler and stops the
                // parse.
                if (key.equalsIgnoreCase("pausa")) {
                    appRatingConfig.setPauseDays(Integer.parseInt(value));
                } else if (key.equalsIgnoreCase("stop")) {
                    appRatingConfig.setStopDays(Integer.parseInt(value));
                }

            }
            intag_apprating = true;
        } else if (name.equals("periodo") && intag_apprating) {
            AppRatingConfig.Period period = new AppRatingConfig.Period();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                if (key.equalsIgnoreCase("giorni")) {
                    period.setDays(Integer.parseInt(value));
                } else if (key.equalsIgnoreCase("utilizzi")) {
                    period.setLaunches(Integer.parseInt(value));
                }
            }
            // Each periodo is added as it is met, so periods keep their document order.
            appRatingConfig.addPeriod(period);
        }
        if (name.equals("db")) {
            intag_db = true;
        } else if (name.equals("tabella") && intag_db) {
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                // If several tabella elements carry the attribute, the last one's timestamp is
                // kept.
                if (key.equalsIgnoreCase("ultimo_aggiornamento")) {
                    meteo.setDatabaseTimestamp(value);
                }
            }
        }

        if (name.equals("contenturl")) {
            // Resetting to an empty string lets characters append to it.
            advContentUrl = "";
            intag_content_url = true;
        }

        if (name.equals("extra")) {
            intag_extra = true;
        }

        if (intag_extra && name.equals("info")) {
            // TreeMap keeps the entries sorted by attribute name; each info element replaces the
            // map set by the one before it.
            TreeMap<String, String> extraInfo = new TreeMap<>();

            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                extraInfo.put(key, value);
            }

            meteo.setExtraInfo(extraInfo);
        }

        if (name.equals("aria")) {
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                if (key.equalsIgnoreCase("cartina")) {
                    meteo.setAriaCartinaUrl(value);
                }
            }
        }

        if (name.equals("realtime")) {
            intag_realtime = true;
        } else if (name.equals("radar_nowcast")) {
            intag_radarNowcast = true;
        }  else if (intag_realtime && intag_radarNowcast && name.equals("radar")) {
            Map<String, String> radarForecast = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                radarForecast.put(key, value);
            }
            radarForecasts.add(radarForecast);
        } else if (intag_realtime && name.equals("merged")) {
            intag_realtime_merged = true;
            currentText.setLength(0);
            // Attributes get the same unit and temperature cleaning as forecast rows; the
            // element's text is added later under the title key.
            metar = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);

                if (key.equals("wind") || key.equals("windKM")) {
                    value = value.replaceAll("km/h", "");
                }
                value = value.replaceAll("nodi", "");

                if (key.equals("temperatura")) {
                    value = value.replaceAll("\\°C", "");
                    if (value.contains(",")) {
                        value = value.replaceAll(",", ".") + "°";
                    } else {
                        value += "°";
                    }
                }

                if (key.equals("temperaturaF")) {
                    value = value.replaceAll("\\°F", "");
                    if (value.contains(",")) {
                        value = value.replaceAll(",", ".") + "°";
                    } else {
                        value += "°";
                    }
                }
                metar.put(atts.getLocalName(i), value);
            }
            meteo.setMergedRealTime(metar);
        } else if (intag_realtime && name.equals("radar")) {
            radar = new HashMap<>();
            for (int i = 0; i < atts.getLength(); i++) {
                String key = atts.getLocalName(i);
                String value = atts.getValue(i);
                radar.put(key, value);
            }
            meteo.setRadar(radar);
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) throws SAXException {
        if (name.equals("giornaliere")) {
            intag_giornaliere = false;
        }
        if (name.equals("descrizione")) {
            intag_descrizione = false;
        }
        if (name.equals("lastUpdate")) {
            intag_lastupdate = false;
        }
        if (name.equals("dataLocale")) {
            intag_localDate = false;
        }

        if (name.equals("descrizione_realtime_sorgente")) {
            intag_descrealtimesorgente = false;
        }

        // Marine forecasts are stored without steps, so previsioniSteps stays aligned only with
        // previsioni. intag_marine is cleared when the marine element ends.
        if (name.equals("previsione")) {
            // The marine flag is still set when the inner previsione closes, because it is cleared
            // only when marine itself ends.
            if (intag_marine) {
                marine.add(marineday);
            } else {
                previsioni.add(previsioniday);
                previsioniSteps.add(currentPrevisioneStep);
            }
        }

        if (name.equals("marine")) {
            intag_marine = false;
            intag_marine_prev = false;
        }

        if (name.equals("simbolo")) {
            intag_simbolo = false;
            // The description gets its text from characters before being added; descrizioni must
            // already exist from a testi element.
            descrizioni.add(descrizione);
        }

        if (name.equals("flag")) {
            intag_flag = false;
            if (currentFlagId != null) {
                // Flag text is null when the element had no text.
                flagDescriptions.put(currentFlagId.toLowerCase(), currentFlagText);
            }
            currentFlagId = null;
            currentFlagText = null;
        }

        if (name.equals("targeting")) {
            intag_advtargeting = false;
            // The targeting map is handed to Meteo only when the element closes, after all of its
            // param children have been read.
            meteo.setAdvTargeting(advTargeting);
        }

        if (name.equals("adunits")) {
            meteo.setAdvUnits(advUnits);
        }

        if (name.equals("giornaliere")) {
            intag_giornaliere = false;
        }

        if (name.equals("categoria")) {
            // Clearing the reference means no later notizia can be added to a closed category.
            meteoNewsCategoryList.add(meteoNewsCategory);
            meteoNewsCategory = null;
        }

        if (name.equals("notizia")) {
            intag_notizia = false;
            // A news item is kept only when its id is non-empty; its text has already been fully
            // gathered by this point.
            if(!meteoNews.getId().isEmpty()){
                meteoNewsCategory.getNewsList().add(meteoNews);
            }
        }

        if (name.equals("adunit")) {
            intag_advunit = false;
        }

        if (name.equals("config")) {
            intag_config = false;
        }

        if (name.equals("contenturl")) {
            intag_content_url = false;
        } else if (name.equals("votoapp")) {
            intag_apprating = false;
        } else if (name.equals("db")) {
            intag_db = false;
        } else if (name.equals("extra")) {
            intag_extra = false;
        } else if (name.equals("realtime")) {
            intag_realtime = false;
        } else if (name.equals("radar_nowcast")) {
            intag_radarNowcast = false;
        } else if (intag_realtime && name.equals("merged")) {
            intag_realtime_merged = false;
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // Branches that use currentText pass the whole accumulated text to the setter on each
        // chunk, so the field holds the complete text after the last chunk.
        if (intag_descrizione) {
            currentText.append(ch, start, length);
            meteo.setDescrizione(currentText.toString());
        } else if (intag_lastupdate) {
            currentText.append(ch, start, length);
            meteo.setLastUpdate(currentText.toString());
        } else if (intag_localDate) {
            currentText.append(ch, start, length);
            meteo.setLocalDate(currentText.toString());
        } else if (intag_descrealtimesorgente) {
            currentText.append(ch, start, length);
            meteo.setDescriptionRealtimeSource(currentText.toString());
        } else if (intag_simbolo) {
            currentText.append(ch, start, length);
            descrizione.setDescrizione(currentText.toString());
        } else if (meteoNews != null && intag_notizia) {
            // News text is built from each chunk on its own instead of from currentText: the first
            // chunk replaces the text and later ones are appended.
            final String currentElement = new String(ch, start, length);
            if (isFirstCharsFromNews) {
                // set text
                meteoNews.setText(currentElement);
            } else {
                // add to text
                meteoNews.addText(currentElement);
            }
            isFirstCharsFromNews = false;
        } else if (advUnits != null && intag_advunit && (length > 1)) {
            final String currentElement = new String(ch, start, length);
            Object preroll = advUnits.get("DFP_PREROLL_AD_UNIT");
            if (preroll instanceof Map) {
                preroll = ((Map<?, ?>) preroll).get("id");
            }
            advUnits.put((String) preroll, currentElement);
        } else if (intag_content_url) {
            final String currentElement = new String(ch, start, length);
            advContentUrl += currentElement;
            // If the accumulated URL is still empty after a chunk, it falls back to a fixed
            // default address.
            if (advContentUrl == null || advContentUrl.isEmpty()) {
                advContentUrl = "https://www.weather-portal.example/";
            }
        } else if (intag_realtime_merged && meteo.getMergedRealTime() != null) {
            // The element text becomes the title entry of the merged real-time map.
            currentText.append(ch, start, length);
            meteo.getMergedRealTime().put("title", currentText.toString());
        } else if (intag_flag && currentFlagId != null) {
            currentText.append(ch, start, length);
            currentFlagText = currentText.toString();
        }

    }

    @Override
    public void endDocument() throws SAXException {
        meteo.setDaily(giorni);
        meteo.setMarine(marine);
        meteo.setForecast(previsioni);
        meteo.setForecastSteps(previsioniSteps);
        meteo.setCaselli(caselli);
        meteo.setGiornaliero(giornaliero);
        meteo.setRadarForecast(radarForecasts);
        meteo.setWebcam(webcam);
        meteo.setReports(reports);
        meteo.setTratto(tratti);
        meteo.setDescrizioniSimboli(descrizioni);
        meteo.setAdvContentUrl(advContentUrl);
        meteo.setFlagDescriptions(flagDescriptions);
        meteo.setMeteoNewsCategories(meteoNewsCategoryList);
        meteo.setConfigMap(configMap);
        meteo.setAdvCustomBackground(advCustomBackground);
        meteo.setAppRatingConfig(appRatingConfig);
    }

    /**
     * Upper-cases the first character and lower-cases the rest using the default locale, e.g. mar
     * 5 becomes Mar 5 and MARZO becomes Marzo; an empty string gives an empty string, and the
     * argument must not be null.
     */
    public static String upperFirst(String string) {
        String uppercase = "";
        if (string.length() > 0) {
            char firstCharacter = string.charAt(0);
            uppercase = Character.toUpperCase(firstCharacter) + string.substring(1).toLowerCase();
        }
        return uppercase;
    }
}
