/*
 * Extends OnSearchStoresListener with one extra callback for a failed geolocation, separate from
 * the inherited search failure.
 */
package com.pelrilin.zeens.listeners;

public interface OnSearchStoresByLocationListener extends OnSearchStoresListener
{
    void onFailedGeolocation();
}
