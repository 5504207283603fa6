/*
 * Replacement for AMap search's GeocodeResult: the answer to a search from an address to points.
 * The app asks for none, so none is ever made.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
