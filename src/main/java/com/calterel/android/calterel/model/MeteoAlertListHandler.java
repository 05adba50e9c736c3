package com.calterel.android.calterel.model;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser and helper class.
 *
 */
public class MeteoAlertListHandler extends DefaultHandler {

    // listdata contient tous les items.
    private ArrayList<MeteoAlert> meteoAlertList;
    // Object Item utilisé temporairement pour stocker les données d'uen Item.
    private MeteoAlert meteoAlert;
    // Texte de l'alerte en cours, accumulé sur tous les appels à characters.
    private StringBuilder nameText = new StringBuilder();
    /**
     * Never read or written in this handler.
     */
    private boolean intag_image;

    public MeteoAlertListHandler() {
    }

    /**
     * Overriding de characters: le texte de la balise courante devient le nom
     * de l'alerte en cours, s'il y en a une.
     */
    @Override
    public void characters(char[] ch, int start, int length) {

        // SAX may split text into several calls; the chunks are collected here and the whole
        // text becomes the name when the "allerta" tag ends, unless it is only whitespace.
        if (meteoAlert != null) {
            nameText.append(ch, start, length);
        }

    }

    @Override
    public void endDocument() throws SAXException {

    }

    /**
     * Overriding de endElement.
     * Appelé pour chaque fin de balise XML; à la fin d'une balise "allerta"
     * l'alerte en cours est ajoutée à la liste.
     */
    @Override
    public void endElement(String namespaceURI, String localName,
                           String qName) throws SAXException {
        // An "allerta" end tag adds the current alert, which is null if no matching start tag was
        // seen.
        if (localName.equals("allerta")) {
            if (meteoAlert != null && !nameText.toString().trim().isEmpty()) {
                meteoAlert.setName(nameText.toString());
            }
            meteoAlertList.add(meteoAlert);
            meteoAlert = null;
        }
    }

    /**
     * @return Le tableau d'Item parsé.
     */
    public ArrayList<MeteoAlert> getParsedData() {
        return meteoAlertList;
    }

    /**
     * Ceci est appelé en premier pour le parsing de l'XML.
     */
    @Override
    public void startDocument() throws SAXException {
        // The list is created only here, so getParsedData returns null before parsing starts.
        this.meteoAlertList = new ArrayList<MeteoAlert>();
    }

    /**
     * Overriding de startElement.
     * Ceci est appelé quand le parser rencontre une nouvelle balise dans l'XML.
     * Les balises "param" portent des paires d'attributs: le nom du paramètre, puis sa valeur.
     */
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attr) throws SAXException {
        // Each "allerta" start tag begins a new alert; attribute names are matched without regard
        // to case and unknown ones are ignored.
        if (localName.equals("allerta")) {
            this.meteoAlert = new MeteoAlert();
            nameText.setLength(0);
            for (int i = 0; i < attr.getLength(); i++) {
                String name = attr.getLocalName(i);
                String values = attr.getValue(i);
                if (name.equalsIgnoreCase("id")) {
                    meteoAlert.setId(values);
                } else if (name.equalsIgnoreCase("nome")) {
                    meteoAlert.setName(values);
                } else if (name.equalsIgnoreCase("luogo")) {
                    meteoAlert.setLocation(values);
                } else if (name.equalsIgnoreCase("tipoluogo")) {
                    meteoAlert.setLocationType(values);
                } else if (name.equalsIgnoreCase("tipoallerta")) {
                    meteoAlert.setType(values);
                } else if (name.equalsIgnoreCase("preavviso1")) {
                    meteoAlert.setNoticeTime(values);
                } else if (name.equalsIgnoreCase("preavviso2")) {
                    meteoAlert.setNoticeType(values);
                } else if (name.equalsIgnoreCase("data1")) {
                    meteoAlert.setDateStart(values);
                } else if (name.equalsIgnoreCase("data2")) {
                    meteoAlert.setDateEnd(values);
                } else if (name.equalsIgnoreCase("stato")) {
                    meteoAlert.setState(values);
                } else if (name.equalsIgnoreCase("prossima")) {
                    meteoAlert.setNext(values);
                } else if (name.equalsIgnoreCase("automatico")) {
                    meteoAlert.setAuto(values);
                }
            }
        } else if (localName.equals("param")) {
            // Attribute values are read in pairs: a value naming the parameter, then its value.
            // nameBis holds the pending name between the two.
            String nameBis = "";
            for (int i = 0; i < attr.getLength(); i++) {
                // The attribute name is ignored; only the order of the values matters.
                attr.getLocalName(i);
                String values = attr.getValue(i);
                // An empty first value is stored as an empty name, so its value is taken as a new
                // name instead and the pairing shifts.
                if (!nameBis.isEmpty()) {
                    if (nameBis.equalsIgnoreCase("q")) {
                        // A param outside any "allerta" leaves meteoAlert null and these calls
                        // throw.
                        meteoAlert.setQ(values);
                    } else if (nameBis.equalsIgnoreCase("t")) {
                        meteoAlert.setT(values);
                    } else if (nameBis.equalsIgnoreCase("z")) {
                        meteoAlert.setZ(values);
                    } else if (nameBis.equalsIgnoreCase("v")) {
                        meteoAlert.setV(values);
                    } else if (nameBis.equalsIgnoreCase("m")) {
                        meteoAlert.setM(values);
                    }
                    nameBis = "";
                    continue;
                } else {
                    nameBis = values;
                }

            }
        }
    }

}
