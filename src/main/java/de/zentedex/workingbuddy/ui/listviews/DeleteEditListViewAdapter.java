package de.zentedex.workingbuddy.ui.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.Project;
import de.zentedex.workingbuddy.models.WorkTimeBooking;
import de.zentedex.workingbuddy.ui.dialogs.NewProjectDialog;
import de.zentedex.workingbuddy.ui.dialogs.NewProjectDialogObserver;

import java.util.ArrayList;

/**
 * Lists projects with optional delete and rename buttons. It observes the rename dialog so it can
 * reload after a save.
 */
public class DeleteEditListViewAdapter extends BaseAdapter implements
		ListAdapter, NewProjectDialogObserver {
	private ArrayList<DeleteEditListViewItem> list = new ArrayList<DeleteEditListViewItem>();
	private Context context;
	private boolean showButtons;

	public DeleteEditListViewAdapter(ArrayList<DeleteEditListViewItem> list,
			Context context, boolean showButtons) {
		this.list = list;
		this.context = context;
		this.showButtons = showButtons;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list == null ? null : list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return list == null ? 0 : list.get(pos).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Since showButtons is fixed per adapter, a recycled row already
		// has the same button visibility and margins.
		View view = convertView;
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater
					.inflate(R.layout.listview_delete_edit, null);
		}
		final String currentListItemText = list.get(position)
				.getListViewItemText();

		// Set text for current item
		TextView listItemText = (TextView) view
				.findViewById(R.id.delete_edit_listview_item_name);
		listItemText.setText(currentListItemText);

		// Listeners are set again on each bind, replacing those left from the row's previous
		// position.
		if (showButtons) {
			// register buttons
			registerButtons(view, position, currentListItemText);
		} else {
			// do not show buttons if showButton is false
			ImageButton deleteBtn = (ImageButton) view
					.findViewById(R.id.delete_edit_listview_btndelete);
			ImageButton editBtn = (ImageButton) view
					.findViewById(R.id.delete_edit_listview_btnedit);
			deleteBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.GONE);
			// remove left margin of text if there are no buttons
			ViewGroup.MarginLayoutParams textViewMargin = (ViewGroup.MarginLayoutParams) listItemText
					.getLayoutParams();
			// Clears all four margins of the text, not only the left one.
			textViewMargin.setMargins(0, 0, 0, 0);

		}

		return view;
	}

	/**
	 * After the rename of a project is done, the listview will be updated
	 */
	@Override
	public void DialogSave(String text) {
		// The entered text is not used here. The list is reloaded from Project instead.
		resetProjects();
	}

	@Override
	public void DialogAbort() {

	}

	/**
	 * Register onclick listener for the delete and edit button
	 * 
	 * @param view
	 *            the current view
	 * @param position
	 *            the current list position
	 * @param currentListItemText
	 *            text of the current object
	 */
	private void registerButtons(View view, final int position,
			final String currentListItemText) {
		ImageButton deleteBtn = (ImageButton) view
				.findViewById(R.id.delete_edit_listview_btndelete);
		ImageButton editBtn = (ImageButton) view
				.findViewById(R.id.delete_edit_listview_btnedit);
		// The id is read at click time from the current list, which resetProjects may have
		// replaced since binding.
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// check if project is used
				int id = list.get(position).getId();
				WorkTimeBooking booking = new WorkTimeBooking();
				boolean projectIsUsed = booking.projectIsUsed(id);
				// A project that any work time booking still references is kept, and only a toast
				// is shown.
				if (projectIsUsed == false) {
					// delete project if it's not used at the moment
					Project project = new Project();
					project.deleteRow(id);
					resetProjects();
				} else {
					// if the project is used, don't delete the project
					Toast.makeText(DeleteEditListViewAdapter.this.context,
							context.getString(R.string.project_cant_delete),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int id = list.get(position).getId();
				NewProjectDialog alert = new NewProjectDialog(context,
						DeleteEditListViewAdapter.this, currentListItemText,
						id);
				alert.show();
			}
		});

	}

	/**
	 * Update project list
	 */
	private void resetProjects() {
		// Replaces the list with all projects from Project.getAll, whatever list the adapter was
		// created with.
		Project project = new Project();
		ArrayList<DeleteEditListViewItem> list = project.getAll();
		this.list = list;

		notifyDataSetChanged();
	}

}
