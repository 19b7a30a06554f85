/*
 * Distance search listener reporting failure without details, or success with stores mapped to
 * Double values.
 */
package com.pelrilin.zeens.listeners;

import com.pelrilin.zeens.data.bean.Publication;

import java.util.LinkedHashMap;

public interface OnSearchDistanceStoresListener
{
    void onFailedSearch();

    /**
     * A LinkedHashMap keeps insertion order, so iterating the stores visits them in the order the
     * producer added them.
     */
    void onFoundStores(LinkedHashMap<Publication, Double> stores);
}
