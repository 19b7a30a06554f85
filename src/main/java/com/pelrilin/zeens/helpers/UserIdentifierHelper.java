/*
 * Gives each install a random UUID that is kept in its own SharedPreferences file. The shared
 * instance must receive a Context through initWithContext before use; otherwise getSettings logs
 * an error and returns null, and every reader then throws. getUserID prefers the saved user's id
 * and falls back to this UUID.
 */
package com.pelrilin.zeens.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.pelrilin.zeens.services.UserService;

import java.util.UUID;

public class UserIdentifierHelper 
{
	public static final String USER_PREFERENCES_FILE_NAME = "UserIdentifier";
	public static final String USER_PREFERENCES_KEY_UUID  = "UUID";
	
	private static UserIdentifierHelper sharedUserIdentifierHelper;
	
	private SharedPreferences settings;
	
	public SharedPreferences getSettings() 
	{
		if(settings == null)
			Log.e("UserIdentifierHelper","Need to be initialized with a Context");
		
		return settings;
	}

	public void setSettings(SharedPreferences settings) 
	{
		this.settings = settings;
	}

	// Static accessor
	// --------------------------------------------------------------------------------------------------
	public static UserIdentifierHelper getSharedHelper()
	{
		if(sharedUserIdentifierHelper == null)
			sharedUserIdentifierHelper = new UserIdentifierHelper();
			
		return sharedUserIdentifierHelper;
	}
	
	public void initWithContext(Context context)
	{
		setSettings(context.getSharedPreferences(USER_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE));
	}

	// Methods
	// ---------------------------------------------------------------------------------------------------
	public boolean userIsAlreadyIdentified()
	{
		return (getSettings().getString(USER_PREFERENCES_KEY_UUID	, null) != null );
	}
	
	public String getUserIdentifier()
	{
		String userIdentifier = getSettings().getString(USER_PREFERENCES_KEY_UUID	, null); 
		
		// The UUID is created only when none is stored. It is committed synchronously and then
		// read back, so this call and later calls return the same value.
		if (userIdentifier == null)
		{
			String newUUID = UUID.randomUUID().toString();
			
			Editor editor = getSettings().edit();
			editor.putString(USER_PREFERENCES_KEY_UUID, newUUID);
			editor.commit();
			
			userIdentifier = getSettings().getString(USER_PREFERENCES_KEY_UUID	, null);
		}
		
		return userIdentifier;
	}
	
	public String getUserID() {
		String userId;
		// getSavedUser is called twice, once for the check and once for the id.
		if(UserService.getSavedUser() != null) {
			userId = UserService.getSavedUser().getUserId();
		} else {
			userId = getUserIdentifier();
		}
		
		return userId;
		
	}
	
	public boolean resetUserIdentifier()
	{
		// Uses the field directly, so it does not log when the helper is uninitialised. The next
		// getUserIdentifier then creates a new UUID. Returns whether the commit succeeded.
		Editor editor = settings.edit();
		editor.remove(USER_PREFERENCES_KEY_UUID);
		
		return editor.commit();
	}
}
