package com.talnerix.mp1.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

	/**
	 * Closes closeable; null and close errors are ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
