package com.calterel.android.calterel.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * La classe MeteoNewsHandler è un parser SAX.
 * Crea un oggetto MeteoNews a partire dal tag notizia e ne legge attributi e testo.
 * </p>
 */
public class MeteoNewsHandler extends DefaultHandler
{

	/**
	 * Text is collected only while inside a notizia element.
	 */
	private boolean intag_notizia = false;
	
	private MeteoNews meteoNews;

	/**
	 * The first text chunk replaces any text; later chunks are appended, because SAX may split
	 * text.
	 */
	private boolean isFirstCharsFromNews;

	/**
	 * Called at the start of the document
	 */
	@Override
	public void startDocument() throws SAXException
	{
		
	}

	/**
	 * Called when the end of the document is reached
	 */
	@Override
	public void endDocument() throws SAXException
	{

	}

	/**
	 * Called when an element's opening tag is reached
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("notizia"))
		{
			this.intag_notizia = true;
			this.isFirstCharsFromNews = true;
			this.meteoNews = new MeteoNews();

			for (int i = 0; i < atts.getLength(); i++)
			{
				String attribute = atts.getLocalName(i);
				String value = atts.getValue(i);
				
				if (attribute.equalsIgnoreCase("id"))
				{
					this.meteoNews.setId(value);
				} else if (attribute.equalsIgnoreCase("timestamp"))
				{
					this.meteoNews.setTimestamp(value);
				} else if (attribute.equalsIgnoreCase("infodata"))
				{
					this.meteoNews.setInfodata(value);
				} else if (attribute.equalsIgnoreCase("img"))
				{
					this.meteoNews.setImg(value);
				} else if (attribute.equalsIgnoreCase("url"))
				{
					this.meteoNews.setUrl(value);
				} else if (attribute.equalsIgnoreCase("shareurl"))
				{
					this.meteoNews.setShareUrl(value);
				} 
			}
		}
	}

	/**
	 * Called when an element's ending tag is reached
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("notizia"))
		{
			this.intag_notizia = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text before the first notizia is ignored because meteoNews is still null.
		if(this.meteoNews != null && this.intag_notizia)
		{
			if(this.isFirstCharsFromNews)
			{
				this.meteoNews.setText(new String(ch, start, length));
			}else
			{
				this.meteoNews.addText(new String(ch, start, length));
			}
			this.isFirstCharsFromNews = false;
		}
	}
	
	/**
	 * Returns the last notizia parsed, or null if there was none.
	 */
	public MeteoNews getParsedData()
	{
		return this.meteoNews;
	}
}
