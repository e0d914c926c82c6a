package de.zentedex.workingbuddy.ui.listviews.slidemenu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins several adapters into one list, with a header row before each section's rows. With two
 * sections of 5 and 1 rows, positions 0 and 6 are headers, 1 to 5 and 7 are rows.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	private final Context context;

	public SeparatedListAdapter(Context context) {
		this.context = context;
	}

	public void addSection(String section, Adapter adapter) {
		sections.put(section, adapter);
	}

	/**
	 * The section that holds this position. row[0] receives the row within the section's adapter,
	 * or -1 for the section's header.
	 */
	private Map.Entry<String, Adapter> findSection(int position, int[] row) {
		for (Map.Entry<String, Adapter> section : sections.entrySet()) {
			int size = section.getValue().getCount() + 1;
			if (position < size) {
				row[0] = position - 1;
				return section;
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : sections.values())
			count += adapter.getCount() + 1;
		return count;
	}

	/**
	 * A header gives its section title; a row gives its adapter's item.
	 */
	@Override
	public Object getItem(int position) {
		int[] row = new int[1];
		Map.Entry<String, Adapter> section = findSection(position, row);
		return row[0] < 0 ? section.getKey() : section.getValue().getItem(row[0]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] row = new int[1];
		findSection(position, row);
		return row[0] >= 0;
	}

	/**
	 * Rows are built by their section's adapter without a recycled view, since a recycled one may
	 * come from another section or be a header.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] row = new int[1];
		Map.Entry<String, Adapter> section = findSection(position, row);
		if (row[0] >= 0)
			return section.getValue().getView(row[0], null, parent);
		TextView header = new TextView(context);
		header.setText(section.getKey());
		header.setTypeface(null, Typeface.BOLD);
		header.setPadding(24, 24, 24, 8);
		return header;
	}
}
