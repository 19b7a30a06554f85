/*
 * Fetches the catalog navigation and hands it to every caller waiting for it. Callers go through
 * getCatalogNavigation to a lazily created singleton whose blocks list collects their listeners
 * before a request is started. On success, the "items" array is saved through CatalogService. Each
 * queued block then receives either the resulting CatalogItem list or the raw JSON array,
 * depending on its hasPublications flag. Any failure is sent to every queued block instead, and
 * both paths empty the list afterwards.
 */
package com.pelrilin.zeens.server.webservices;

import android.util.Log;

import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.listeners.blocks.webservices.GetCatalogNavigationWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.abstr.WebServices;
import com.pelrilin.zeens.services.CatalogService;
import com.pelrilin.zeens.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogNavigationWebServices extends WebServices
{
    /**
     * Declared before the endpoint constant, so it exists when that constant is initialized.
     */
    static AppConfig app = new AppConfig();
    /**
     * The query parameters are fixed here: titles are included and take is 7.
     */
    public static final String ENDPOINT_CATALOG_NAVIGATION = app.getENDPOINT_SERVER_V1() + "catalog/publications/navigation?includeTitles=true&take=7";

    /**
     * Holds listeners waiting for a response. Because it belongs to the singleton, it is shared
     * across all calls.
     */
    private ArrayList<GetCatalogNavigationWebServiceBlock> blocks = new ArrayList<GetCatalogNavigationWebServiceBlock>();

    private static CatalogNavigationWebServices catalogNavigationWS;

    /**
     * Created on the first call and reused for as long as the class stays loaded.
     */
    private static CatalogNavigationWebServices getInstance()
    {
        if(catalogNavigationWS == null)
        {
            catalogNavigationWS = new CatalogNavigationWebServices();
        }

        return catalogNavigationWS;
    }

    private void callGetCatalogNavigation(GetCatalogNavigationWebServiceBlock listenerBlock){


        // if listener has been called before, we only add him, and the listener will be called
        //when the request will be finished
        if(listenerBlock != null)
            this.blocks.add(listenerBlock);

        if(!getWebServiceTask().isInProgress()){
            getWebServiceTask().executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_NAVIGATION);
        }

    }

    /**
     * Each call builds a new task with a new block. That block routes results back to treatSuccess
     * and treatFail on this instance.
     */
    private WebServiceTask getWebServiceTask(){



        WebServiceBlock block = new WebServiceBlock()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                Log.i(this.getClass().getSimpleName(), "GET CATALOG NAVIGATION SUCCESS");

                treatSuccess(result);
            }

            @Override
            public void onFail(Exception e)
            {
                Log.i(this.getClass().getSimpleName(), "GET CATALOG NAVIGATION FAILED");
                treatFail(e);

            }
        };

        return new WebServiceTask(block);
    }

    protected void treatFail(Exception e)
    {

        // when an error occurs (request, missing "items" or saving them), we do not want multiple calls to catch the error

        for (GetCatalogNavigationWebServiceBlock localBlock : blocks)
        {
            localBlock.onFail(e);
        }

        // Clearing after the loop means each queued block gets the error exactly once, and a later
        // caller does not receive this stale failure.
        blocks.removeAll(blocks);
    }

    protected void treatSuccess(JSONObject result)
    {
        JSONArray catalogJson = null;
        try
        {
            // getJSONArray throws when "items" is missing or is not an array.
            catalogJson = result.getJSONArray("items");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // treatFail has already notified and cleared the blocks, and catalogJson stays null,
            // so the branch below is skipped.
            treatFail(e);
        }

        if (catalogJson != null)
        {
            try
            {
                // The catalog is stored before any callback runs, so listeners see saved data. If
                // saving throws, the outer catch sends onFail to every block.
                List<CatalogItem> catalogItems = CatalogService.createOrUpdateCatalogFromServerItems(catalogJson);
                for (GetCatalogNavigationWebServiceBlock localBlock : blocks)
                {

                    // Each callback is isolated. One throwing listener neither stops the others
                    // nor reaches the outer catch, which would send onFail to blocks that were
                    // already served.
                    try
                    {
                        if(localBlock.hasPublications)
                            localBlock.onSuccess(catalogItems);
                        else
                            localBlock.onSuccess(catalogJson);
                    }
                    catch (Exception callbackError)
                    {
                        callbackError.printStackTrace();
                    }

                }

                blocks.removeAll(blocks);
            }
            catch (Exception e)
            {
                // The blocks still hold every listener at this point, so all of them receive the
                // error and are then cleared.
                treatFail(e);
            }
        }


    }

    /**
     * The public entry point. Every caller shares the singleton, and therefore its queue of
     * listeners.
     */
    public static void getCatalogNavigation(GetCatalogNavigationWebServiceBlock callBack){

        // getting the Instance of object in charge to execute the request
        getInstance().callGetCatalogNavigation(callBack);

    }
}
