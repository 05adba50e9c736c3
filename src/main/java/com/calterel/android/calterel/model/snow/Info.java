/*
 * Holds the full description of one resort as Gson reads it from JSON: id, names, a detail flag,
 * and nested blocks for facts, lifts, terrain, snow park, ski map link, services, location and
 * contact, plus images, contact details and a map of descriptions. Gson fills each nested object
 * from its own JSON object. Any block whose key is absent stays null, so callers must check before
 * reading through it.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Info {

	@SerializedName("id")
	private int id;
	
	/**
	 * The JSON key is isEnabledDetail while the field and accessors say detail enabled. The
	 * annotation, not the field name, fixes the key, so renaming the field is harmless, but
	 * changing the annotation string stops the field being filled.
	 */
	@SerializedName("isEnabledDetail")
	private boolean isDetailEnabled;
	
	@SerializedName("resortName")
	private String resortName;
	
	@SerializedName("resortShortName")
	private String resortShortName;
	
	/**
	 * getFacts is public but returns the package-private Facts, so code outside this package
	 * cannot name its type.
	 */
	@SerializedName("facts")
	private Facts facts;
	
	@SerializedName("lifts")
	private Lifts lifts;
	
	@SerializedName("terrain")
	private Terrain terrain;
	
	@SerializedName("snowPark")
	private SnowPark snowPark;
	
	/**
	 * Here too the key casing, skimapLink, differs from the field name skiMapLink.
	 */
	@SerializedName("skimapLink")
	private ResortSkiMapLink skiMapLink;
	
	@SerializedName("services")
	private Services services;
	
	@SerializedName("location")
	private Location location;
	
	@SerializedName("resortContact")
	private ResortContact resortContact;
	
	private List<ResortImage> images;
	
	private ResortContactDetails contactDetails;
	
	private Map<String, String> descriptions;

	public ResortContactDetails getContactDetails() {
		return contactDetails;
	}

	public Map<String, String> getDescriptions() {
		return descriptions;
	}

	public Facts getFacts() {
		return facts;
	}

	public int getId() {
		return id;
	}

	public List<ResortImage> getImages() {
		return images;
	}

	public Lifts getLifts() {
		return lifts;
	}

	public Location getLocation() {
		return location;
	}

	public ResortContact getResortContact() {
		return resortContact;
	}

	public String getResortName() {
		return resortName;
	}

	public String getResortShortName() {
		return resortShortName;
	}

	public Services getServices() {
		return services;
	}

	public ResortSkiMapLink getSkiMapLink() {
		return skiMapLink;
	}

	public SnowPark getSnowPark() {
		return snowPark;
	}

	public Terrain getTerrain() {
		return terrain;
	}

	public boolean isDetailEnabled() {
		return isDetailEnabled;
	}

	public void setContactDetails(ResortContactDetails contactDetails) {
		this.contactDetails = contactDetails;
	}

	public void setDescriptions(Map<String, String> descriptions) {
		this.descriptions = descriptions;
	}

	public void setDetailEnabled(boolean isDetailEnabled) {
		this.isDetailEnabled = isDetailEnabled;
	}

	public void setFacts(Facts facts) {
		this.facts = facts;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImages(List<ResortImage> images) {
		this.images = images;
	}

	public void setLifts(Lifts lifts) {
		this.lifts = lifts;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setResortContact(ResortContact resortContact) {
		this.resortContact = resortContact;
	}

	public void setResortName(String resortName) {
		this.resortName = resortName;
	}

	public void setResortShortName(String resortShortName) {
		this.resortShortName = resortShortName;
	}

	public void setServices(Services services) {
		this.services = services;
	}

	public void setSkiMapLink(ResortSkiMapLink skiMapLink) {
		this.skiMapLink = skiMapLink;
	}

	public void setSnowPark(SnowPark snowPark) {
		this.snowPark = snowPark;
	}

	public void setTerrain(Terrain terrain) {
		this.terrain = terrain;
	}
}
