package com.calterel.android.calterel.model.snow;

/**
 * An image entry of a resort; no field is read, so Gson reads each JSON object into an empty
 * instance.
 */
class ResortImage {
}
