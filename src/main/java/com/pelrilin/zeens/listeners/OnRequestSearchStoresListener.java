/*
 * Listener for store search requests, either by an address String or by the current geolocation.
 */
package com.pelrilin.zeens.listeners;

public interface OnRequestSearchStoresListener
{
    void onRequestSearchForAddress(String address);

    void onRequestSearchForCurrentGeolocation();
}
