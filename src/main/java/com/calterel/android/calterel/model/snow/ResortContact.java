/*
 * Holds the contact details of one resort, read from JSON through Gson: each field is filled from
 * the key named in its annotation, and a key missing from the input leaves that field null. Plain
 * getters and setters expose the values unchanged.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

/**
 * Package-private, so only types in this package can use it directly.
 */
class ResortContact {

    @SerializedName("lodgingPhone")
    private String lodgingPhone;

    @SerializedName("mobileWebsite")
    private String mobileWebsite;

    /**
     * The Java name matches its JSON key exactly. If the field is renamed, the annotation must
     * keep the key as it is.
     */
    @SerializedName("phone800")
    private String phone800;

    @SerializedName("skierEmail")
    private String skierEmail;

    @SerializedName("website")
    private String website;

    public String getLodgingPhone() {
        return lodgingPhone;
    }

    public String getMobileWebsite() {
        return mobileWebsite;
    }

    public String getPhone800() {
        return phone800;
    }

    public String getSkierEmail() {
        return skierEmail;
    }

    public String getWebsite() {
        return website;
    }

    public void setLodgingPhone(String lodgingPhone) {
        this.lodgingPhone = lodgingPhone;
    }

    public void setMobileWebsite(String mobileWebsite) {
        this.mobileWebsite = mobileWebsite;
    }

    public void setPhone800(String phone800) {
        this.phone800 = phone800;
    }

    public void setSkierEmail(String skierEmail) {
        this.skierEmail = skierEmail;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
