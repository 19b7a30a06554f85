/*
 * Campaign record for a partner ad: ids, a start and end date, a target url, an active flag and an
 * optional notification message with its redirect url. Objects come from one of two constructors
 * plus setters, or from buildFromJSONObject, which reads every field from a server JSON object and
 * parses both dates with a single pattern taken from the app's string resources.
 */
package com.pelrilin.zeens.data.model;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.helpers.ContextManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Campagne Publicitaire
 */

public class AdsCampaign {

	private String	campaignId;
	private String	partnerId;
	private Date startDate;
	private Date	endDate;
	private String	url;
	private Boolean active;

	//Notification
	private String notifyMessage;
	private String notifyRedirectUrl;

	public AdsCampaign() {

	}

	/**
	 * Fills every field except the two notification fields, which stay null.
	 */
	public AdsCampaign(String _campaignId, String _partnerId, Date _startDate, Date _endDate, String _url, Boolean _active) {
		this.campaignId = _campaignId;
		this.partnerId	= _partnerId;
		this.startDate	= _startDate;
		this.endDate	= _endDate;
		this.url		= _url;
		this.active		= _active;
	}


	/**
	 * init a campaign item from JSON Object
	 */
	public static AdsCampaign buildFromJSONObject(JSONObject json) throws Exception {
		// Eight keys are required (campaignId, partnerId, startDate, endDate, url, active,
		// notify_message, notify_redirect_url); a missing key or a date that does not match the
		// pattern throws, so no partly filled campaign is ever returned.
		AdsCampaign adsCampaign	= new AdsCampaign();

		adsCampaign.campaignId	= json.getString("campaignId");
		adsCampaign.partnerId	= json.getString("partnerId");

		// Needs ContextManager to hold a context before this runs, since the date pattern comes
		// from a string resource.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ContextManager.getInstance().getContext().getString(R.string.global_complet_dateformat));

		adsCampaign.startDate	= simpleDateFormat.parse(json.getString("startDate"));
		adsCampaign.endDate     = simpleDateFormat.parse(json.getString("endDate"));
		adsCampaign.url			= json.getString("url");
		adsCampaign.active		= json.getBoolean("active");

		adsCampaign.notifyMessage	= json.getString("notify_message");
		adsCampaign.notifyRedirectUrl	= json.getString("notify_redirect_url");



		return adsCampaign;
	}

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the boxed value, which is null on an object built by the no-arg constructor until
     * setActive is called.
     */
    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

	public String getNotifyMessage() {
		return notifyMessage;
	}

	public void setNotifyMessage(String notifyMessage) {
		this.notifyMessage = notifyMessage;
	}

	public String getNotifyRedirectUrl() {
		return notifyRedirectUrl;
	}

	public void setNotifyRedirectUrl(String notifyRedirectUrl) {
		this.notifyRedirectUrl = notifyRedirectUrl;
	}
}
