/*
 * Bundles a resort's link groups as Gson reads them: cams, lift tickets, news, profile, season
 * passes, ski report, trail map, travel and weather, each a nested object under its own key. A
 * group missing from the JSON stays null, so check each getter's result for null before using it.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

public class Links {

	@SerializedName("cams")
	private Cams cams;
	
	/**
	 * The keys lifttickets, seasonpasses, skireport and trailmap are all lowercase, and the field
	 * and accessor names keep that casing, as in getLifttickets and getSeasonpasses.
	 */
	@SerializedName("lifttickets")
	private LiftTickets lifttickets;
	
	@SerializedName("news")
	private News news;
	
	@SerializedName("profile")
	private Profile profile;
	
	@SerializedName("seasonpasses")
	private SeasonPasses seasonpasses;
	
	@SerializedName("skireport")
	private Skireport skireport;
	
	@SerializedName("trailmap")
	private TrailMap trailmap;
	
	@SerializedName("travel")
	private Travel travel;
	
	@SerializedName("weather")
	private Weather weather;

	public Cams getCams() {
		return cams;
	}

	public LiftTickets getLifttickets() {
		return lifttickets;
	}

	public News getNews() {
		return news;
	}

	public Profile getProfile() {
		return profile;
	}

	public SeasonPasses getSeasonpasses() {
		return seasonpasses;
	}

	public Skireport getSkireport() {
		return skireport;
	}

	public TrailMap getTrailmap() {
		return trailmap;
	}

	public Travel getTravel() {
		return travel;
	}

	public Weather getWeather() {
		return weather;
	}

	public void setCams(Cams cams) {
		this.cams = cams;
	}

	public void setLifttickets(LiftTickets lifttickets) {
		this.lifttickets = lifttickets;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public void setSeasonpasses(SeasonPasses seasonpasses) {
		this.seasonpasses = seasonpasses;
	}

	public void setSkireport(Skireport skireport) {
		this.skireport = skireport;
	}

	public void setTrailmap(TrailMap trailmap) {
		this.trailmap = trailmap;
	}

	public void setTravel(Travel travel) {
		this.travel = travel;
	}

	public void setWeather(Weather weather) {
		this.weather = weather;
	}
}
