/*
 * Declares a package-private type with no fields or methods, so it holds no data.
 */
package com.calterel.android.calterel.model.snow;

class ResortReportedWeather {
}
