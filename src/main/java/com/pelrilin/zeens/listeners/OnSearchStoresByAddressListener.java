/*
 * Extends OnSearchStoresListener with address-specific callbacks for a geocoding failure and for
 * recording the input in history.
 */
package com.pelrilin.zeens.listeners;

public interface OnSearchStoresByAddressListener extends OnSearchStoresListener
{
    void onFailedGeocoding(Exception exception);

    void onRecordedInputInHistory();
}
