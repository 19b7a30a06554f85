package com.pelrilin.zeens.services;

import com.pelrilin.zeens.data.model.AdsCampaign;
import com.pelrilin.zeens.listeners.blocks.services.GetAdsCampaignBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetAdsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.AdsWebServices;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsService {

    public static void getCurrentCampaign(final GetAdsCampaignBlock listener){
        GetAdsWebServiceBlock getAdsListener = new GetAdsWebServiceBlock() {
            @Override
            public void onSuccess(JSONArray campaigns) {
                // Campaigns are checked in server order; the first valid one wins.
                if(campaigns.length() == 0 && listener != null)
                    listener.onFail(new Exception("Aucune pub ne possède de date valide"));
                for( int i = 0; i < campaigns.length(); i++ ){
                    try {
                        AdsCampaign currentCampaign = AdsCampaign.buildFromJSONObject(((JSONObject) campaigns.get(i)));

                        Date today = new Date();

                        // Both bounds are strict, so a campaign starting or ending exactly now is
                        // rejected.
                        boolean isOk = (currentCampaign.getStartDate().before(today)) && (currentCampaign.getEndDate().after(today)) && (currentCampaign.isActive());

                        if(isOk){
                            if(listener != null)
                                listener.onSuccess(currentCampaign);
                            break; // On sort de la boucle dès la première campagne valide
                        }
                        else{
                            // The "no valid date" failure is sent only when the last entry is
                            // invalid; an empty array is reported before the loop.
                            if((i == campaigns.length() - 1)){
                                if(listener != null)
                                    listener.onFail(new Exception("Aucune pub ne possède de date valide"));
                            }
                        }
                    }
                    catch (Exception e) {
                        // A parse error skips the entry and reports onFail only on the last entry,
                        // so one call ends in a single callback.
                        if(listener != null && i == campaigns.length() - 1)
                            listener.onFail(e);
                    }
                }
            }

            @Override
            public void onFail(Exception exception) {
                if(listener != null)
                    listener.onFail(exception);
            }
        };
        AdsWebServices.getAdsFromWebService(getAdsListener);
    }

}
