package com.renviren.samirdadablog;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public class DeveloperKey {

	/**
	 * Compile-time constant: callers inline this value, so changing it means recompiling them.
	 */
	public static final String DEVELOPER_KEY = "YOUR_API_KEY";

}
