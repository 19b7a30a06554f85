package com.pelrilin.zeens.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesHelper {
	
	private static final String APP_SHARED_PREFS = "DefaultGlobalSettingsPreferences";
	
	private static SharedPreferencesHelper sharedPreferencesHelper;
	 
	private SharedPreferences sharedPreferences;
	private Editor sharedPreferencesEditor;
	private Context context;
	
	// Constructor
	@SuppressLint("CommitPrefEdits")
	private SharedPreferencesHelper(Context aContext)
	{
		this.context             = aContext;
		this.sharedPreferences   = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		this.sharedPreferencesEditor = sharedPreferences.edit();
	}
	
	/**
	 * Need to be called for init SharedPreferencesHelper
	 * @param context
	 */
	public static void init(Context context)
	{
		// Only the first Context is kept. Later calls are ignored, and getInstance() returns null
		// until init has run.
		if(sharedPreferencesHelper == null)
			sharedPreferencesHelper = new SharedPreferencesHelper(context);		
	}

	/**
	 * 
	 * @return sharedHelper
	 */
	public static SharedPreferencesHelper getInstance()
	{
		return sharedPreferencesHelper;
	}

    // INT
    // ---------------------------------------------------------------------------------------------
	/**
	 * 
	 * @param aKey
	 * @return int data preferences
	 * @throws RuntimeException
	 */
	public int getInt(String aKey) throws RuntimeException
	{
		int value = 0;
		
		// When the key was never saved, the default comes from the string resource with the same
		// name and is parsed as an int. A missing resource or non-numeric text throws.
		if (sharedPreferences.contains(aKey)) {
			value = sharedPreferences.getInt(aKey, value);
		} else {
			int defaultValueId = context.getResources().getIdentifier("string/"+aKey, null, context.getPackageName());
			String defaultValue = context.getResources().getString(defaultValueId);
			
			value = Integer.parseInt(defaultValue);
			
			value = sharedPreferences.getInt(aKey,value);
		}
		
		return value;
	}

	public void saveInt(String aKey, int aValue)
	{
		sharedPreferencesEditor.putInt(aKey, aValue);
		sharedPreferencesEditor.commit();
	}
	
	public void saveInt(int aResource, int aValue)
	{
		String aKey = context.getResources().getResourceEntryName(aResource);
		saveInt(aKey, aValue);
	}

	/**
	 * 
	 * @param aResource
	 * @return int value
	 */
	public int getValueForKey(int aResource)
	{
		// Uses the resource entry name (not its text) as the key, so the saved key and the default
		// resource share a name, as in saveInt(int, int).
		String aKey = context.getResources().getResourceEntryName(aResource);
		return getInt(aKey);
	}
    
 // LONG
    // ---------------------------------------------------------------------------------------------
    /**
     * 
     * @param aKey
     * @return long data preferences
     * @throws RuntimeException
     */
    public long getLong(String aKey) throws RuntimeException
    {
        // A missing key reads as 0, with no resource default.
        long value = 0;
        
        value = sharedPreferences.getLong(aKey, value);
        
        return value;
    }

    public void saveLong(String aKey, long aValue)
    {
        sharedPreferencesEditor.putLong(aKey, aValue);
        sharedPreferencesEditor.commit();
    }
    
    // STRING
    // ---------------------------------------------------------------------------------------------
    /**
     * 
     * @param aKey
     * @return String data preferences
     * @throws RuntimeException
     */
    public String getString(String aKey) throws RuntimeException
    {
        String defaultStringValue = "";
        // A missing key reads as an empty string.
        return sharedPreferences.getString(aKey, defaultStringValue);
    }

    public void saveString(String aKey, String aValue)
    {
        sharedPreferencesEditor.putString(aKey, aValue);
        sharedPreferencesEditor.commit();
    }
    
    public void saveLong(int aResource, long aValue)
    {
        String aKey = context.getResources().getResourceEntryName(aResource);
        saveLong(aKey, aValue);
    }
    
    /**
     * 
     * @param aResource
     * @return long value
     */
    public long getLongValueForKey(int aResource)
    {
        // Keyed by the resource entry name, as in saveLong(int, long).
        String aKey = context.getResources().getResourceEntryName(aResource);
        return getLong(aKey);
    }
}
