/*
 * Abstract catalog navigation callback carrying a public hasPublications flag and two onSuccess
 * overloads for parsed or raw results.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import com.pelrilin.zeens.data.bean.CatalogItem;

import java.util.List;

import org.json.JSONArray;

public abstract class GetCatalogNavigationWebServiceBlock
{
    /**
     * Public and mutable, so the flag can change after construction; it defaults to false.
     */
    public boolean hasPublications = false;

    public GetCatalogNavigationWebServiceBlock()
    {
        // Repeats the field initializer's false value.
        this.hasPublications = false;
    }

    /**
     * Lets a caller choose the flag at construction, for example true.
     */
    public GetCatalogNavigationWebServiceBlock(boolean hasPublications)
    {
        this.hasPublications = hasPublications;
    }

    public abstract void onFail(Exception exception);

    /**
     * Subclasses must implement both overloads; a call with a literal null argument is ambiguous
     * and does not compile without a cast.
     */
    public abstract void onSuccess(List<CatalogItem> catalogItemsList);

    public abstract void onSuccess(JSONArray catalogItemsArray);
}
