/*
 * Builds a Traffico from SAX events, one map per row element. startElement opens a fresh map for a
 * row and raises a flag for image, timeAgo, description or title. characters writes text into the
 * open map under the key that the raised flag selects, and endElement lowers the flag and appends
 * the map at the row's end. An image path is reduced to its file name and looked up as a drawable,
 * so the map stores a resource id instead of the path. endDocument gives the collected list to the
 * Traffico that getParsedData returns.
 */
package com.calterel.android.calterel.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TrafficHandler extends DefaultHandler {

    private Traffico traffico;

    private boolean   intag_image = false;
    private boolean   intag_description = false;
    private boolean   intag_time = false;
    private boolean   intag_title = false;

    private HashMap<String, String> traffico_s;
    private List<Map<String,String>> traffici;

    /**
     * Supplies the resources and the package name for the drawable lookup.
     */
    private Context context;

    /**
     * Uppercases the first character and lowercases the rest, so "hELLO wORLD" becomes "Hello
     * world"; an empty string is returned unchanged.
     */
    public static String upperFirst(String text) {
        if (text.length() > 0) {
            return String.valueOf(Character.toUpperCase(text.charAt(0))) + (text.substring(1)).toLowerCase();
        }

        return text;
    }

    public TrafficHandler(Context context) {

        this.context = context;

    }


    @Override
    public void characters(char[] ch, int start, int length) {

        if(intag_image) {
            String str = new String(ch, start, length);

            // For "icons/queue.png" the last segment is "queue.png" and the name becomes "queue";
            // when no drawable has that name, getIdentifier returns 0, and 0 is stored.
            String[] onlyThatImageArray = str.split("/");
            String imageName = onlyThatImageArray[onlyThatImageArray.length-1];
            imageName = imageName.replace(".png", "");

            int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            traffico_s.put("image", String.valueOf(resId));

        }
        else if(intag_time) {
            String time = (new String(ch, start, length));
            // A trailing space is appended to time and title, and display code may rely on it. A
            // text chunk is joined to any earlier chunk for the same key.
            String prevTime = traffico_s.get("time");
            // Example: a stored "5 min " loses its trailing space, takes the chunk " ago", and is
            // saved as "5 min ago ".
            if (prevTime != null) time = prevTime.substring(0, prevTime.length() - 1) + time;
            traffico_s.put("time", time + " ");
        }
        else if(intag_title) {
            String title = (new String(ch, start, length));
            String prevTitle = traffico_s.get("title");
            if (prevTitle != null) title = prevTitle.substring(0, prevTitle.length() - 1) + title;
            traffico_s.put("title", title + " ");
        }
        else if(intag_description) {
            String description = (new String(ch, start, length));
            String prevDescription = traffico_s.get("description");
            // Descriptions get no trailing space, so their chunks join directly.
            if (prevDescription != null) description = prevDescription + description;
            traffico_s.put("description", description);
        }
    }


    @Override
    public void endDocument() throws SAXException {
        traffico.setTraffico(traffici);
    }


    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        if (localName.equals("row")) {


            // A key whose element was absent from a row is simply missing from that row's map.
            traffici.add(traffico_s);

        }
        if (localName.equals("image")) {
            intag_image = false;
        }
        if (localName.equals("timeAgo")) {
            intag_time = false;
        }
        if (localName.equals("description")) {
            intag_description = false;
        }
        if (localName.equals("title")) {
            intag_title = false;
        }

    }

    public Traffico getParsedData() {
        return this.traffico;
    }


    @Override
    public void startDocument() throws SAXException {

        this.traffico = new Traffico();
        this.traffici = new ArrayList<>();

    }


    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        if (localName.equals("row")) {

            // A new map for each row keeps rows from sharing entries.
            traffico_s = new HashMap<>();

        }
        else if (localName.equals("image")) {
            intag_image = true;
        }
        else if (localName.equals("timeAgo")) {
            intag_time = true;
        }
        else if (localName.equals("description")) {
            intag_description = true;
        }
        else if (localName.equals("title")) {
            intag_title = true;
        }
    }

}
