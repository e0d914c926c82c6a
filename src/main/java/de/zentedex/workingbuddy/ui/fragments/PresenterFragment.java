/*
 * Shows a tab that only inflates the presenter layout and names itself with a fixed title. It does
 * nothing extra when the activity is created, and it keeps the action-bar defaults it inherits.
 */
package de.zentedex.workingbuddy.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.zentedex.workingbuddy.R;

public class PresenterFragment extends WBFragments
{
	public PresenterFragment(){}
		    
	public static final String TITLE = "Presenter";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	     // Inflate the layout for this fragment
		if (container == null)
			return null;
		LinearLayout lnrBase = (LinearLayout) inflater.inflate(R.layout.fragment_presenter,
		    									container, false);

	    return lnrBase;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public String getTitle()
	{
		// The three spaces on each side pad the tab label, as the news and task tabs also do.
		return "   " + TITLE + "   ";
	}
}
