package de.zentedex.workingbuddy.ui.listviews;

/**
 * Content to use in {@link DeleteEditListViewAdapter}
 * 
 */
public interface DeleteEditListViewItem {

	/**
	 * @return content to show in the listview
	 */
	public String getListViewItemText();

	/**
	 * @return id of the current object
	 */
	public int getId();
}
