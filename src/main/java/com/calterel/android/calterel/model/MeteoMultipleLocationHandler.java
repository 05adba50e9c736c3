/*
 * Turns a weather XML feed into Meteo objects as SAX walks it. startElement dispatches on each
 * element's local name, copying attributes into string maps and reshaping some values
 * (temperatures, flags, dates). characters fills in the text of descrizione, lastUpdate and symbol
 * or flag elements, and endElement clears the text flags and files the finished pieces. Each
 * localita opens a fresh Meteo that stays current for the elements after it and is appended to
 * meteoArrayList when it closes. The caselli, giornaliero, webcam, reports and forecast lists span
 * the whole document; they are attached, with tratti and descrizioni, only to the last current
 * Meteo in endDocument.
 */
package com.calterel.android.calterel.model;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * La classe MeteoMultipleLocationHandler è un parser SAX.
 * Crea per ogni località un nuovo oggetto Meteo e lo memorizza nell'arraylist meteoArrayList
 * </p>
 */
@SuppressLint("DefaultLocale")
public class MeteoMultipleLocationHandler extends DefaultHandler
{

	/**
	 * Text-capture flags. characters checks intag_descrizione, then intag_lastupdate, then
	 * intag_simbolo, so only the first flag that is set receives the text.
	 */
	private boolean intag_descrizione;
	private ArrayList<Meteo> meteoArrayList;
	/**
	 * The current Meteo. Each per-location map is attached to whichever object this holds when its
	 * element starts.
	 */
	private Meteo meteo;
	private HashMap<String, String> situazione;
	private HashMap<String, String> vento;
	private HashMap<String, String> mare;
	private HashMap<String, String> acqua;
	private HashMap<String, String> neve;
	private HashMap<String, String> effemeridi;
	private HashMap<String, String> localita;
	private HashMap<String, Object> adv;
	private HashMap<String, Object> advTargeting;
	private boolean intag_lastupdate;
	private boolean intag_simbolo;
	private boolean intag_advtargeting;
	private Descrizioni descrizione;
	/**
	 * Shared text buffer. It is replaced with an empty one whenever a descrizione, lastUpdate,
	 * simbolo or flag element starts, so chunks from different elements never mix.
	 */
	private StringBuilder testo;

	/**
	 * Recreated at each localita, so tratto elements must come after a localita.
	 */
	private List<Map<String, String>> tratti;
	private List<Map<String, String>> caselli;
	private List<Map<String, String>> webcam;
	private List<Map<String, String>> reports;
	private List<Map<String, String>> giornaliero;

	/**
	 * giorni is created by giornaliere and filled by giorno; previsioniday collects the riga rows
	 * of the current previsione.
	 */
	private List<Map<String, String>> giorni, previsioniday;
	/**
	 * One row list per previsione element, in document order.
	 */
	private ArrayList<List<Map<String, String>>> previsioni;
	private ArrayList<Descrizioni> descrizioni;

	/**
	 * Called at the start of the document
	 */
	@Override
	public void startDocument() throws SAXException
	{
		//initialize our ArrayList
		meteoArrayList = new ArrayList<Meteo>();
		// tratti, giorni and descrizioni are not created here; they exist only once localita,
		// giornaliere and testi have been seen.
		previsioni = new ArrayList<List<Map<String, String>>>();
		caselli = new ArrayList<Map<String, String>>();
		giornaliero = new ArrayList<Map<String, String>>();
		previsioniday = new ArrayList<Map<String, String>>();
		webcam = new ArrayList<Map<String, String>>();
		reports = new ArrayList<Map<String, String>>();

	}

	/**
	 * Called when the end of the document is reached
	 */
	@Override
	public void endDocument() throws SAXException
	{
		// Throws NullPointerException if the document had neither an calteRel nor a localita
		// element, since meteo stays null.
		meteo.setForecast(previsioni);
		meteo.setCaselli(caselli);
		meteo.setGiornaliero(giornaliero);
		meteo.setWebcam(webcam);
		meteo.setReports(reports);
		// tratti is the list begun at the latest localita, and descrizioni stays null if no testi
		// element appeared.
		meteo.setTratto(tratti);
		meteo.setDescrizioniSimboli(descrizioni);
	}

