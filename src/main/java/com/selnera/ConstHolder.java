package com.selnera;

import app.parcel.StringTable;

public class ConstHolder {

	public static String cachedValue;

	static {
		// Runs once, when this class is first initialized.
		StringTable.init(ConstHolder.class, 33);
	}
}
