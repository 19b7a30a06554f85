/*
 * Abstract service callback ending in either an Exception or a List of Offer objects.
 */
package com.pelrilin.zeens.listeners.blocks.services;

import com.pelrilin.zeens.data.bean.Offer;

import java.util.List;

public abstract class GetOffersBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(List<Offer> offerList);
}
