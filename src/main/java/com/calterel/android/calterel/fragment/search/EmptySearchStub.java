/*
 * Empty final class in the search package; it declares no fields or methods.
 */
package com.calterel.android.calterel.fragment.search;

public final class EmptySearchStub {
	
}
