package de.zentedex.workingbuddy.ui.listviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.ui.utilities.In_Out;

import java.util.ArrayList;

/**
 * Adapter to match data with view
 * 
 */
public class BMOverviewListviewAdapter extends BaseAdapter {
	/**
	 * Static like resourceID, so the last adapter constructed decides the inflater and layout for
	 * every instance.
	 */
	private static LayoutInflater Inflater = null;
	private static int resourceID;
	private ArrayList<In_Out> Data;
	private Context Context;

	/**
	 * Create BMOverviewListView with the list of objects of type In_Out and the
	 * view in case layout for the items.
	 * 
	 * @param context
	 *            base application context
	 * @param data
	 *            list of data to match with the view
	 * @param resource
	 *            specific xml layout for the item
	 */
	public BMOverviewListviewAdapter(Context context, ArrayList<In_Out> data,
			int resource) {
		Inflater = LayoutInflater.from(context);
		this.Data = data;
		BMOverviewListviewAdapter.resourceID = resource;
		this.Context = context;
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The layout root must be a LinearLayout that holds the description and amount ids.
		LinearLayout view = (LinearLayout) Inflater.inflate(
				BMOverviewListviewAdapter.resourceID, null);
		TextView txtDesc = (TextView) view
				.findViewById(R.id.bm_in_out_listview_desc);
		TextView txtAmount = (TextView) view
				.findViewById(R.id.bm_in_out_listview_amount);
		In_Out inOut = (In_Out) getItem(position);

		// Add data to views
		txtDesc.setText(inOut.getDescription());
		// The amount gets a euro suffix. Its color below is green only for the exact,
		// case-sensitive description "Einnahmen" and red for any other text. A null description
		// throws.
		txtAmount.setText(inOut.getAmount() + " €");

		// Set color for amount depending on the description
		if (inOut.getDescription().equals("Einnahmen"))
			txtAmount.setTextColor(this.Context.getResources().getColor(
					R.color.green));
		else
			txtAmount.setTextColor(this.Context.getResources().getColor(
					R.color.red));

		return view;
	}

	@Override
	public int getCount() {
		return this.Data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.Data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list order changes.
		return position;
	}

}
