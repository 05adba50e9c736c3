/*
 * Wraps a single name string, set by the constructor and publicly reassignable.
 */
package com.calterel.android.calterel.model;

public class Loader {

    public String name;

    public Loader(String item) {
        this.name = item;
    }
}
