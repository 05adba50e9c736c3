/*
 * Describes one forecast provider by internal name, display name, description, link and icon
 * resource id, and carries that provider's forecasts. The descriptive fields are fixed at
 * construction. The forecast list starts null and is filled later through setForecastList, so
 * readers must allow for null before then.
 */
package com.calterel.android.calterel.model.compare;

import com.calterel.android.calterel.model.weather.Forecast;

import java.io.Serializable;
import java.util.List;

public class ForecastSource implements Serializable {
    private List<Forecast> forecastList;
    private String name;
    private String displayName;
    private String description;
    private String link;
    /**
     * Android resource id for the provider icon, stored as a plain int.
     */
    private int iconResource;

    public ForecastSource(String name, String displayName, String description, String link, int iconResource) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.link = link;
        this.iconResource = iconResource;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<Forecast> getForecastList() {
        return forecastList;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public void setForecastList(List<Forecast> forecastList) {
        this.forecastList = forecastList;
    }
}
