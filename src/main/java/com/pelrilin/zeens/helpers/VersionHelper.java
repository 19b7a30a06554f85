/*
 * Compares dotted numeric version strings and classifies the running app's version, taken from
 * AppInformationHelper, against a minimum and a latest version. Both versions are padded with zero
 * parts to the same length and then compared part by part as integers. Any part that is not an
 * integer, including an empty one, makes Integer.parseInt throw NumberFormatException.
 * Inconsistent inputs produce VersionUpdateError and a log warning.
 */
package com.pelrilin.zeens.helpers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * VersionHelper
 * Helpers in order to compare differents versions
 */
public class VersionHelper
{
	/**
	 * VersionUpdateError is returned when the minimum is above the latest version, or when the
	 * current version is above the latest version.
	 */
	public enum VersionUpdate{
		VersionUpdateNo,
		VersionUpdateAvailable,
		VersionUpdateRequired,
		VersionUpdateError
	}
	
	private final static int VERSION_COMPARISON_RESULT_EQUAL       = 0;
	private final static int VERSION_COMPARISON_RESULT_MORE_RECENT = 1;
	private final static int VERSION_COMPARISON_RESULT_OLDER       = -1;
	
	private final static String DIGIT_SEPARATOR = ".";
	
	
	// Private methods
	// ---------------------------------------------------------------------------------------------------------------------------
	private static int numberMaxOfDigit(List <String> aVersionsList)
	{
		int numberMaxOfDigit = 0;
		
		for (String version : aVersionsList) 
		{
			// Pattern.quote is needed because split takes a regular expression, where an unquoted
			// "." would match any character.
			String []versionParts = version.split(Pattern.quote(DIGIT_SEPARATOR));
			
			if (versionParts.length > numberMaxOfDigit)
			{
				numberMaxOfDigit= versionParts.length;
			}
		}
		
		return numberMaxOfDigit;
	}
	
	private static String filledVersion(String aVersion,int aNumberMaxOfDigit)
	{
		String []versionParts = aVersion.split(Pattern.quote(DIGIT_SEPARATOR));
		
		ArrayList <String> newVersionParts = new ArrayList<String>();
		
		for (int i = 0 ; i<versionParts.length;i++)
		{
			newVersionParts.add(versionParts[i]);
		}
		
		// Example: "2" with a maximum of 3 parts becomes "2.0.0", so "2" and "2.0.0" compare as
		// equal.
		while (newVersionParts.size() < aNumberMaxOfDigit)
		{
			newVersionParts.add("0");
		}
		
		
		StringBuilder filledVersion = new StringBuilder(); 
		for (int i = 0; i<newVersionParts.size();i++)
		{
			String versionPart = newVersionParts.get(i);
			filledVersion.append(versionPart);
			
			if (i<newVersionParts.size()-1) 
			{
				filledVersion.append(DIGIT_SEPARATOR);
			}
		}
		
		
		
		return filledVersion.toString(); 
	}
	
		
	/**
	 * Returns 1 when the first version is newer, -1 when it is older, and 0 when they are equal.
	 * Example: "1.2" against "1.10" pads to two parts each; at the second part 10 > 2, so the
	 * result is -1. Numeric comparison makes 1.10 newer than 1.2.
	 */
	private static int compareVersion(String aFirstVersion,String aSecondVersion)
	{
		int versionComparison = VERSION_COMPARISON_RESULT_EQUAL;
		
		ArrayList <String> versions = new ArrayList<String>();
		versions.add(aFirstVersion);
		versions.add(aSecondVersion);
		
		int numberMaxOfDigit = numberMaxOfDigit(versions);
		
		
		String filledFirstVersion  = filledVersion(aFirstVersion, numberMaxOfDigit);
		String filledSecondVersion = filledVersion(aSecondVersion, numberMaxOfDigit);
	
		
		String []firstVersionParts  = filledFirstVersion.split(Pattern.quote(DIGIT_SEPARATOR));
		String []secondVersionParts = filledSecondVersion.split(Pattern.quote(DIGIT_SEPARATOR));
		
		// After padding, both arrays have the same length, so indexing the first array by the
		// second array's length stays in range. The first part that differs decides the result.
		for ( int i =0; i < secondVersionParts.length ; i++)
		{
			int firstNumberOfDigit = Integer.parseInt(firstVersionParts[i]);
			int secondNumberOfDigit = Integer.parseInt(secondVersionParts[i]);
			
			if (secondNumberOfDigit < firstNumberOfDigit)
			{
				versionComparison = VERSION_COMPARISON_RESULT_MORE_RECENT;
				break;
			}
			else if (secondNumberOfDigit > firstNumberOfDigit )  
			{
				versionComparison = VERSION_COMPARISON_RESULT_OLDER;
				break;
			}
		}
		
		
		return versionComparison;
	}
	
	/**
	 * 
	 * @param aMinVersion
	 * @param aLastVersion
	 * @return version update
	 */
	public static VersionUpdate checkCurrentVersionWithMinVersion(String aMinVersion, String aLastVersion)
	{
		VersionUpdate versionUpdate = VersionUpdate.VersionUpdateError;
		
		String currentVersion = AppInformationHelper.getInstance().applicationVersion;
		
		// check parameters
		int versionMinComparison = compareVersion(aLastVersion, aMinVersion);
	
		// compareVersion(last, min) returning -1 means the latest version is older than the
		// minimum, so no classification is attempted.
		if ( versionMinComparison == VERSION_COMPARISON_RESULT_OLDER )
		{
			Log.w("VersionHelper","[MPVersion:checkCurrentVersionWithMinVersion:andLastVersion] Wrong parameters minVersion["+aMinVersion+"] is higher than lastVersion["+aLastVersion+"]");
		}
		else
		{		
			// Example: min "2.0" against current "1.9" gives 1, so an update is required whatever
			// the latest version is.
			int minVersionComparison = compareVersion(aMinVersion, currentVersion);
			
			if ( minVersionComparison == VERSION_COMPARISON_RESULT_MORE_RECENT ) 
			{
				versionUpdate = VersionUpdate.VersionUpdateRequired;
			}
			else
			{
				
				// Reached only when current ≥ min. With latest "2.3": current "2.1" gives 1,
				// meaning available; current "2.3" gives 0, meaning none; current "2.4" gives -1,
				// which leaves the result as VersionUpdateError.
				int currentVersionComparison = compareVersion(aLastVersion, currentVersion);
				
			
				
				switch (currentVersionComparison) 
				{
						case VERSION_COMPARISON_RESULT_MORE_RECENT:
							versionUpdate = VersionUpdate.VersionUpdateAvailable;
						break;
						case VERSION_COMPARISON_RESULT_EQUAL:
						    versionUpdate = VersionUpdate.VersionUpdateNo;
						break;
						case VERSION_COMPARISON_RESULT_OLDER:
					    	 Log.w("VersionHelper","[MPVersion:checkCurrentVersionWithMinVersion:andLastVersion] Wrong parameters currentVersion["+currentVersion+"] is higher than lastVersion["+aLastVersion+"]");
						break;
	
				}
			}
		}
		
		
		return versionUpdate;
	}
}
