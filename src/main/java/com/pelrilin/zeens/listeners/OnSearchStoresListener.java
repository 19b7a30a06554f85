/*
 * Base store search listener whose onFailedSearch and onFoundStores methods, with a List of
 * StoreServerItem, are inherited by the address, favorite and location variants.
 */
package com.pelrilin.zeens.listeners;

import com.pelrilin.zeens.server.items.StoreServerItem;

import java.util.List;

public interface OnSearchStoresListener
{
    void onFailedSearch();

    void onFoundStores(List<StoreServerItem> stores);
}
