/*
 * An absolute record that also carries the month index read from the JSON key "month".
 */
package com.calterel.android.calterel.model.climatic_averages;

import com.google.gson.annotations.SerializedName;

public class AbsoluteRecordForMonth extends AbsoluteRecord{
    @SerializedName("month")
    int monthIndex;
}
