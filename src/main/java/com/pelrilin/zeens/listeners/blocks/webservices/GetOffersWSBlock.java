/*
 * Abstract web service callback delivering already parsed Offer objects, unlike
 * GetOffersWebServiceBlock, which passes a raw JSONArray.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import com.pelrilin.zeens.data.bean.Offer;

import java.util.List;

public abstract class GetOffersWSBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(List<Offer> offerList);
}
