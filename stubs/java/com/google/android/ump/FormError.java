package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform's FormError. The stand-in's consent update and form
 * never fail, so none is ever created.
 */
public final class FormError {

    private FormError() {
    }
}
