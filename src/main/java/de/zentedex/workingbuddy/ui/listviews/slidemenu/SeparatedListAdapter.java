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
	private static final int TYPE_HEADER = 0;
	private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	private final Context context;

	public SeparatedListAdapter(Context context) {
		this.context = context;
	}

	public void addSection(String section, Adapter adapter) {
		sections.put(section, adapter);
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
		for (Map.Entry<String, Adapter> section : sections.entrySet()) {
			int size = section.getValue().getCount() + 1;
			if (position == 0)
				return section.getKey();
			if (position < size)
				return section.getValue().getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int types = 1;
		for (Adapter adapter : sections.values())
			types += adapter.getViewTypeCount();
		return types;
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_HEADER + 1;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (Map.Entry<String, Adapter> section : sections.entrySet()) {
			Adapter adapter = section.getValue();
			int size = adapter.getCount() + 1;
			if (position == 0) {
				TextView header = new TextView(context);
				header.setText(section.getKey());
				header.setTypeface(null, Typeface.BOLD);
				header.setPadding(24, 24, 24, 8);
				return header;
			}
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}
}
