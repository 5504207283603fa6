/*
 * Replacement for AMap search's SuggestionCity: a city where a search with no result would find
 * the keyword. Android's Geocoder suggests no cities, so PoiResult's list of them stays empty.
 */
package com.amap.api.services.core;

public class SuggestionCity {
}
