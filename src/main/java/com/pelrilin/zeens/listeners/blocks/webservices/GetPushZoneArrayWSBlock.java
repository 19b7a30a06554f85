/*
 * Abstract web service callback delivering parsed PushZone objects as a List, or an Exception on
 * failure.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import com.pelrilin.zeens.data.bean.PushZone;

import java.util.List;

public abstract class GetPushZoneArrayWSBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(List<PushZone> pushZoneList);
}
