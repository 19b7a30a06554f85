/*
 * Builds analytics event names and parameter maps and routes session and event calls for the app.
 * init only forwards to startSession. parameters() tags an event with the per-install user
 * identifier from UserIdentifierHelper. logEvent writes the parameter map to the Android warning
 * log under the tag "FlurryHelper".
 */
package com.pelrilin.zeens.helpers;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper 
{
 
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	
	private static final boolean FLURRY_LOG_ENABLED = true;
	
	// Statistics
	protected static final String FLURRY_EVENT_TOUCH 			 = "Toucher";	
	protected static final String FLURRY_EVENT_DISPLAY           = "Affichage";
	protected static final String FLURRY_EVENT_REFRESH           = "Rafraîchissement";
	protected static final String FLURRY_EVENT_VALIDATION        = "Validation";
	
	//------------------------------------------------------------------------------------------------------
	//-----------------------------------------INITIALIZATION-----------------------------------------------  
	//------------------------------------------------------------------------------------------------------
	public static void init(Context aContext)
	{
		startSession(aContext);
	}
	
	/**
	 * Reading the identifier creates and saves a UUID on first use. UserIdentifierHelper must
	 * already have had initWithContext called, or its settings are null and this call throws.
	 */
	protected static HashMap<String, String> parameters()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		String userId = UserIdentifierHelper.getSharedHelper().getUserIdentifier();
		parameters.put("UUID", userId);
		return parameters;
	}
	
	/**
	 * Joins the non-empty parts with "|". A separator is added only when something is already in
	 * the builder, so null or empty parts leave no stray pipes: ("Home", null, "", "Button") gives
	 * "Home|Button", and all-empty input gives "".
	 */
	protected static String eventName(String window, String chapitre, String section, String element)
	{
		StringBuilder eventName = new StringBuilder();
		
		if (window != null && window.length() >0)
			eventName.append(window);
		
		if (chapitre != null && chapitre.length() >0)
			eventName.append(eventName.length() > 0 ? "|" : "").append(chapitre);
		
		if (section != null && section.length() >0)
			eventName.append(eventName.length() > 0 ? "|" : "").append(section);
		
		if (element != null && element.length() >0)
			eventName.append(eventName.length() > 0 ? "|" : "").append(element);

		return eventName.toString();
	}
	
	public static void startSession(Context context)
	{
	}
	
	public static void endSession(Context context)
	{
	}

	protected static void logEvent(String aEvent, Map<String, String> parameters)
	{
		Log.w("FlurryHelper", "parameters [" + parameters + "]");
	}
}
