/*
 * Abstract web service callback whose success maps each Publication to a Double in a
 * LinkedHashMap.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import com.pelrilin.zeens.data.bean.Publication;

import java.util.LinkedHashMap;

public abstract class GetDistanceStoresWebServiceBlock
{
    public abstract void onFail(Exception exception);

    /**
     * Insertion order of the map is kept when iterating storesMap.
     */
    public abstract void onSuccess(LinkedHashMap<Publication, Double> storesMap);
}
