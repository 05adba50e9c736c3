package com.calterel.android.calterel.model.snow;

/**
 * Link section of Links; no field is read, so Gson reads the JSON object into an empty instance.
 */
class LiftTickets {
}
