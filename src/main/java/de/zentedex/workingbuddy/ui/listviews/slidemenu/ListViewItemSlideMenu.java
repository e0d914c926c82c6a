/*
 * Holds the label and icon of one slide menu entry; both are set once in the constructor and only
 * read afterwards.
 */
package de.zentedex.workingbuddy.ui.listviews.slidemenu;

import android.graphics.drawable.Drawable;

public class ListViewItemSlideMenu {
	private String itemText;
	private Drawable itemIcon;

	public ListViewItemSlideMenu(String itemText, Drawable itemIcon) {
		this.itemText = itemText;
		this.itemIcon = itemIcon;
	}

	public String getItemText() {
		return itemText;
	}

	public Drawable getitemIcon() {
		return itemIcon;
	}
}
