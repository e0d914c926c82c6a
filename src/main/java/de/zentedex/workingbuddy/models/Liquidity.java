/*
 * Backs liquidity rows with a string-array resource: the no-arg constructor loads the array once
 * into a static field and, for an empty table, inserts one row per entry.
 */
package de.zentedex.workingbuddy.models;

import de.zentedex.workingbuddy.MainActivity;
import de.zentedex.workingbuddy.R;

public class Liquidity extends LocalDataAccess {

	private static String[] _LIQUIDITYS;
	protected String Liquidity;

	public Liquidity() {
		if (_LIQUIDITYS == null)
			_LIQUIDITYS = MainActivity.getAppContext().getResources().getStringArray(R.array.bm_liquidity);

		if (isTableEmpty())
			for (int i = 0; i < _LIQUIDITYS.length; i++) {
				Liquidity liquidity = new Liquidity(_LIQUIDITYS[i]);
				liquidity.writeToDB();
			}
	}

	public Liquidity(String liquidity) {
		Liquidity = liquidity;
	}

	/**
	 * The id is 1-based, so id 1 gives the first entry; an id beyond the array length gives an
	 * empty string.
	 */
	public String getLiquidity(int id) {
		if (id <= _LIQUIDITYS.length)
			return _LIQUIDITYS[id - 1];
		else
			return "";
	}

	public static String[] getAll() {
		return _LIQUIDITYS;
	}
}
