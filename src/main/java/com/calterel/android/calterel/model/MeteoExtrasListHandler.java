/*
 * Builds a list of MeteoExtras from SAX events: each extra element with an index attribute becomes
 * one entry whose title is the element's text. The entry is added when that element closes. Extra
 * elements without index are skipped along with their text.
 */
package com.calterel.android.calterel.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX based XML parser for Meteo Extras list.
 * 
 */
public class MeteoExtrasListHandler extends DefaultHandler {

	private ArrayList<MeteoExtras> meteoExtrasList;
	private MeteoExtras meteoExtras;
	private boolean inTag = false;
	private StringBuilder titolo = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) {
		// Each text chunk is appended to the title collected so far for the current extra.
		if (inTag) {
			titolo.append(ch, start, length);
			// Rewrites the title with everything collected so far, so it is complete once the last
			// chunk arrives.
			meteoExtras.setTitolo(titolo.toString());
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("extra")) {
			if (inTag) {
				inTag = false;
				meteoExtrasList.add(meteoExtras);
			}
		}
	}

	public ArrayList<MeteoExtras> getParsedData() {
		return meteoExtrasList;
	}

	@Override
	public void startDocument() throws SAXException {
		this.meteoExtrasList = new ArrayList<MeteoExtras>();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		if (localName.equals("extra")) {
			Map<String, String> attsMap = new HashMap<String, String>();
			int nAttribs = atts.getLength();
			for (int i = 0; i < nAttribs; i++) {
				attsMap.put(atts.getLocalName(i), atts.getValue(i));
			}
			// Without index nothing is started, so inTag stays false and the element's text and
			// end tag are ignored.
			if (attsMap.containsKey("index")) {
				this.inTag = true;
				this.meteoExtras = new MeteoExtras();
				// Clears the previous extra's title before this one's text is collected.
				this.titolo.setLength(0);
				this.meteoExtras.setId(Integer.parseInt(attsMap.get("index")));
			}
		}	
	}
}
