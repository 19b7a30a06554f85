/*
 * Abstract service callback ending in either an Exception or a List of Publication objects.
 */
package com.pelrilin.zeens.listeners.blocks.services;

import com.pelrilin.zeens.data.bean.Publication;

import java.util.List;

public abstract class GetPublicationsBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(List<Publication> publications);
}
