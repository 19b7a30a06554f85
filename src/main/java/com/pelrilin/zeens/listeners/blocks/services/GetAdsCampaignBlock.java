/*
 * Abstract service callback that ends a request in either failure with an Exception or success
 * with one AdsCampaign.
 */
package com.pelrilin.zeens.listeners.blocks.services;

import com.pelrilin.zeens.data.model.AdsCampaign;

public abstract class GetAdsCampaignBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(AdsCampaign adsCampaign);
}
