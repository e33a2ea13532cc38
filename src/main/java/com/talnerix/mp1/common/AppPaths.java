package com.talnerix.mp1.common;

public final class AppPaths {

	/**
	 * The running app's databases directory, ending with a separator. Set by Mp1Application when
	 * the app starts.
	 */
	public static String DB_DIR;
}