	/**
	 * Called when an element's opening tag is reached
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{

		//If the root element, init our object
		if (localName.equals("calteRel"))
		{
			// The root Meteo stays current until the first localita replaces it. It is never added
			// to meteoArrayList, so data attached before any localita does not reach
			// getParsedData.
			meteo = new Meteo();
		}
		
		//Leggo tutti i comuni nel file
		if (localName.equals("localita"))
		{
			// Each location gets a new Meteo and a new tratti list; the Meteo is appended to
			// meteoArrayList when this element ends.
			meteo = new Meteo();
			localita = new HashMap<String, String>();
			tratti = new ArrayList<Map<String, String>>();

			//We loop through the attributes and fill our hashmap
			for (int i = 0; i < atts.getLength(); i++)
			{
				localita.put(atts.getLocalName(i), atts.getValue(i));
			}

			//Attach the location data to our object
			meteo.setLocalita(localita);

		}
		
		//Leggo tutti i caselli nel file
		if (localName.equals("casello"))
		{
			Map<String, String> hashCasello = new HashMap<String, String>();

			for (int i = 0; i < atts.getLength(); i++)
			{
				hashCasello.put(atts.getLocalName(i), atts.getValue(i));
			}
			// caselli, like webcam and reports, collects entries from every location into one
			// document-wide list.
			caselli.add(hashCasello);

		}

		if (localName.equals("giornaliero"))
		{
			Map<String, String> hashGiorno = new HashMap<String, String>();

			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempname = atts.getLocalName(i);
				String temp = atts.getValue(i);

				// An incoming numero attribute is dropped because numero is derived only from
				// data, so a day without a data attribute has no numero key.
				if (!tempname.equals("numero"))
				{
					if (tempname.equals("data"))
					{
						// A date in dd/MM/yyyy form is parsed and printed as abbreviated weekday
						// plus day of month in the default locale, then passed through upperFirst.
						// An unparseable date gives numero "-".
						SimpleDateFormat sdf15 = new SimpleDateFormat("dd/MM/yyyy");
						try
						{
							Date date = sdf15.parse(temp);
							sdf15.applyPattern("EEE d");
							String tempi = sdf15.format(date);
							hashGiorno.put("numero", upperFirst(tempi));
						} catch (ParseException e1)
						{
							hashGiorno.put("numero", "-");
						}
					}
					hashGiorno.put(tempname, temp);
				}
			}

			giornaliero.add(hashGiorno);
		}

		
		//Istanzio tutte le informazioni meteo (lastupdate,mare,vento..ecc..)
		if (localName.equals("situazione"))
		{
			situazione = new HashMap<String, String>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempnome = atts.getLocalName(i);
				String temp = atts.getValue(i);

				if (tempnome.equals("simbolo"))
				{

				}

				if (tempnome.equals("flag"))
				{
					// For example "Sun" becomes "flag_sun"; the lowercasing uses the default
					// locale.
					temp = "flag_" + temp.toLowerCase();
				}

				if (tempnome.equals("temperatura"))
				{
					String tempi = temp;
					// Strips the unit, turns a decimal comma into a point and appends a degree
					// sign: "12,5°C" becomes "12.5°" and "18°C" becomes "18°".
					temp = tempi.replaceAll("\\°C", "");
					if (temp.contains(","))
					{
						temp = temp.replaceAll(",", ".") + "°";
					} else
					{
						temp = temp + "°";
					}
				}

				if (tempnome.equals("temperaturaF"))
				{
					String tempi = temp;
					// The same reshaping for Fahrenheit: "54,5°F" becomes "54.5°".
					temp = tempi.replaceAll("\\°F", "");
					if (temp.contains(","))
					{
						temp = temp.replaceAll(",", ".") + "°";
					} else
					{
						temp = temp + "°";
					}
				}
								
				situazione.put(atts.getLocalName(i), temp);
			}
			// Attaches to whichever Meteo is current; with no preceding localita or calteRel this
			// throws NullPointerException.
			meteo.setSituazione(situazione);
		} else if (localName.equals("effemeridi"))
		{
			effemeridi = new HashMap<String, String>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempnome = atts.getLocalName(i);
				String temp = atts.getValue(i);
				effemeridi.put(tempnome, temp);
			}
			meteo.setEffemeridi(effemeridi);
		} else if (localName.equals("descrizione"))
		{

			// Only starts the capture: characters writes the growing text into meteo, and
			// endElement turns the capture off.
			intag_descrizione = true;
			testo = new StringBuilder();

		} else if (localName.equals("lastUpdate"))
		{
			intag_lastupdate = true;
			// lastUpdate is captured the same way as descrizione, ending in meteo.setLastUpdate.
			testo = new StringBuilder();
		} else if (localName.equals("vento"))
		{
			// vento, mare, acqua, neve and effemeridi each copy their attributes verbatim into a
			// new map attached to the current Meteo. A repeated element replaces the earlier map.
			vento = new HashMap<String, String>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempnome = atts.getLocalName(i);
				String temp = atts.getValue(i);
				vento.put(tempnome, temp);
			}
			meteo.setVento(vento);
		} else if (localName.equals("mare"))
		{
			mare = new HashMap<String, String>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempnome = atts.getLocalName(i);
				String temp = atts.getValue(i);
				mare.put(tempnome, temp);
			}
			meteo.setMare(mare);
		} else if (localName.equals("acqua"))
		{
			acqua = new HashMap<String, String>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempnome = atts.getLocalName(i);
				String temp = atts.getValue(i);
				acqua.put(tempnome, temp);
			}
			meteo.setAcqua(acqua);
		} else if (localName.equals("neve"))
		{
			neve = new HashMap<String, String>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempnome = atts.getLocalName(i);
				String temp = atts.getValue(i);
				neve.put(tempnome, temp);
			}
			meteo.setNeve(neve);
		} else if (localName.equals("tratto"))
		{
			Map<String, String> hashTratto = new HashMap<String, String>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempnome = atts.getLocalName(i);
				String temp = atts.getValue(i);
				hashTratto.put(tempnome, temp);
			}
			// Needs a preceding localita, since tratti is null until one starts.
			tratti.add(hashTratto);
		}
		
		
		if (localName.equals("giornaliere"))
		{
			// Each giornaliere starts a fresh list, which is handed to meteo when the element
			// ends.
			giorni = new ArrayList<Map<String, String>>();
		} else if (localName.equals("giorno"))
		{
			Map<String, String> hashGiorno = new HashMap<String, String>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempname = atts.getLocalName(i);
				String temp = atts.getValue(i);
				if (!tempname.equals("numero"))
				{

					if (tempname.equals("data"))
					{
						SimpleDateFormat sdf15 = new SimpleDateFormat("dd/MM/yyyy");
						try
						{
							Date date = sdf15.parse(temp);
							// Unlike giornaliero, giorno uses the full weekday name and also
							// reshapes flag values.
							sdf15.applyPattern("EEEE d");
							String tempi = sdf15.format(date);
							hashGiorno.put("numero", upperFirst(tempi));
						} catch (ParseException e1)
						{
							hashGiorno.put("numero", "-");
						}
					}

					if (tempname.equals("flag"))
					{
						temp = "flag_" + temp.toLowerCase();
					}

					hashGiorno.put(tempname, temp);
				}
			}
			giorni.add(hashGiorno);
		}

		
		
		//Se localName è il tag che contiene la tabella previsioni istanzia l'arraylist previsioniDay
		if (localName.equals("previsione"))
		{
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempname = atts.getLocalName(i);
				if (tempname.equals("day"))
				{
					// Only a previsione that carries a day attribute starts a new row list.
					// Otherwise rows keep going into the current list, and that same list is added
					// again when this element ends.
					previsioniday = new ArrayList<Map<String, String>>();
				}
			}

		} else if (localName.equals("riga"))
		{

			Map<String, String> hashRiga = new HashMap<String, String>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempname = atts.getLocalName(i);
				String temp = atts.getValue(i);
				
				if (tempname.equals("wind") || tempname.equals("windKM"))
				{
					// Wind units are stripped, so "15km/h" becomes "15". "nodi" is then removed
					// from every attribute, so "10nodi" becomes "10".
					temp = temp.replaceAll("km/h", "");
				}
				
				String temp2 = temp.replaceAll("nodi", "");
			
				if (tempname.equals("flag"))
				{
					temp2 = "flag_" + temp2.toLowerCase();
				}

				if (tempname.equals("temperatura"))
				{
					String tempi = temp2;
					temp2 = tempi.replaceAll("\\°C", "");
					if (temp2.contains(","))
					{
						temp2 = temp2.replaceAll(",", ".") + "°";
					} else
					{
						temp2 = temp2 + "°";
					}
				}

				if (tempname.equals("temperaturaF"))
				{
					String tempi = temp2;
					temp2 = tempi.replaceAll("\\°F", "");
					if (temp2.contains(","))
					{
						temp2 = temp2.replaceAll(",", ".") + "°";
					} else
					{
						temp2 = temp2 + "°";
					}
				}

				hashRiga.put(tempname, temp2);

			}
			// riga rows land in whichever previsioniday list is current; before any previsione
			// with a day attribute, that is the list created in startDocument.
			previsioniday.add(hashRiga);
		}

		
		
		if (localName.equals("webcam"))
		{
			Map<String, String> hashWebcam = new HashMap<String, String>();

			for (int i = 0; i < atts.getLength(); i++)
			{
				hashWebcam.put(atts.getLocalName(i), atts.getValue(i));
			}
			webcam.add(hashWebcam);

		}
		
		if (localName.equals("segnalazione"))
		{
			Map<String, String> hashReports = new HashMap<String, String>();

			for (int i = 0; i < atts.getLength(); i++)
			{
				hashReports.put(atts.getLocalName(i), atts.getValue(i));
			}
			reports.add(hashReports);

		}
		
		
		// Testi
		if (localName.equals("testi"))
		{
			// simbolo and flag elements need a preceding testi, since descrizioni is added to when
			// they end.
			descrizioni = new ArrayList<Descrizioni>();
		} else if (localName.equals("simbolo") || localName.equals("flag"))
		{
			// Only the id attribute is kept; the description text arrives through characters.
			descrizione = new Descrizioni();
			intag_simbolo = true;
			testo = new StringBuilder();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String tempnome = atts.getLocalName(i);
				String temp = atts.getValue(i);
				if (tempnome.equals("id"))
				{
					descrizione.setId(temp);
				}
			}
		}

		// Pubblicità
		if (localName.equals("adv"))
		{
			adv = new HashMap<String, Object>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				// Advertising attributes are stored as plain strings in an Object-valued map.
				adv.put(atts.getLocalName(i), atts.getValue(i));
			}
			meteo.setAdv(adv);
		} else if (localName.equals("targeting"))
		{
			advTargeting = new HashMap<String, Object>();
			// param elements count only between the start and end of targeting.
			intag_advtargeting = true;

		} else if (intag_advtargeting&&  localName.equals("param") )
		{
		
			String key = null;
			String value = null;
			for (int i = 0; i < atts.getLength(); i++)
			{
				if(atts.getLocalName(i).equals("nome"))
				{
					key = atts.getValue(i);
				}else if(atts.getLocalName(i).equals("valore"))
				{
					value = atts.getValue(i);
				}
			}
			
			// A param missing nome or valore is skipped, and a repeated nome overwrites the
			// earlier value.
			if(key != null && value != null)
			advTargeting.put(key, value);
		}

	}

	/**
	 * Called when an element's ending tag is reached
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		//If it is a location element (fine nodo) then add to the ArrayList meteoArrayList
		if (localName.equals("localita"))
		{
			// Every finished location is added. Because the next localita creates a new Meteo, the
			// entries are distinct objects.
			meteoArrayList.add(meteo);
		}else if ((localName.equals("giornaliere")))
		{
			meteo.setDaily(giorni);
		}else if (localName.equals("descrizione"))
		{
			intag_descrizione = false;
		}
		if (localName.equals("lastUpdate"))
		{
			intag_lastupdate = false;
		}
		if (localName.equals("previsione"))
		{
			previsioni.add(previsioniday);
		}
		
		// testi
		if (localName.equals("simbolo") || localName.equals("flag"))
		{
			intag_simbolo = false;
			descrizioni.add(descrizione);
		}
		if (localName.equals("targeting"))
		{
			intag_advtargeting = false;
			// advTargeting is attached to whichever Meteo is current when targeting closes.
			meteo.setAdvTargeting(advTargeting);
		}

	}

	/**
	 * Returns null before any parse, since the list is created in startDocument. It holds only the
	 * Meteo objects opened by localita.
	 */
	public ArrayList<Meteo> getParsedData()
	{
		return this.meteoArrayList;
	}

	/**
	 * Capitalizes the first character and lowercases the rest in the default locale, so "LUN 3"
	 * becomes "Lun 3". An empty string is returned as is.
	 */
	public static String upperFirst(String input)
	{
		if (input.length() > 0)
			return Character.toUpperCase(input.charAt(0)) + input.substring(1).toLowerCase();
		return input;
	}

	/**
	 * SAX may deliver text in several chunks; each chunk here is appended to the text collected so
	 * far for the current element.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		
		// Each chunk is appended and the whole text so far is set again, so the target holds the
		// complete text once the element closes.
		if (this.intag_descrizione)
		{
			String descrizione = testo.append(ch, start, length).toString();
			this.meteo.setDescrizione(descrizione);
		}else if (this.intag_lastupdate)
		{
			String lastupdate = testo.append(ch, start, length).toString();
			this.meteo.setLastUpdate(lastupdate);
		}else if (this.intag_simbolo)
		{
			String descrizioneSimbolo = testo.append(ch, start, length).toString();
			this.descrizione.setDescrizione(descrizioneSimbolo);
		}
	}
}
