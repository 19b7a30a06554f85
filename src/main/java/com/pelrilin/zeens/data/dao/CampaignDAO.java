/*
 * Keeps the local campaign table in step with the campaign list from the server and tracks whether
 * each campaign has been seen. createOrUpdateCampaigns runs in one ORMLite batch call. It first
 * deletes stored campaigns whose id is absent from the server list, then copies each server item's
 * fields onto the stored row or onto a new one. New rows start unseen while existing rows keep
 * their seen flag, which updateCampaignSeenFlag changes later by id.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.Campaign;
import com.pelrilin.zeens.server.items.CampaignServerItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CampaignDAO extends BaseDaoImpl<Campaign, String> {

    public CampaignDAO(ConnectionSource connectionSource, Class<Campaign> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns the campaigns written, in server-list order.
     */
    public List<Campaign> createOrUpdateCampaigns(final List<CampaignServerItem> campaignsToSave) {
        List<Campaign> campaignsSaved = new ArrayList<Campaign>();
        try {
            campaignsSaved = this.callBatchTasks(new Callable<List<Campaign>>() {
                @Override
                public List<Campaign> call() throws Exception {
                    List<Campaign> campaignsSaved = new ArrayList<Campaign>();

                    // Storing campaigns which are saved but not present in json.
                    List<Campaign> allSavedCampaigns = queryForAll();
                    ArrayList<Campaign> campaignsToDelete = new ArrayList<Campaign>();
                    for (Campaign campaign : allSavedCampaigns) {
                        // Matching ignores case, so a stored id ABC survives when the server sends
                        // abc.
                        if (!serverItemsContainEntity(campaignsToSave, campaign)) {
                            campaignsToDelete.add(campaign);
                        }
                    }
                    // Deleting those campaigns.
                    delete(campaignsToDelete);

                    // Saving all campaigns into database. Setting alreadySeen flag to false if campaign does not already exists
                    for (CampaignServerItem currentCampaignItem : campaignsToSave) {
                        // An existing row is reused so its alreadySeen value is kept; only the
                        // fields copied below are refreshed.
                        Campaign currentCampaign = queryForId(currentCampaignItem.getId());
                        if (currentCampaign == null) {
                            // If currentCampaign is null, that means it's a new campaign; seen flag should be saved to false.
                            currentCampaign = new Campaign();
                            currentCampaign.setAlreadySeen(false);
                        }
                        if (currentCampaign != null) {
                            currentCampaign.setId(currentCampaignItem.getId());
                            currentCampaign.setTitle(currentCampaignItem.getTitle());
                            currentCampaign.setMessage(currentCampaignItem.getMessage());
                            currentCampaign.setUrl(currentCampaignItem.getUrl());
                            currentCampaign.setStart(currentCampaignItem.getStart());
                            currentCampaign.setEnd(currentCampaignItem.getEnd());
                            currentCampaign.setType(currentCampaignItem.getType());
                            createOrUpdate(currentCampaign);
                            campaignsSaved.add(currentCampaign);
                        }
                    }
                    return campaignsSaved;
                }

            });
        }
        catch (SQLException e) {
            // callBatchTasks reports a failure in the callable as an SQLException, so any failing
            // step ends here and the method returns the initial empty list.
            e.printStackTrace();
        }
        return campaignsSaved;
    }

    /**
     * Scans every item even after a match, and the result is true when at least one server id
     * equals the campaign id ignoring case. An empty item list gives false, so in that case every
     * stored campaign is deleted.
     */
    private static boolean serverItemsContainEntity(List<CampaignServerItem> items, Campaign campaign) {
        boolean contain = false;
        for (CampaignServerItem item : items) {
            if (campaign.getId().equalsIgnoreCase(item.getId())) {
                contain = true;
            }
        }
        return contain;
    }

    /**
     * Returns true only when a row with this id exists and the save completed; a missing id or a
     * failed query or save leaves it false.
     */
    public Boolean updateCampaignSeenFlag(String id, Boolean seen) {
        Boolean updated = false;
        try {
            Campaign campaign = queryForId(id);
            if (campaign != null) {
                campaign.setAlreadySeen(seen);
                createOrUpdate(campaign);
                updated = true;
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return updated;
    }


}
