/*
 * Both methods write to the standard error stream, one message or trace per call.
 */
package com.adobe.acrobat.util;

/**
 * The viewer's console log.
 */
public class Log {
	public static void clog(String message) {
		System.err.println(message);
	}

	public static void logStackTrace(Throwable e) {
		e.printStackTrace();
	}
}
