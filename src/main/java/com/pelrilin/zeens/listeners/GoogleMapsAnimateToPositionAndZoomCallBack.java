/*
 * Callback that receives a latitude, a longitude and a float zoom level for a single map movement
 * request.
 */
package com.pelrilin.zeens.listeners;

public interface GoogleMapsAnimateToPositionAndZoomCallBack
{
	void animateToPositionAndZoom(double latitude, double longitude, float zoom);
}
