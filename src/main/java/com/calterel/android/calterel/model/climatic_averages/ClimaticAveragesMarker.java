/*
 * Final class without members; it cannot be subclassed and carries no state.
 */
package com.calterel.android.calterel.model.climatic_averages;

public final class ClimaticAveragesMarker {
}
