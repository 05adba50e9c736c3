/*
 * Holds one weather news item, filled either field by field by the SAX handlers or from a JSON
 * object. toJson writes id, timestamp, infodata, img, url, shareurl and text under the same keys
 * the JSON constructor reads, so those seven fields survive a round trip. isTop and topFreq are
 * not written.
 */
package com.calterel.android.calterel.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <p>
 * La classe MeteoNews rappresenta un particolare di meteo news.
 * </p>
 */
public class MeteoNews implements Serializable {

	private String id;
	private String timestamp;
	private String infodata;
	private String img;
	private String url;
	private String shareUrl;
	private String text;
	/**
	 * isTop and topFreq are set only through setters; neither constructor reads them.
	 */
	private boolean isTop = false;
	private String topFreq;

	/**
	 * text must be set first, because a null text is concatenated as the literal "null".
	 */
	public void addText(String text)
	{
		this.text = this.text + text;
	}
	
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		// Any exception from put is swallowed, and whatever was added so far is returned.
		try
		{
			json.put("id", this.id);
			json.put("timestamp", this.timestamp);
			json.put("infodata", this.infodata);
			json.put("img", this.img);
			json.put("url", this.url);
			json.put("shareurl", this.shareUrl);
			json.put("text", this.text);
		} catch (Exception e1)
		{
		}
		return json;
	}

	public MeteoNews(JSONObject json)
	{
		// optString yields an empty string for a missing key, so these fields are not null after
		// this constructor.
		this.id = json.optString("id");
		this.timestamp = json.optString("timestamp");
		this.infodata = json.optString("infodata");
		this.img = json.optString("img");
		this.url = json.optString("url");
		this.shareUrl = json.optString("shareurl");
		this.text = json.optString("text");
	}

	/**
	 * @return Get id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @return Get img
	 */
	public String getImg()
	{
		return img;
	}

	/**
	 * @return Get infodata
	 */
	public String getInfodata()
	{
		return infodata;
	}

	/**
	 * @return Get shareUrl
	 */
	public String getShareUrl()
	{
		return shareUrl;
	}
	
	/**
	 * @return Get text
	 */
	public String getText()
	{
		return text;
	}
	/**
	 * @return Get timestamp
	 */
	public String getTimestamp()
	{
		return timestamp;
	}

	/**
	 * @return Get Url
	 */
	public String getUrl()
	{
		return url;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public void setInfodata(String infodata)
	{
		this.infodata = infodata;
	}

	public void setShareUrl(String shareUrl)
	{
		this.shareUrl = shareUrl;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}

	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public MeteoNews() {
		super();
	}

	/**
	 * @return Get topFreq
	 */
	public String getTopFreq() {
		return topFreq;
	}
	
	/**
	 * @param topFreq set topFreq
	 */
	public void setTopFreq(String topFreq) {
		this.topFreq = topFreq;
	}

}
