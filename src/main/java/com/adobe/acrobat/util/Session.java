package com.adobe.acrobat.util;

/**
 * Where the program runs. On a desktop JVM it is never inside a browser, so the browser
 * security calls guarded by isIE() and isNetscape() are skipped.
 */
public class Session {
	/**
	 * One instance for the whole program.
	 */
	private static final Session theSession = new Session();

	private Session() {
	}

	public static Session getTheSession() {
		return theSession;
	}

	public boolean isIE() {
		return false;
	}

	public boolean isNetscape() {
		return false;
	}

	public boolean isMacOS() {
		// Without an os.name property the test runs on "" and gives false.
		return System.getProperty("os.name", "").startsWith("Mac");
	}
}
