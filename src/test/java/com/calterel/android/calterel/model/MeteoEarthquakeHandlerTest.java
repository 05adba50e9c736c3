/*
 * Feeds an inline earthquake feed to MeteoEarthquakeHandler through a namespace-aware SAX reader
 * and checks the MeteoEarthquake it builds: the feed's update text and timestamp, and its single
 * quake with that quake's nested locality and link.
 */
package com.calterel.android.calterel.model;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MeteoEarthquakeHandlerTest {

    @Test
    public void parsesTheEarthquakeFeed() throws Exception {
        // One terremoto element carries attributes, a localita child and a link child, so the
        // assertions reach values from all three.
        String xml = "<terremoti aggiornamento=\"12:00\" ts=\"1700000000\">"
                + "<terremoto id=\"7\" ts=\"1699990000\" data=\"14/11\" ora=\"10:30\" lat=\"43.1\" lon=\"12.4\""
                + " magnitudo=\"3.2\" profondita=\"10\" colore=\"#ff0000\">"
                + "<localita nome=\"Perugia\" lid=\"5913\" pid=\"PG\"/><link>https://quake.example/7</link></terremoto>"
                + "</terremoti>";
        MeteoEarthquakeHandler handler = new MeteoEarthquakeHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness on, SAX passes each element's local name to the handler as well
        // as its qualified name.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));

        // getParsedData is read only after parse has returned, when the whole document has gone
        // through the handler.
        MeteoEarthquake feed = handler.getParsedData();
        assertEquals("12:00", feed.getAggiornamento());
        // The ts attribute comes back as the long 1700000000.
        assertEquals(1700000000L, feed.getTimestamp());
        assertEquals(1, feed.getTerremoti().size());
        MeteoEarthquake.Terremoto quake = feed.getTerremoti().get(0);
        assertEquals(7, quake.getId());
        // The magnitude stays the string "3.2" rather than a number.
        assertEquals("3.2", quake.getMagnitudo());
        assertEquals("Perugia", quake.getLocalita().getName());
        assertEquals(5913, quake.getLocalita().getLid());
        assertEquals("https://quake.example/7", quake.getLink().getUrl());
    }
}
