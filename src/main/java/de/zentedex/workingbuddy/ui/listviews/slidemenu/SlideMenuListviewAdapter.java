/*
 * Builds slide menu rows from ListViewItemSlideMenu objects: each row of the fixed
 * listview_slidemenu layout shows the entry's text in a TextView and its Drawable in an ImageView.
 */
package de.zentedex.workingbuddy.ui.listviews.slidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zentedex.workingbuddy.R;

import java.util.List;

public class SlideMenuListviewAdapter extends BaseAdapter {
	/**
	 * Static and shared by every instance; the latest constructor call decides which context
	 * inflates rows.
	 */
	private static LayoutInflater Inflater = null;
	private static int ResourceID = R.layout.listview_slidemenu;
	private List<ListViewItemSlideMenu> lstListItems;

	public SlideMenuListviewAdapter(Context context,
			List<ListViewItemSlideMenu> lstListItems) {
		Inflater = LayoutInflater.from(context);
		this.lstListItems = lstListItems;
	}

	@Override
	public int getCount() {
		return this.lstListItems.size();
	}

	@Override
	public ListViewItemSlideMenu getItem(int position) {
		return this.lstListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All entries report id 0, so only the position tells them apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a new row per call, ignoring convertView; the cast requires a LinearLayout
		// root.
		LinearLayout view = (LinearLayout) Inflater.inflate(
				SlideMenuListviewAdapter.ResourceID, null);

		TextView txtTitle = (TextView) view.findViewById(R.id.slidemenu_item);
		ImageView slidemenu_item_icon = (ImageView) view.findViewById(R.id.slidemenu_item_icon);

		ListViewItemSlideMenu listViewItem = getItem(position);

		txtTitle.setText(listViewItem.getItemText());
		slidemenu_item_icon.setImageDrawable(listViewItem.getitemIcon());

		return view;
	}

}
