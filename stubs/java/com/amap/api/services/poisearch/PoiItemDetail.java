/*
 * Replacement for AMap search's PoiItemDetail: the details of one place. The app asks for none
 * (onPoiItemDetailSearched is never called), so none is ever made.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
