/*
 * Fills the fixed listview_working_buddy row layout from a list of ListViewItem objects, putting
 * the first, second and third text of each item into the small, big and normal TextViews.
 */
package de.zentedex.workingbuddy.ui.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zentedex.workingbuddy.R;

import java.util.List;

public class WBListviewAdapter extends BaseAdapter {
	/**
	 * Static and shared by every instance; each constructor call replaces it.
	 */
	private static LayoutInflater Inflater = null;
	private static int ResourceID = R.layout.listview_working_buddy;
	private List<ListViewItem> lstListItems;

	public WBListviewAdapter(Context context,
			List<ListViewItem> lstListItems) {
		Inflater = LayoutInflater.from(context);
		this.lstListItems = lstListItems;
	}

	@Override
	public int getCount() {
		return this.lstListItems.size();
	}

	@Override
	public ListViewItem getItem(int position) {
		return this.lstListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a fresh row on each call without reusing convertView; the layout root must be a
		// LinearLayout for the cast.
		LinearLayout view = (LinearLayout) Inflater.inflate(
				WBListviewAdapter.ResourceID, null);

		TextView txtFirstLine = (TextView) view.findViewById(R.id.first_small);
		TextView txtSecondLine = (TextView) view.findViewById(R.id.second_big);
		TextView txtThirdLine = (TextView) view.findViewById(R.id.third_normal);

		ListViewItem listViewItem = getItem(position);

		txtFirstLine.setText(listViewItem.getFirst());
		txtSecondLine.setText(listViewItem.getSecond());
		txtThirdLine.setText(listViewItem.getThird());

		return view;
	}

}
