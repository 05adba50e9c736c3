/*
 * Records which kinds of facility or setting a resort has, as six flags read by Gson from the JSON
 * keys named in the annotations. A primitive boolean cannot be null, so a key missing from the
 * input reads as false. A missing key and an explicit false therefore cannot be told apart.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

class Services {
    /**
     * This key and "indoorResort" lack the "has" prefix that the other four keys use. Keep the
     * annotations as they are, whatever the Java names become.
     */
    @SerializedName("glacierResort")
    private boolean glacierResort;

    @SerializedName("hasNordic")
    private boolean hasNordic;

    @SerializedName("hasSkiing")
    private boolean hasSkiing;

    @SerializedName("hasSnowPark")
    private boolean hasSnowPark;

    @SerializedName("hasSummer")
    private boolean hasSummer;

    @SerializedName("indoorResort")
    private boolean indoorResort;

    public boolean isGlacierResort() {
        return glacierResort;
    }

    /**
     * The "isHas" getter names follow from the field names under the usual boolean-getter pattern.
     */
    public boolean isHasNordic() {
        return hasNordic;
    }

    public boolean isHasSkiing() {
        return hasSkiing;
    }

    public boolean isHasSnowPark() {
        return hasSnowPark;
    }

    public boolean isHasSummer() {
        return hasSummer;
    }

    public boolean isIndoorResort() {
        return indoorResort;
    }

    public void setGlacierResort(boolean glacierResort) {
        this.glacierResort = glacierResort;
    }

    public void setHasNordic(boolean hasNordic) {
        this.hasNordic = hasNordic;
    }

    public void setHasSkiing(boolean hasSkiing) {
        this.hasSkiing = hasSkiing;
    }

    public void setHasSnowPark(boolean hasSnowPark) {
        this.hasSnowPark = hasSnowPark;
    }

    public void setHasSummer(boolean hasSummer) {
        this.hasSummer = hasSummer;
    }

    public void setIndoorResort(boolean indoorResort) {
        this.indoorResort = indoorResort;
    }
}
