/*
 * Manages the game-quiz campaign offered to the user: it stores campaigns sent by the server,
 * finds the stored one to offer, shows it in a three-button alert and records the choice. Shared
 * flags on TransverseApplication keep the popup from showing twice at once: displayCampaignAlert
 * sets the displayed flag and each button clears it. Choosing yes or no marks the campaign as seen
 * through the campaign DAO so it is not offered again, while later only logs the touch.
 */
package com.pelrilin.zeens.services;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.TransverseApplication;
import com.pelrilin.zeens.data.bean.Campaign;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCampaign;
import com.pelrilin.zeens.helpers.ApplicationHelper;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.server.items.CampaignServerItem;
import com.pelrilin.zeens.services.abstr.BaseService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TransverseCampaignsService extends BaseService {

	/**
	 * Returns the first stored campaign whose type equals TYPE_GAME_QUIZ ignoring case, or null
	 * when none matches; a failed query is logged and treated as an empty table.
	 */
	public static Campaign getCurrentGameQuizToOffer() {

		List<Campaign> campaigns = new ArrayList<Campaign>();

		try {
			campaigns = getCampaignDAO().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		for (Campaign campaign : campaigns) {
			if (campaign.getType().equalsIgnoreCase(CampaignServerItem.TYPE_GAME_QUIZ)) {
				return campaign;
			}
		}
		return null;
	}

	public static void displayPopupCurrentCampaign(Activity activity) {
		
		// The pending-display request is cleared before any check, so it is consumed even when no
		// popup follows.
		TransverseApplication.getInstance().setNeedDisplayCampaign(false);

		Campaign campaign = getCurrentGameQuizToOffer();

		// Offered only when a game quiz exists, has not been seen, and no campaign popup is
		// currently showing.
		if (campaign != null && !campaign.getAlreadySeen() && !TransverseApplication.getInstance().getPopUpCampaignIsAlreadyDisplayed()) {

			//FLURRY
			FlurryCampaign.logDisplayCampaign(campaign.getId(), campaign.getType());

			displayCampaignAlert(activity, campaign);
		}
	}

	protected static void displayCampaignAlert(final Activity activity, final Campaign campaign) {
		
		TransverseApplication.getInstance().setPopUpCampaignIsAlreadyDisplayed(true);

		DisplayHelper.showThreeChoicesAlert(activity, campaign.getTitle(), campaign.getMessage(), activity.getString(R.string.action_yes), activity.getString(R.string.action_no), activity.getString(R.string.action_later), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Each button clears the displayed flag before acting, so a later call can show
				// the popup again.
				TransverseApplication.getInstance().setPopUpCampaignIsAlreadyDisplayed(false);
				doClickCampaignYes(activity, campaign);
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				TransverseApplication.getInstance().setPopUpCampaignIsAlreadyDisplayed(false);
				doClickCampaignNo(campaign);
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				TransverseApplication.getInstance().setPopUpCampaignIsAlreadyDisplayed(false);
				doClickCampaignLater(campaign);
			}
		});

	}

	protected static void doClickCampaignYes(final Activity activity, Campaign campaign) {

		//FLURRY
		FlurryCampaign.logTouchCampaignGameQuizYes(campaign.getId());

		openCampaign(activity, campaign);
	}

	protected static void doClickCampaignNo(final Campaign campaign) {

		//FLURRY
		FlurryCampaign.logTouchCampaignGameQuizNo(campaign.getId());

		doNotOpenCampaign(campaign);
	}

	protected static void doClickCampaignLater(Campaign campaign) {
		//FLURRY
		FlurryCampaign.logTouchCampaignGameQuizLater(campaign.getId());
	}

	/**
	 * Marks the campaign as seen first, then passes its URL to ApplicationHelper.openExternalUrl.
	 */
	public static void openCampaign(Activity activity, Campaign campaign) {
		getCampaignDAO().updateCampaignSeenFlag(campaign.getId(), true);
		ApplicationHelper.openExternalUrl(activity, campaign.getUrl());
	}

	public static void doNotOpenCampaign(Campaign campaign) {
		getCampaignDAO().updateCampaignSeenFlag(campaign.getId(), true);
	}

	/**
	 * Builds one CampaignServerItem per array element; an element that fails with JSONException is
	 * logged and added as null, so the list keeps the array's length.
	 */
	private static List<CampaignServerItem> campaignToTreatFromCampaigns(JSONArray campaignsArray) {

		List<CampaignServerItem> campaignToTreat = new ArrayList<CampaignServerItem>();

		CampaignServerItem translatedCampaign;

		for (int i = 0; i < campaignsArray.length(); i++) {
			translatedCampaign = null;

			try {
				translatedCampaign = new CampaignServerItem(campaignsArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			campaignToTreat.add(translatedCampaign);
		}

		return campaignToTreat;
	}

	public static void treatCampaigns(JSONArray campaignsArray) {
		List<CampaignServerItem> campaignToTreatItems = campaignToTreatFromCampaigns(campaignsArray);

		List<Campaign> campaignSaved = getCampaignDAO().createOrUpdateCampaigns(campaignToTreatItems);

		// Broadcast code 8 goes out only when the DAO reports at least one saved campaign.
		if (campaignSaved.size() > 0) {
			BroadcastHelper.broadcast(8);
		}
	}

}
