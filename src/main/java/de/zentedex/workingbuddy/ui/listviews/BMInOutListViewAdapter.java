/*
 * Shows a list of Transaction objects in a ListView, one row per transaction. The constructor
 * stores the list and the row layout id, and getView inflates that layout for each position and
 * copies the transaction's amount, category, date, description, liquidity and need into six
 * TextViews found by id, so the layout must contain all six.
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
import de.zentedex.workingbuddy.models.Transaction;

import java.util.List;

public class BMInOutListViewAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it; each constructor call replaces it with an inflater for
	 * the newest context.
	 */
	private static LayoutInflater Inflater = null;
	private static int resourceID;
	private List<Transaction> lstTransactions;

	public BMInOutListViewAdapter(Context context, List<Transaction> lstTransactions, int layout) {
		Inflater = LayoutInflater.from(context);
		this.lstTransactions = lstTransactions;
		BMInOutListViewAdapter.resourceID = layout;
	}

	@Override
	public int getCount() {
		return this.lstTransactions.size();
	}

	@Override
	public Object getItem(int position) {
		return this.lstTransactions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the transaction's own ID rather than the list position as the row id.
		return this.lstTransactions.get(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a new row on every call instead of reusing convertView; the cast needs the
		// layout root to be a LinearLayout.
		LinearLayout view = (LinearLayout) Inflater.inflate(
				BMInOutListViewAdapter.resourceID, null);

		TextView txtAmount = (TextView) view
				.findViewById(R.id.bm_in_out_listview_amount);
		TextView txtCategory = (TextView) view
				.findViewById(R.id.bm_in_out_listview_category);
		TextView txtDate = (TextView) view
				.findViewById(R.id.bm_in_out_listview_date);
		TextView txtDesc = (TextView) view
				.findViewById(R.id.bm_in_out_listview_desc);
		TextView txtLiquidity = (TextView) view
				.findViewById(R.id.bm_in_out_listview_liquidity);
		TextView txtNeed = (TextView) view
				.findViewById(R.id.bm_in_out_listview_need);

		Transaction transaction = (Transaction) getItem(position);

		txtAmount.setText(transaction.getAmount() + " €");
		txtCategory.setText(transaction.getCategory());
		txtDate.setText(transaction.getDate());
		txtDesc.setText(transaction.getDescription());
		txtLiquidity.setText(transaction.getLiquidity());
		txtNeed.setText(transaction.getNeed());

		return view;
	}

}
