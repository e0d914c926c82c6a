/*
 * Supplies three text lines and a Uri for one list row.
 */
package de.zentedex.workingbuddy.ui.listviews;

import android.net.Uri;

public interface ListViewItem {
	public String getFirst();
	public String getSecond();
	public String getThird();
	public Uri getURL();
}
