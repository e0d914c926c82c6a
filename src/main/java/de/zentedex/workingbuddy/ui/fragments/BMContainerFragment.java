/*
 * Hosts the budget-management screens in one container view, starting with an overview fragment
 * and swapping in an entry fragment when an action-bar icon is pressed. onCreateView inflates the
 * container layout, and onActivityCreated puts a new overview fragment into bm_fragment_container.
 * actionBarEvent reads the current period from that overview and hands it to a new incoming or
 * outgoing fragment, which then replaces the overview. The title and the two action icons come
 * from the WBFragments overrides.
 */
package de.zentedex.workingbuddy.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.zentedex.workingbuddy.R;

/**
 * This is the container fragment for the BM fragments. Used to switch 
 * between the different sub fragments
 */
public class BMContainerFragment extends WBFragments
{
	/**
	 * Set in onActivityCreated and read in actionBarEvent to pass the selected period on, so
	 * actionBarEvent relies on onActivityCreated having run first.
	 */
	private BMOverviewFragment overviewFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without a parent container the fragment has no place in the layout, so no view is
		// inflated.
		if (container == null)
		{
			return null;
		}
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; the layout's root must be a FrameLayout or the cast fails.
		return (FrameLayout) inflater.inflate(R.layout.fragment_bm_container, container, false);
	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		overviewFragment = new BMOverviewFragment();
		
		/* 
		* When this container fragment is created, we fill it
		* with our first "real" fragment
		*/
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		// Replace rather than add, so any fragment already in the container is removed first.
		transaction.replace(R.id.bm_fragment_container, overviewFragment);
		transaction.commit();
	}
	
	@Override
	public String getTitle()
	{
		return "   " + getStringFromRessource(R.string.budgetmanagement) + "   ";
	}

	@Override
	public int getActionIconRessource(int iconPosition)
	{
		// Only position 2 gives the remove icon; position 1 and every other value give the new
		// icon.
		int retVal = 0;
		switch (iconPosition)
		{
			case 1: 
			{
				retVal = R.drawable.action_new;
				break;
			}
			case 2: 
			{
				retVal = R.drawable.action_remove;
				break;
			}
			default:
			{
				retVal = R.drawable.action_new;
				break;
			}
		}
		return retVal;
	}

	@Override
	public String getActionIconText(int iconPosition)
	{
		String retVal;
		// Same mapping as the icons: position 2 is a new outgoing entry, every other position a
		// new income.
		switch (iconPosition)
		{
			case 1: 
			{
				retVal = getStringFromRessource(R.string.new_income);
				break;
			}
			case 2: 
			{
				retVal = getStringFromRessource(R.string.new_outgoing);
				break;
			}
			default:
			{
				retVal = getStringFromRessource(R.string.new_income);
				break;
			}
		}
		return retVal;
	}

	@Override
	public int getActionBarIconsCount()
	{
		// Matches the two positions that actionBarEvent handles.
		return 2;
	}

	@Override
	public void actionBarEvent(int iconPosition)
	{
		FragmentActivity app = getActivity();
		
		// getActivity returns null while the fragment is detached, and the event is then ignored.
		if (app != null)
		{		
			FragmentManager fm = app.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			
			switch (iconPosition)
			{
				case 1: // adds new Incoming
				{
					// The period is copied from the overview so the entry screen lists and saves
					// transactions for the same period.
					String currentPeriod = overviewFragment.getCurrentPeriod();
					
					BMIncomingFragment incomingFragment = new BMIncomingFragment();
					incomingFragment.setCurrentPeriod(currentPeriod);
					
					transaction.replace(R.id.bm_fragment_container, incomingFragment);
					break;
				}
				case 2: // adds new Outgoing
				{
					String currentPeriod = overviewFragment.getCurrentPeriod();
					
					BMOutgoingFragment outgoingFragment = new BMOutgoingFragment();
					outgoingFragment.setCurrentPeriod(currentPeriod);
					
					transaction.replace(R.id.bm_fragment_container, outgoingFragment);
					break;
				}
				default:
				{
					break;
				}
			}
			
			// For an unknown position the transaction is committed with no operations, leaving the
			// container unchanged.
			transaction.commit();	
		}
		
	}
}
