/*
 * Abstract service callback whose success delivers three Publication lists: general, promoted and
 * suggested discovery publications.
 */
package com.pelrilin.zeens.listeners.blocks.services;

import com.pelrilin.zeens.data.bean.Publication;

import java.util.List;

public abstract class GetDiscoveryPromotedSuggestedPublicationsBlock
{
    public abstract void onFail(Exception exception);

    /**
     * All three parameters share one type, so swapping arguments compiles silently; keep the order
     * general, promoted, suggested.
     */
    public abstract void onSuccess(List<Publication> discoveryPublicationsList, List<Publication> discoveryPromotedPublicationsList, List<Publication> discoverySuggestedPublicationsList);
}
