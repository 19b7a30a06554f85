/*
 * Marker subtype of OnSearchStoresListener that adds no methods, so it has only the inherited
 * failure and found-stores callbacks.
 */
package com.pelrilin.zeens.listeners;

public interface OnSearchStoresByFavoriteListener extends OnSearchStoresListener
{
}
