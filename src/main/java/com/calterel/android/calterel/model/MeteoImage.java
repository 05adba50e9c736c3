package com.calterel.android.calterel.model;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>
 * La classe MeteoImage rappresenta un particolare di meteo imageset.
 * </p>
 */
public class MeteoImage implements Serializable {

	/**
	 * Bumping this value makes previously serialized MeteoImage instances fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 5L;
	/**
	 * Stored as given; the caller's map is shared, not copied.
	 */
	private Map<String, String> attributi;
	private String titolo;

	/**
	 * @return Get attributi
	 */
	public Map<String, String> getAttributi() {
		return attributi;
	}

	/**
	 * @return Get titolo
	 */
	public String getTitolo() {
		return titolo;
	}

	public void setAttributi(Map<String, String> attributi) {
		this.attributi = attributi;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

}
