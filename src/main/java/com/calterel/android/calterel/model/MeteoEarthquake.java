/*
 * Holds one parsed earthquake feed: an update text, a timestamp and a list of Terremoto entries,
 * each carrying a Link and a Localita. MeteoEarthquakeHandler builds it through the no-argument
 * constructors, the setters and addTerremoto as SAX events arrive, and MeteoData.getEarthquakes
 * returns an object of this type. Coordinates, magnitude and depth stay as the strings read from
 * the feed attributes; only ids and timestamps are numeric.
 */
package com.calterel.android.calterel.model;

import java.util.ArrayList;

public class MeteoEarthquake {

	/**
	 * Update text from the aggiornamento attribute of the terremoti element; empty until set.
	 */
	private String aggiornamento;	
	/**
	 * Feed-level ts attribute; 0 means none was read.
	 */
	private long timestamp;	
	private ArrayList <Terremoto>terremoti;

	/**
	 * Starts with an empty, non-null list so addTerremoto records entries right away.
	 */
	public MeteoEarthquake() {
		this.aggiornamento = "";
		this.timestamp = 0;	
		this.terremoti = new ArrayList<Terremoto>();
	}

	/**
	 * Drops the entry when the list is null, which happens after setTerremoti(null) or the full
	 * constructor with a null list.
	 */
	public void addTerremoto(Terremoto eq) {
		if (this.terremoti != null) {
			this.terremoti.add(eq);
		}
	}

	public String getAggiornamento() {
		return aggiornamento;
	}

	/**
	 * Returns the field itself, so changes the caller makes to the list are seen by this object.
	 */
	public ArrayList<Terremoto> getTerremoti() {
		return terremoti;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setAggiornamento(String aggiornamento) {
		this.aggiornamento = aggiornamento;
	}	

	public void setTerremoti(ArrayList<Terremoto> terremoti) {
		this.terremoti = terremoti;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Uses the given list as is, so passing null makes addTerremoto a no-op.
	 */
	public MeteoEarthquake(String aggiornamento, long timestamp, ArrayList<Terremoto> terremoti) {
		super();
		this.aggiornamento = aggiornamento;
		this.timestamp = timestamp;
		this.terremoti = terremoti;
	}

	/**
	 * Holds the URL text collected from a link element; it starts empty so text chunks can be
	 * appended to it.
	 */
	public static class Link {
	
		private String url;

		public Link() {
			this.url = "";			
		}
		
		public String getUrl() {
			return url;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
				
		public Link(String url) {
			super();
			this.url = url;
		}
		
	}
	
	/**
	 * Place attached to an earthquake; lid is stored as an int, while pid, rid and nid are kept as
	 * strings.
	 */
	public static class Localita {
		
		private String name;
		private int lid;
		private String pid;
		private String rid;
		private String nid;
		
		public Localita() {
			this.name="";
			this.lid=0;
			this.pid="";
			this.rid="";
			this.nid="";
		}
		
		public int getLid() {
			return lid;
		}
		
		public String getName() {
			return name;
		}
		
		public String getNid() {
			return nid;
		}
		
		public String getPid() {
			return pid;
		}
		
		public String getRid() {
			return rid;
		}
		
		public void setLid(int lid) {
			this.lid = lid;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public void setNid(String nid) {
			this.nid = nid;
		}
		
		public void setPid(String pid) {
			this.pid = pid;
		}
		
		public void setRid(String rid) {
			this.rid = rid;
		}
		
		
		public Localita(String name, int lid, String pid, String rid, String nid) {
			super();
			this.name = name;
			this.lid = lid;
			this.pid = pid;
			this.rid = rid;
			this.nid = nid;
		}
			
	}
	
	/**
	 * One earthquake entry; link and localita hold the parsed child elements, and selected starts
	 * false and is not set by the handler.
	 */
	public static class Terremoto {
		
		private int id;	
		private long timestamp;
		private String data; 
		private String ora; 
		private String lat; 
		private String lon;
		private String magnitudo;	
		private String profondita;
		private String colore;
		private Link link; 
		private Localita localita; 
		private boolean selected;
		
		
		/**
		 * Pre-creates an empty Link and Localita so the getters return non-null objects before any
		 * children are parsed.
		 */
		public Terremoto() {
			this.id=0;
			this.timestamp = 0;
			this.data="";
			this.ora="";
			this.lat="";
			this.lon="";
			this.magnitudo="";
			this.profondita="";
			this.colore="";
			this.link = new Link();
			this.localita = new Localita();
			this.selected = false;
		}
			
		public String getColore() {
			return colore;
		}
		
		public String getData() {
			return data;
		}
		
		public int getId() {
			return id;
		}
		
		public String getLat() {
			return lat;
		}
			
		public Link getLink() {
			return link;
		}
		
		public Localita getLocalita() {
			return localita;
		}
		
		public String getLon() {
			return lon;
		}
		
		public String getMagnitudo() {
			return magnitudo;
		}
		
		public String getOra() {
			return ora;
		}
		
		public String getProfondita() {
			return profondita;
		}
		
		public long getTimestamp() {
			return timestamp;
		}
		
		public boolean isSelected() {
			return selected;
		}
		
		public void setColore(String colore) {
			this.colore = colore;
		}
		
		public void setData(String data) {
			this.data = data;
		}
		
		public void setId(int id) {
			this.id = id;
		}
		
		public void setLat(String lat) {
			this.lat = lat;
		}
			
		public void setLink(Link link) {
			this.link = link;
		}
		
		
		public void setLocalita(Localita localita) {
			this.localita = localita;
		}
		
		public void setLon(String lon) {
			this.lon = lon;
		}
		
		public void setMagnitudo(String magnitudo) {
			this.magnitudo = magnitudo;
		}
		
		public void setOra(String ora) {
			this.ora = ora;
		}
		
		public void setProfondita(String profondita) {
			this.profondita = profondita;
		}
		
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		
		/**
		 * Unlike the no-argument constructor, leaves link and localita null until their setters
		 * are called.
		 */
		public Terremoto(int id, long timestamp, String data, String ora, String lat, String lon, String magnitudo, String profondita, String colore, boolean selected) {
			super();
			this.id = id;
			this.timestamp = timestamp;
			this.data = data;
			this.ora = ora;
			this.lat = lat;
			this.lon = lon;
			this.magnitudo = magnitudo;
			this.profondita = profondita;
			this.colore = colore;
			this.selected = selected;
		}
	
	}
	
}
