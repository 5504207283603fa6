/*
 * Stand-in for AMap's LocationProviderProxy: the name of AMap's network provider, which
 * LocationManagerProxy hands on to Android's network provider.
 */
package com.amap.api.location;

public class LocationProviderProxy {

	public static final String AMapNetwork = "lbs";
}
