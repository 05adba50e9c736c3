package com.calterel.android.calterel.model;

import android.content.Context;

import com.calterel.android.calterel.R;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * This class represent a single MeteoAlert.
 *
 */
public class MeteoAlert implements Serializable {

    /**
     * Parameter values sent with the alert; "D" and "H" appear as noticeType and "1" as the active
     * state.
     */
    public static final String NOTICE_TYPE_DAY = "D";
    public static final String NOTICE_TYPE_HOUR = "H";
    public static final String STATE_ACTIVE = "1";
    public static final String TEMPERATURE_LESS_THAN = "m";
    public static final String TEMPERATURE_MORE_THAN = "M";
    private static final long serialVersionUID = -5378968597944911087L;
    private String auto;
    private String dateEnd;
    private String dateStart;
    private String id;
    private String location;
    private String locationType;
    private String name;
    private String next;
    private String noticeTime;
    private String noticeType;
    private String state;
    private String type;
    private String z;
    private String t;
    private String q;
    private String v;
    private String m;

    public MeteoAlert() {
    }

    public String getAuto() {
        return auto;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateStart() {
        return dateStart;
    }

    /**
     * Builds the request parameters for this alert, with keys matching the XML attribute names
     * read by MeteoAlertListHandler.
     */
    public TreeMap<String, String> getDictionaryParams(Context context) {

        TreeMap<String, String> params = new TreeMap<String, String>();
        // TreeMap rejects null keys only, so null values such as an unset name are stored as they
        // are.
        params.put("nome", name);
        params.put("luogo", location);
        params.put("tipoluogo", locationType);
        params.put("tipoallerta", type);
        params.put("stato", state);
        params.put("preavviso1", noticeTime);
        params.put("preavviso2", noticeType);
        // id is sent only when set, and the date pair only when both ends are present.
        if (id != null) params.put("id", id);
        if (dateStart != null && dateEnd != null) {
            params.put("data1", dateStart);
            params.put("data2", dateEnd);
        }

        // type must be non-null here or equalsIgnoreCase throws; the extra parameter sent depends
        // on which alert type string it matches, and no extra is sent for other types.
        if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_0)) || type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_1))) {
            params.put("q", q);
        } else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_5))) {
            params.put("t", t);
            params.put("z", z);
        } else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_6))) {
            params.put("v", v);
        } else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_7))) {
            params.put("m", m);
        }
        return params;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return the locationType
     */
    public String getLocationType() {
        return locationType;
    }

    public String getM() {
        return m;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the next
     */
    public String getNext() {
        return next;
    }

    /**
     * @return the noticeTime
     */
    public String getNoticeTime() {
        return noticeTime;
    }

    /**
     * @return the noticeType
     */
    public String getNoticeType() {
        return noticeType;
    }

    public String getQ() {
        return q;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    public String getT() {
        return t;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    public String getV() {
        return v;
    }

    public String getZ() {
        return z;
    }

    /**
     * @param auto the auto to set
     */
    public void setAuto(String auto) {
        this.auto = auto;
    }

    /**
     * @param dateEnd the dateEnd to set
     */
    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    /**
     * @param dateStart the dateStart to set
     */
    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @param locationType the locationType to set
     */
    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setM(String m) {
        this.m = m;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        // Empty text and a lone newline are ignored so the previous name is kept; a null argument
        // throws.
        if (!name.isEmpty() && !name.equals("\n"))
            this.name = name;
    }

    /**
     * @param next the next to set
     */
    public void setNext(String next) {
        this.next = next;
    }

    /**
     * @param noticeTime the noticeTime to set
     */
    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    /**
     * @param noticeType the noticeType to set
     */
    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public void setQ(String q) {
        this.q = q;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    public void setT(String t) {
        this.t = t;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setZ(String z) {
        this.z = z;
    }
}
