/*
 * Holds per-session selections in one lazily created, process-wide instance: the store list, a
 * title id and issue id, an offer and a publication. getInstance is synchronized so racing first
 * calls still create a single instance, but the accessors are not. Values stay 0 or null until a
 * setter runs.
 */
package com.pelrilin.zeens.utils;

import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.server.items.StoreServerItem;

import java.util.List;

public class SessionObject {

    private static SessionObject INSTANCE;

    private List<StoreServerItem> mStores = null;

    private long titleId = 0;
    private long issueid = 0;

    private Offer mOffer = null;
    private Publication mPublication = null;


    public static synchronized SessionObject getInstance(){
        if(INSTANCE==null){
            INSTANCE = new SessionObject();
        }
        return INSTANCE;
    }

    public List<StoreServerItem> getmStores() {
        return mStores;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getmStores.
     */
    public void setmStores(List<StoreServerItem> mStores) {
        this.mStores = mStores;
    }

    public long getTitleId() {
        return titleId;
    }

    public void setTitleId(long titleId) {
        this.titleId = titleId;
    }

    public long  getIssueid() {
        return issueid;
    }

    public void setIssueid(long issueid) {
        this.issueid = issueid;
    }

    public Offer getmOffer() {
        return mOffer;
    }

    public void setmOffer(Offer mOffer) {
        this.mOffer = mOffer;
    }

    public Publication getmPublication() {
        return mPublication;
    }

    public void setmPublication(Publication mPublication) {
        this.mPublication = mPublication;
    }
}
