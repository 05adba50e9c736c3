package com.calterel.android.calterel.utils;

import java.util.ArrayList;

/**
 * Static temperature conversions. Results are rounded to one decimal place.
 */
public class TempUtils {

    /**
     * Converte una lista di temperature da Celsius a Fahrenheit.
     *
     * @param celsiusList Lista di temperature in gradi Celsius
     * @return Lista di temperature in gradi Fahrenheit
     */
    public static ArrayList<Float> convertCelsiusToFahrenheitList(ArrayList<Float> celsiusList) {
        // Null entries are skipped, so the output can be shorter than the input and its indexes
        // can shift.
        ArrayList<Float> pFahrenheitList = new ArrayList<>();
        for (Float tempC : celsiusList) {
            // For example, 21.5°C becomes 21.5*9/5+32 = 70.7°F.
            if (tempC != null)
                pFahrenheitList.add(convertCelsiusToFahrenheit(tempC));
        }
        return pFahrenheitList;
    }

    /**
     * Converte una temperatura da Celsius a Fahrenheit.
     *
     * @param celsius Temperatura in gradi Celsius
     * @return Temperatura in gradi Fahrenheit
     */
    public static float convertCelsiusToFahrenheit(float celsius) {
        // Formula: °F = (°C × 9/5) + 32
        float fahrenheit = (celsius * 9.0f / 5.0f) + 32.0f;
        // Arrotonda a 1 decimale
        return Math.round(fahrenheit * 10.0f) / 10.0f;
    }

    /**
     * Converte una temperatura da Fahrenheit a Celsius.
     *
     * @param fahrenheit Temperatura in gradi Fahrenheit
     * @return Temperatura in gradi Celsius
     */
    public static float convertFahrenheitToCelsius(float fahrenheit) {
        // Formula: °C = (°F - 32) × 5/9
        float celsius = (fahrenheit - 32.0f) * 5.0f / 9.0f;
        // Arrotonda a 1 decimale
        return Math.round(celsius * 10.0f) / 10.0f;
    }

}
