/*
 * Declares an empty final class holding no state or methods.
 */
package com.calterel.android.calterel.fragment;

public final class UnusedFragmentStubB {
}
