/*
 * Gives a list of Locality its own concrete class, with no behaviour beyond ArrayList.
 */
package com.calterel.android.calterel.model.webcam;

import java.util.ArrayList;

public class LocalitiesList extends ArrayList<Locality> {
}
