/*
 * Turns an earthquake XML feed into a MeteoEarthquake through SAX callbacks. startDocument creates
 * the result, and startElement fills it from the terremoti attributes and opens a fresh Terremoto,
 * Localita or Link for each such element. characters appends link text while inside a link, and
 * endElement attaches the latest Localita and Link to the current Terremoto and adds it.
 * getParsedData is meant to be read after parsing ends.
 */
package com.calterel.android.calterel.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX based XML parser for MeteoEarthquake xml feed type.
 * 
 */
public class MeteoEarthquakeHandler extends DefaultHandler {

	private MeteoEarthquake meteoEarthquake;
	private MeteoEarthquake.Terremoto terremoto;
	private MeteoEarthquake.Link link;
	private MeteoEarthquake.Localita localita;
	/**
	 * True between the start and end of a link element; gates characters.
	 */
	private boolean isintagLink = false;

	/**
	 * Only text inside a link element is read; SAX may split text into several calls (at an
	 * entity such as &amp;amp;), and each call adds its chunk to the URL.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (isintagLink) {
			link.setUrl(link.getUrl() + new String(ch, start, length));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Attaches whichever Localita and Link were parsed most recently, so those elements are
		// expected inside their terremoto element.
		if (localName.equals("terremoto")) {			
			terremoto.setLocalita(localita);
			terremoto.setLink(link);
			meteoEarthquake.addTerremoto(terremoto);
		} else if (localName.equals("link")) {
			isintagLink = false;
		}
	}

	public MeteoEarthquake getParsedData() {
		return meteoEarthquake;
	}

	@Override
	public void startDocument() throws SAXException {
		meteoEarthquake =  new MeteoEarthquake();
	}

	/**
	 * Matches on localName, which SAX parsers fill in only when namespace processing is on;
	 * attribute names are read the same way.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {

		if (localName.equals("terremoti")) {
			for (int i = 0; i < atts.getLength(); i++) {
				String attrName = atts.getLocalName(i);
				String value = atts.getValue(i);
				// A ts value that is not a number throws NumberFormatException out of the parse.
				if (attrName.equals("aggiornamento")) meteoEarthquake.setAggiornamento(value);
				else if  (attrName.equals("ts")) meteoEarthquake.setTimestamp(Long.parseLong(value));				
			}						

		} else if (localName.equals("terremoto")) {
			// A new entry for each terremoto element; attributes not listed below are ignored.
			terremoto = new MeteoEarthquake.Terremoto();
			for (int i = 0; i < atts.getLength(); i++) {
				String attrName = atts.getLocalName(i);
				String value = atts.getValue(i);
				if (attrName.equals("id")) terremoto.setId(Integer.parseInt(value));
				else if  (attrName.equals("ts")) terremoto.setTimestamp(Long.parseLong(value));
				else if  (attrName.equals("data")) terremoto.setData(value);
				else if  (attrName.equals("ora")) terremoto.setOra(value);
				else if  (attrName.equals("lat")) terremoto.setLat(value);
				else if  (attrName.equals("lon")) terremoto.setLon(value);
				else if  (attrName.equals("magnitudo")) terremoto.setMagnitudo(value);
				else if  (attrName.equals("profondita")) terremoto.setProfondita(value);
				else if  (attrName.equals("colore")) terremoto.setColore(value);
			}

		}  else if (localName.equals("localita")) {
			localita = new MeteoEarthquake.Localita();
			for (int i = 0; i < atts.getLength(); i++) {
				String attrName = atts.getLocalName(i);
				String value = atts.getValue(i);
				if (attrName.equals("nome")) localita.setName(value);
				else if  (attrName.equals("lid")) localita.setLid(Integer.parseInt(value));
				else if  (attrName.equals("pid")) localita.setPid(value);
				else if  (attrName.equals("rid")) localita.setRid(value);
				else if  (attrName.equals("nid")) localita.setNid(value);
			}

		} else if (localName.equals("link")) {			
			// The new Link starts with an empty URL, which characters then extends.
			isintagLink  = true;
			link = new MeteoEarthquake.Link();
		} 
	}
}
