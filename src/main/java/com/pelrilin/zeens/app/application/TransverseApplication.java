/*
 * Holds process-wide navigation state: a lifecycle value from ApplicationState and two campaign
 * flags, all reached through one shared instance. Reads and writes go straight to the fields, with
 * no checks or transitions enforced.
 */
package com.pelrilin.zeens.app.application;

public class TransverseApplication {
	
	public static enum ApplicationState {
	    ApplicationStateUndefined,
	    ApplicationStateLaunched,
	    ApplicationStateReady,
	    ApplicationStateDisplayWelcome,
	    ApplicationStateDisplayUserPreferences
	};
	
	/**
	 * Starts as ApplicationStateUndefined until a caller sets it; nothing here limits which state
	 * may follow which.
	 */
	private ApplicationState applicationState = ApplicationState.ApplicationStateUndefined;
	
	private Boolean needDisplayCampaign = false;
	private Boolean popUpCampaignIsAlreadyDisplayed = false;
	
	/**
	 * The JVM initialises this nested class, and so builds the instance, only on the first
	 * getInstance call, and class initialisation runs once.
	 */
	private static class TransverseApplicationHolder
    {
        private static final TransverseApplication instance = new TransverseApplication();
    }
 	
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private TransverseApplication(){}

    public static TransverseApplication getInstance()
    {
        return TransverseApplicationHolder.instance;
    }

	public ApplicationState getApplicationState() {
		return applicationState;
	}

	public void setApplicationState(ApplicationState applicationState) {
		this.applicationState = applicationState;
	}

	public Boolean getNeedDisplayCampaign() {
		return needDisplayCampaign;
	}

	public void setNeedDisplayCampaign(Boolean needDisplayCampaign) {
		this.needDisplayCampaign = needDisplayCampaign;
	}

	public Boolean getPopUpCampaignIsAlreadyDisplayed() {
		return popUpCampaignIsAlreadyDisplayed;
	}

	public void setPopUpCampaignIsAlreadyDisplayed(Boolean popUpCampaignIsAlreadyDisplayed) {
		this.popUpCampaignIsAlreadyDisplayed = popUpCampaignIsAlreadyDisplayed;
	}
}
