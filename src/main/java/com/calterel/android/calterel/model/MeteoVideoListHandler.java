/*
 * Turns every video element met during a SAX parse into a MeteoVideo and gathers them in document
 * order. startElement creates the video and fills id, date, url and img from attributes whose
 * names match ignoring case, and it clears the title buffer. characters builds the title from the
 * text that follows, and endElement adds the video to the list and clears it. Other attributes and
 * elements are ignored.
 */
package com.calterel.android.calterel.model;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MeteoVideoListHandler extends DefaultHandler {

    private ArrayList<MeteoVideo> meteoVideoList;
    private  MeteoVideo meteoVideo;
    private boolean   intag_image = false;
    private StringBuilder titleBuilder = new StringBuilder();


    @Override
    public void characters(char[] ch, int start, int length) {

        // Text outside a video element is ignored because the current video is null there. Inside
        // one, each chunk is appended to the title.
        if(meteoVideo != null) {
            titleBuilder.append(ch, start, length);
            meteoVideo.setTitle(titleBuilder.toString());
        }

    }


    @Override
    public void endDocument() throws SAXException {

    }


    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        if (localName.equals("video")) {

            meteoVideoList.add(meteoVideo);
            // Clearing the current video makes characters ignore text after this end tag, such as
            // whitespace before the next video.
            meteoVideo = null;
        }

    }

    /**
     * Returns null until startDocument has run; after a parse it holds the videos in document
     * order.
     */
    public ArrayList<MeteoVideo> getParsedData() {
        return this.meteoVideoList;
    }


    @Override
    public void startDocument() throws SAXException {

        meteoVideoList = new ArrayList<>();
    }


    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        if(localName.equals("video")) {

            meteoVideo = new MeteoVideo();
            // Without this reset, the previous video's title text would open the next video's
            // title.
            titleBuilder.setLength(0);

            for (int i = 0; i < atts.getLength(); i++) {

                String attributeName = atts.getLocalName(i);
                String value = atts.getValue(i);

                if (attributeName.equalsIgnoreCase("id")) {

                    meteoVideo.setId(value);

                } else if (attributeName.equalsIgnoreCase("date")) {

                    meteoVideo.setDate(value);

                } else if (attributeName.equalsIgnoreCase("url")) {

                    meteoVideo.setUrl(value);

                } else if (attributeName.equalsIgnoreCase("img")) {

                    meteoVideo.setImg(value);
                }
            }
        }

    }

}
