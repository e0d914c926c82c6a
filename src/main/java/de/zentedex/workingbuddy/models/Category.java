/*
 * Backs category rows with a string-array resource: the no-arg constructor caches the array once
 * in a static field and seeds one row per entry into an empty table.
 */
package de.zentedex.workingbuddy.models;

import de.zentedex.workingbuddy.MainActivity;
import de.zentedex.workingbuddy.R;

public class Category extends LocalDataAccess {

	private static String[] _CATEGORYS;
	protected String Description;

	public Category() {
		if (_CATEGORYS == null)
			_CATEGORYS = MainActivity.getAppContext().getResources().getStringArray(R.array.bm_categories);

		if (isTableEmpty()) {
			for (int i = 0; i < _CATEGORYS.length; i++) {
				Category category = new Category(_CATEGORYS[i]);
				category.writeToDB();
			}
		}
	}

	public Category(String description) {
		Description = description;
	}

	/**
	 * Takes a 1-based row ID: id 1 returns the first entry, and ids past the array length return
	 * an empty string.
	 */
	public String getDescription(int id) {
		if (id <= _CATEGORYS.length)
			return _CATEGORYS[id - 1];
		else
			return "";
	}

	public static String[] getAll() {
		return _CATEGORYS;
	}
}
