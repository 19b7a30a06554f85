package com.pelrilin.zeens.data.model;

import com.pelrilin.zeens.server.items.StoreServerItem;

/**
 * Cette classe sert à créer une row dans une grid quand on la réutilise pour plusieurs usages
 */
public class StoresAdapterDataSourceRow {



    /**
     * Wraps one store so it can sit as a row in a grid reused for several purposes.
     */
    private StoreServerItem storeServerItem;

    //Constructeur
    public StoresAdapterDataSourceRow(StoreServerItem _storeServerItem){
        this.storeServerItem=_storeServerItem;
    }

    public StoreServerItem getStoreServerItem() {
        return storeServerItem;
    }
}
