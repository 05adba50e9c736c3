package com.calterel.android.calterel.model;

import java.util.List;

/**
 * <p>
 * La classe MeteoNewsHomeList rappresenta un elenco di meteo news per la home.
 * </p>
 */
public class MeteoNewsHomeList {

	
	private List<MeteoNews> meteoNewsList;
	/**
	 * Defaults to false until set explicitly.
	 */
	private boolean isInHeader = false;
	
	public MeteoNewsHomeList(List<MeteoNews> meteoNewsList) {
		super();
		this.meteoNewsList = meteoNewsList;
	}

	/**
	 * @return Get meteoNewsList
	 */
	public List<MeteoNews> getMeteoNewsList() {
		return meteoNewsList;
	}
	
	public boolean isInHeader() {
		return isInHeader;
	}

	public void setInHeader(boolean isInHeader) {
		this.isInHeader = isInHeader;
	}

}
