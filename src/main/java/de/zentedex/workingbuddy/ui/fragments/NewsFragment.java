package de.zentedex.workingbuddy.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.ui.listviews.ListViewItem;
import de.zentedex.workingbuddy.ui.listviews.WBListviewAdapter;
import de.zentedex.workingbuddy.utilities.InternetAccess;
import de.zentedex.workingbuddy.utilities.rss.RSSMessage;
import de.zentedex.workingbuddy.utilities.rss.ReadAtomFeed;

import java.util.ArrayList;
import java.util.List;

import org.mcsoxford.rss.RSSFault;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

/**
 * fragment that contains rss entries
 */
public class NewsFragment extends WBFragments
{
	private List<RSSItem> rssItems;
	
	/**
	 * No view is inflated when there is no container to attach it to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	     // Inflate the layout for this fragment
		if (container == null)
			return null;
		LinearLayout lnrBase = (LinearLayout) inflater.inflate(R.layout.fragment_news,
		    									container, false);

	    return lnrBase;
	}

	/**
	 * Runs after onCreateView, so the feed views looked up through the activity already exist.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    loadFeed();
	}
	
	/**
	 * enable loading animation and error label and start loading rss entries
	 */
	public void loadFeed()
	{
	    // activate loading indicator and hide error text
	    ((LinearLayout) getActivity().findViewById(R.id.feed_loading_wrapper)).setVisibility(View.VISIBLE);
	    ((TextView) getActivity().findViewById(R.id.news_error)).setVisibility(View.GONE);

		// Network access runs on a separate thread, and fillListView or setErrorText pass the
		// result to the UI thread. Without a connection nothing is loaded, and a list filled
		// earlier is kept because clearListView is false.
		if (InternetAccess.exists(getActivity()))
		    new Thread(new Runnable() {
				@Override
				public void run() {
				    getRSS();    
				}
		    }).start();
		else
		{
		    Toast.makeText(getActivity(), getStringFromRessource(R.string.no_internet_connection), Toast.LENGTH_LONG).show();	
		    setErrorText(getStringFromRessource(R.string.no_internet_connection_news_error), false, R.color.red);
		}
	}
	
	/**
	 * getting the rss entries by the given url from settings for RSS-feed 
	 */
	private void getRSS()
	{
		// Only RSSReaderException, IllegalStateException and RSSFault are turned into the
		// invalid-feed text. The reader is closed on every path, a failed load included.
		RSSReader reader = new RSSReader();
		try
		{
			// The feed URL comes from the Settings filled by setValuesByID(1).
			Settings settings = new Settings();
			settings.setValuesByID(1);

			// get feed url from settings
			String uri = settings.getFeedURL();

			RSSFeed feed = reader.load(uri);
		    rssItems = feed.getItems();
		    
		    // An empty RSS result is treated as a possible Atom feed, and the same URL is fetched
		    // again with ReadAtomFeed.
		    if (rssItems.size() > 0) // default rss feed
		    {
		    	List<ListViewItem> lstRSSItems = RSSMessage.convert(rssItems);
		    	fillListView(lstRSSItems);
		    }
		    else // try atom feed
		    {
		    	ReadAtomFeed atomFeed = new ReadAtomFeed(settings.getFeedURL());
		    	List<ListViewItem> lstRSSItems = atomFeed.getRSSMessages();
		    	
		    	// If both formats are empty, the list is cleared and the no-news text is shown in
		    	// black.
		    	if (lstRSSItems.size() > 0)
		    	    fillListView(lstRSSItems);
		    	else
		    		setErrorText(getStringFromRessource(R.string.no_news), true, R.color.black);
		    }
		}
		catch (RSSReaderException | IllegalStateException | RSSFault e)
		{
			setErrorText(getStringFromRessource(R.string.invalid_feed), true, R.color.red);
		}
		finally
		{
			reader.close();
		}
	}
	
