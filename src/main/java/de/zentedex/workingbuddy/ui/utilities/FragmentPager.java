/*
 * A state-saving pager adapter whose pages are chosen once, in the constructor, from the settings
 * row with ID 1. News, tasks, work hours and budget management pages are added in that fixed
 * order, each only when its setting is on. The pager then reads the resulting list for its count,
 * items and titles.
 */
package de.zentedex.workingbuddy.ui.utilities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.ui.fragments.BMContainerFragment;
import de.zentedex.workingbuddy.ui.fragments.NewsFragment;
import de.zentedex.workingbuddy.ui.fragments.PresenterFragment;
import de.zentedex.workingbuddy.ui.fragments.TaskFragment;
import de.zentedex.workingbuddy.ui.fragments.WBFragments;
import de.zentedex.workingbuddy.ui.fragments.WorkhoursFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentPager extends FragmentStatePagerAdapter {

	/**
	 * Pages in display order; positions given to getItem and getPageTitle index straight into this
	 * list.
	 */
	private List<WBFragments> SBFragments;
	private NewsFragment NewsFragment;
	private PresenterFragment PresenterFragment;
	private TaskFragment TasksFragment;
	private WorkhoursFragment WorkHoursFragment;
	private BMContainerFragment BMContainerFragment;
	
	public FragmentPager(FragmentManager fm)
	{
		super(fm);
		setFragments();
	}
	
	@Override
	public Fragment getItem(int position) 
	{
		int count = SBFragments.size();
		Fragment retFrag;
		
		// An empty list yields a fresh blank WBFragments instead of a list entry.
		if(count > 0)
			retFrag = SBFragments.get(position);
		else
			retFrag = new WBFragments();
		
		return retFrag;
	}

	@Override
	public int getCount() 
	{
		int count = SBFragments.size();
				
		if(count <= 0)
			count = 0;
		
		return count;
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		return SBFragments.get(position).getTitle();
	}
	
	/**
	 * Settings are read only here, so a changed page setting takes effect only with a new adapter.
	 * Example: with the feed off and the other three on, tasks are at 0, work hours at 1 and
	 * budget management at 2.
	 */
	private void setFragments()
	{
		SBFragments = new ArrayList<WBFragments>();
		Settings settings = new Settings();
		settings.setValuesByID(1);

		if(settings.getShowFeed())
		{
			NewsFragment = new NewsFragment();
			SBFragments.add(NewsFragment);
		}
		if(settings.getShowExams())
		{
			TasksFragment = new TaskFragment();
			SBFragments.add(TasksFragment);
		}			
		
		if(settings.getShowWorkHours())
		{
			WorkHoursFragment = new WorkhoursFragment();
			SBFragments.add(WorkHoursFragment);
		}
		
		if(settings.getShowBudgetManagement())
		{
			BMContainerFragment = new BMContainerFragment();
			SBFragments.add(BMContainerFragment);
		}
	}
	
	public void removeItems()
	{
		// Removing the list from itself empties it, so getCount then returns 0.
		SBFragments.removeAll(SBFragments);
	}
}
