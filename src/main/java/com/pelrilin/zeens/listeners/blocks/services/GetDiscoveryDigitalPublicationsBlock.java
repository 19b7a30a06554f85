/*
 * Abstract service callback whose success delivers two separate Publication lists, one named for
 * stores and one for publications.
 */
package com.pelrilin.zeens.listeners.blocks.services;

import com.pelrilin.zeens.data.bean.Publication;

import java.util.List;

public abstract class GetDiscoveryDigitalPublicationsBlock
{
    public abstract void onFail(Exception exception);

    /**
     * Both lists share the Publication type, so argument order alone tells stores from
     * publications.
     */
    public abstract void onSuccess(List<Publication> discoveryStoresList, List<Publication> discoveryPublicationsList);
}
