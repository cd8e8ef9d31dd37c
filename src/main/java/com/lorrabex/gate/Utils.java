package com.lorrabex.gate;

public class Utils {

    /**
     * The key that AdGate hands the ad SDK. Its value is not in the project files; the empty
     * text holds its place.
     */
    public static String team = "";
}
