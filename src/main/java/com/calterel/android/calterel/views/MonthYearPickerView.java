/*
 * Combines a month NumberPicker and a year NumberPicker from an inflated layout: months are
 * indices 0 to 11 labelled with the default locale's month names, and the year starts at the
 * current year.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class MonthYearPickerView extends LinearLayout {
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;
    private final String [] months;

    public MonthYearPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_month_year_picker, this, true);

        monthPicker = findViewById(R.id.monthPicker);
        yearPicker = findViewById(R.id.yearPicker);

        // Month names from the default locale; the picker value is used directly as the index into
        // this array in getSelectedMonthName.
        months = new DateFormatSymbols().getMonths();

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(months);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(3000);
        yearPicker.setValue(year);
    }

    /**
     * Zero-based, so January is 0, the same numbering as Calendar.MONTH.
     */
    public int getSelectedMonth() {

        return monthPicker.getValue();
    }

    public String getSelectedMonthName(){

        return months[monthPicker.getValue()];
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }

    /**
     * Expects a zero-based month, matching getSelectedMonth.
     */
    public void setDate(int month, int year){
        monthPicker.setValue(month);
        yearPicker.setValue(year);
    }
}
