/*
 * Maps a resort's facts block from JSON via Gson: the number of days open last year and the
 * projected opening and closing dates. The dates stay raw strings that nothing here parses, and a
 * missing numDaysOpenLastYear key leaves the int at 0. The class is package-private, so only code
 * in this package can name the type.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

class Facts {

	@SerializedName("numDaysOpenLastYear")
	private int numDaysOpenLastYear;
	
	@SerializedName("projectedClosingDate")
	private String projectedClosingDate;
	
	@SerializedName("projectedOpeningDate")
	private String projectedOpeningDate;
	
	public int getNumDaysOpenLastYear() {
		return numDaysOpenLastYear;
	}

	public String getProjectedClosingDate() {
		return projectedClosingDate;
	}

	public String getProjectedOpeningDate() {
		return projectedOpeningDate;
	}

	public void setNumDaysOpenLastYear(int numDaysOpenLastYear) {
		this.numDaysOpenLastYear = numDaysOpenLastYear;
	}

	public void setProjectedClosingDate(String projectedClosingDate) {
		this.projectedClosingDate = projectedClosingDate;
	}

	public void setProjectedOpeningDate(String projectedOpeningDate) {
		this.projectedOpeningDate = projectedOpeningDate;
	}
}
