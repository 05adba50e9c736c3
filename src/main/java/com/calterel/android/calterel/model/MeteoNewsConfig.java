package com.calterel.android.calterel.model;

import java.io.Serializable;

/**
 * <p>
 * La classe MeteoNewsConfig contiene la configurazione delle meteo news (giorno e frequenza).
 * </p>
 */
public class MeteoNewsConfig implements Serializable {

	private String day;
	private String freq;

	/**
	 * @return Get day
	 */
	public String getDay()
	{
		return day;
	}
	
	/**
	 * @return Get freq
	 */
	public String getFreq()
	{
		return freq;
	}
	

	public void setDay(String day)
	{
		this.day = day;
	}

	public void setFreq(String freq)
	{
		this.freq = freq;
	}

}
