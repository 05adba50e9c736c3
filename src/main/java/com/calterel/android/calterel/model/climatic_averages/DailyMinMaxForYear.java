/*
 * Wraps the list read from the JSON key "records"; each entry is one DailyMinMaxForYearRecord,
 * returned as stored.
 */
package com.calterel.android.calterel.model.climatic_averages;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DailyMinMaxForYear {
    @SerializedName("records")
    private ArrayList<DailyMinMaxForYearRecord> records;

    public ArrayList<DailyMinMaxForYearRecord> getRecords() {
        return records;
    }
}
