package de.zentedex.workingbuddy.ui.fragments;

import android.support.v4.app.Fragment;

import de.zentedex.workingbuddy.MainActivity;

/**
 * fragment class to build fragments, which are used as tabs of the app
 */
public class WBFragments extends Fragment
{
	/**
	 * Defaults for tabs without an action: no icon (-1), empty text and zero icons. Subclasses
	 * override these.
	 */
	public String getTitle()
	{
		return "tab";
	}
	
	public int getActionIconRessource(int count)
	{
		return -1;
	}
	
	public String getActionIconText(int count)
	{
		return "";
	}
	
	public void actionBarEvent(int count){}
	
	public int getActionBarIconsCount()
	{
		return 0;
	}
	
	/**
	 * Resolves through the application context, so it does not depend on the fragment being
	 * attached.
	 */
	protected String getStringFromRessource(int id)
	{
		return MainActivity.getAppContext().getResources().getString(id);
	}
}
