package com.evnono.flowers.util;

public class Constants {
    /**
     * Mutable static: any assignment changes it for every later reader.
     */
    public static String API_KEY = "Android"; //Enter your secret api key here
}
