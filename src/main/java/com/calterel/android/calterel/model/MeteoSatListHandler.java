/*
 * Collects, during a SAX parse, the image elements whose menu attribute equals the type given to
 * the constructor and whose live attribute is "true". startDocument creates a fresh list, and
 * startElement copies a matching element's attributes into a new MeteoImage. characters then
 * appends the element's text to that image's title, and endElement adds the finished image to the
 * list. getParsedData returns the list once parsing ends.
 */
package com.calterel.android.calterel.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MeteoSatListHandler extends DefaultHandler {

    private ArrayList<MeteoImage> meteosatlist;
    private MeteoImage meteoimage;

    private boolean intag_image = false;

    /**
     * Compared with each image element's menu attribute; only elements whose value is equal are
     * kept.
     */
    private String tipo;


    public MeteoSatListHandler(String tipo) {

        this.tipo = tipo;

    }


    @Override
    public void characters(char[] ch, int start, int length) {

        // The text of a matching image becomes its title; SAX may split it into several chunks
        // (at an entity such as &amp;amp;), and each chunk is added to the title.
        if(intag_image) {
            String str = new String(ch, start, length);
            meteoimage.setTitolo(meteoimage.getTitolo() == null ? str : meteoimage.getTitolo() + str);
        }

    }


    @Override
    public void endDocument() throws SAXException {


    }


    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        // Checking the flag skips image elements that failed the filter, since no MeteoImage was
        // started for them.
        if (localName.equals("image") && intag_image) {
            intag_image = false;
            meteosatlist.add(meteoimage);
        }

    }

    public ArrayList<MeteoImage> getParsedData() {
        return this.meteosatlist;
    }


    @Override
    public void startDocument() throws SAXException {

        // The list is rebuilt on each parse, so reusing the handler drops earlier results.
        meteosatlist = new ArrayList<>();
    }


    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        if(localName.equals("image")) {

            Map<String,String> set = new HashMap<>();

            for (int i = 0; i < atts.getLength(); i++) {
                set.put(atts.getLocalName(i), atts.getValue(i));
            }

            if(set.get("menu").equals(tipo) && set.get("live").equals("true")) {
                meteoimage = new MeteoImage();
                intag_image = true;
                meteoimage.setAttributi(set);
            }
        }

    }

}
