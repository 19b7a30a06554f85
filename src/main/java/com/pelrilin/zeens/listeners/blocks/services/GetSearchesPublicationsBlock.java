/*
 * Abstract service callback whose success maps String keys to Publication lists, one list per
 * search.
 */
package com.pelrilin.zeens.listeners.blocks.services;

import com.pelrilin.zeens.data.bean.Publication;

import java.util.LinkedHashMap;
import java.util.List;

public abstract class GetSearchesPublicationsBlock
{
    public abstract void onFail(Exception exception);

    /**
     * LinkedHashMap keeps key insertion order, so searches iterate in the order they were put into
     * the map.
     */
    public abstract void onSuccess(LinkedHashMap<String, List<Publication>> publicationsBySearch);
}
