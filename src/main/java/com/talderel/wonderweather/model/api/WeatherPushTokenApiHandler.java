/*
 * Adds nothing to WeatherBaseApiHandler; it gives the upload call a distinct handler type.
 */
package com.talderel.wonderweather.model.api;

public class WeatherPushTokenApiHandler extends WeatherBaseApiHandler {
    
}
