/*
 * Builds a list of news categories from an XML feed as SAX walks it. Each categoria start creates
 * a category with an empty news list. Each notizia start builds a MeteoNews from its attributes,
 * characters collects its text, and its end appends it to the current category. A category enters
 * meteoNewsCategoryList only when its element closes, after which the current category is cleared,
 * so every notizia must sit inside a categoria.
 */
package com.calterel.android.calterel.model;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * La classe MeteoNewsListHandler è un parser SAX.
 * Crea per ogni categoria un oggetto MeteoNewsCategory con le relative notizie e lo memorizza nell'arraylist meteoNewsCategoryList
 * </p>
 */
public class MeteoNewsListHandler extends DefaultHandler
{

	private boolean intag_notizia = false;
	
	private MeteoNews meteoNews;
	private MeteoNewsCategory meteoNewsCategory;

	private ArrayList<MeteoNewsCategory> meteoNewsCategoryList;
	/**
	 * The first text chunk of a notizia replaces the text through setText and later chunks are
	 * appended, so the text never starts with "null".
	 */
	private boolean isFirstCharsFromNews;

	/**
	 * Called at the start of the document
	 */
	@Override
	public void startDocument() throws SAXException
	{
		//initialize our ArrayList
		meteoNewsCategoryList = new ArrayList<MeteoNewsCategory>();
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
		if(localName.equals("categoria"))
		{
			this.meteoNewsCategory = new MeteoNewsCategory();
			this.meteoNewsCategory.setNewsList(new ArrayList<MeteoNews>());
			
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempnome = atts.getLocalName(i);
				String temp = atts.getValue(i);
				
				// Attribute names match case-insensitively, and unknown ones are ignored.
				if (tempnome.equalsIgnoreCase("id"))
				{
					this.meteoNewsCategory.setId(temp);
				} else if (tempnome.equalsIgnoreCase("nome"))
				{
					this.meteoNewsCategory.setName(temp);
				} else if (tempnome.equalsIgnoreCase("visibile"))
				{
					try
					{
						int visible = Integer.parseInt(temp);
						this.meteoNewsCategory.setVisible(visible);
					} catch (Exception e)
					{
						// A non-numeric visibile value such as "si" yields 0.
						this.meteoNewsCategory.setVisible(0);
					}

				}
			}
		}
			
		else if (localName.equals("notizia"))
		{
			this.intag_notizia = true;
			this.isFirstCharsFromNews = true;
			// A fresh MeteoNews is created for each notizia, so the list entries are distinct
			// objects.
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
		if (localName.equals("categoria"))
		{
			this.meteoNewsCategoryList.add(this.meteoNewsCategory);
			// After this, a notizia outside any categoria throws NullPointerException when it
			// ends.
			this.meteoNewsCategory = null;
		}else if (localName.equals("notizia"))
		{
			this.intag_notizia = false;
			
			this.meteoNewsCategory.getNewsList().add(this.meteoNews);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Only text inside a notizia is kept; whitespace between notizia elements is skipped
		// because intag_notizia is false there.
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
	
	public ArrayList<MeteoNewsCategory> getParsedData()
	{
		// This is null until startDocument has run.
		return this.meteoNewsCategoryList;
	}
}
