package com.calterel.android.calterel.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * La classe MeteoNewsCategory rappresenta una categoria di meteo news con il relativo elenco di notizie.
 * </p>
 */
public class MeteoNewsCategory implements Serializable {
	
	private String id;
	private String name;
	private int visible;

	private ArrayList<MeteoNews> newsList;


	/**
	 * newsList stays null when news_array is absent, which makes toJson silently skip news_array.
	 */
	public MeteoNewsCategory(JSONObject json)
	{
		this.id = json.optString("id");
		this.name = json.optString("name");
		// A missing or non-numeric visible gives 0.
		this.visible = json.optInt("visible");
		
		JSONArray jsonArray = json.optJSONArray("news_array");
		if(jsonArray != null)
		{
			this.newsList = new ArrayList<MeteoNews>();
			
			for (int i = 0; i < jsonArray.length(); i++)
			{
				MeteoNews news = new MeteoNews(jsonArray.optJSONObject(i));
				this.newsList.add(news);
			}
		}
	}
	
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("id", this.id);
			json.put("name", this.name);
			json.put("visible", this.visible);
			
			JSONArray jsonArray = new JSONArray();
			// A null newsList throws here; the exception is swallowed and news_array is left out.
			for (MeteoNews newsItem : this.newsList)
			{
				jsonArray.put(newsItem.toJson());
			}
			
			json.put("news_array", jsonArray);

		} catch (Exception e1)
		{
		}
		return json;
	}

	/**
	 * @return Get id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return Get name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Get newsList
	 */
	public ArrayList<MeteoNews> getNewsList() {
		return newsList;
	}

	/**
	 * @return Get visible
	 */
	public int getVisible() {
		return visible;
	}

	/**
	 * @param id set id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param name set name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @param newsList set newsList
	 */
	public void setNewsList(ArrayList<MeteoNews> newsList) {
		this.newsList = newsList;
	}

	/**
	 * @param visible set visible
	 */
	public void setVisible(int visible) {
		this.visible = visible;
	}

	public MeteoNewsCategory() {
		super();
	}

}