	/**
	 * method that fills the listview by using the list that contains the rss entries to display
	 * @param rssList the rss entries to display
	 */
	private void fillListView(final List<ListViewItem> rssList)
	{
		// The activity can be gone when the loader thread finishes, and then the result is
		// dropped.
		FragmentActivity fa = getActivity();
		if (fa != null)
		{
			fa.runOnUiThread(new Runnable() {			  
	        	@Override
	        	public void run() {
	        		// hide loading indicator
	    		    ((LinearLayout) getActivity().findViewById(R.id.feed_loading_wrapper)).setVisibility(View.GONE);
	        	    WBListviewAdapter lvAdapter = new WBListviewAdapter(getActivity(), rssList);
	    	    	final ListView listview = (ListView) getActivity().findViewById(R.id.feed_listview);
	    	    	listview.setAdapter(lvAdapter);
	    	    	// The click listener reads items through the adapter, so it is set after
	    	    	// setAdapter.
	    	    	setListViewClickListener(listview);
	      		}
			});
		}
	}
	
	/**
	 * displays an error text instead of the news list view
	 * @param errorText the text to display
	 * @param clearListView whether the list view is emptied first
	 * @param textColor color resource id of the error text
	 */
	private void setErrorText(final String errorText, final boolean clearListView, final int textColor)
	{
		// Same check as in fillListView: nothing is shown if the fragment is no longer attached.
		if (getActivity() !=  null)
		getActivity().runOnUiThread(new Runnable() {			  
        	@Override
        	public void run() {
        		// hide loading indicator
    		    ((LinearLayout) getActivity().findViewById(R.id.feed_loading_wrapper)).setVisibility(View.GONE);
    		    // clear list view
    		    ListView listview = (ListView) getActivity().findViewById(R.id.feed_listview);
    		    // With clearListView false the current entries stay, and the error text below only
    		    // appears if the list shows no rows.
    		    if (clearListView)
    		    {
        		    ListAdapter la = new ArrayAdapter<String>(getActivity(),
    	                android.R.layout.simple_list_item_1, new ArrayList<String>());
        		    listview.setAdapter(la);
    		    }
        		
    		    // getChildCount counts the row views currently shown, not the adapter items.
    		    if (listview.getChildCount() <= 0)
    		    {
	        		// set error text, if no items are added to list view (wrong url or error in feed data set)
	        		TextView tvError = (TextView) getActivity().findViewById(R.id.news_error);
	        		tvError.setText(errorText);
	        		// textColor is a color resource id and is resolved here.
	        		tvError.setTextColor(getResources().getColor(textColor));
	        		tvError.setVisibility(View.VISIBLE);
    		    }
      		}
		});
	}
	
	/**
	 * set on click listener for each listview item
	 * on click open link for clicked list item
	 * @param listView the list view showing the feed entries
	 */
	private void setListViewClickListener(final ListView listView)
	{
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,long id)
			{
				// The cast holds because the adapter was built from a ListViewItem list in
				// fillListView.
				ListViewItem lvItem = (ListViewItem) listView.getAdapter().getItem(position);
				// Opens the entry link in whatever activity handles ACTION_VIEW for that URL.
				Intent webIntent = new Intent(Intent.ACTION_VIEW, lvItem.getURL());
				startActivity(webIntent);
			}
		});
	}
	
	@Override
	public String getTitle()
	{
		// The title is padded with three spaces on each side, like the other tabs.
		return "   " + getStringFromRessource(R.string.feed) + "   ";
	}
	
	@Override
	public int getActionIconRessource(int count)
	{
		return R.drawable.action_refresh;
	}
	
	@Override
	public String getActionIconText(int count)
	{
		return getStringFromRessource(R.string.refresh);
	}
	
	/**
	 * The single refresh icon ignores count and reloads the feed only while the fragment is
	 * attached.
	 */
	@Override
	public void actionBarEvent(int count) {
		FragmentActivity fa = getActivity();
		if (fa != null)
			loadFeed();
	}
	
	@Override
	public int getActionBarIconsCount()
	{
		return 1;
	}
}
