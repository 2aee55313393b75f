/*
 * Logs a message at one of four levels, tagged with the file, method and line of the code that
 * called it.
 */
package com.calteto.pro.utils;

import android.util.Log;

public class TraceLog {
	public static void logDebug(String message) {
		StackTraceElement[] stackTraces = new Throwable().getStackTrace();
		// Index 0 is this logging method's own frame, so index 1 is its caller, giving a tag like
		// "Foo.java in bar at line: 42". Calling through another helper would tag that helper
		// instead.
		StackTraceElement currentElement = stackTraces[1];
		Log.d(currentElement.getFileName() + " in "
				+ currentElement.getMethodName() + " at line: "
				+ currentElement.getLineNumber(), message);
	}

	public static void logWarning(String message) {
		// Uses the same caller lookup as logDebug.
		StackTraceElement[] stackTraces = new Throwable().getStackTrace();
		StackTraceElement currentElement = stackTraces[1];
		Log.w(currentElement.getFileName() + " in "
				+ currentElement.getMethodName() + " at line: "
				+ currentElement.getLineNumber(), message);
	}

	public static void logInfo(String message) {
		StackTraceElement[] stackTraces = new Throwable().getStackTrace();
		StackTraceElement currentElement = stackTraces[1];
		Log.i(currentElement.getFileName() + " in "
				+ currentElement.getMethodName() + " at line: "
				+ currentElement.getLineNumber(), message);
	}

	public static void logError(String message) {
		StackTraceElement[] stackTraces = new Throwable().getStackTrace();
		StackTraceElement currentElement = stackTraces[1];
		Log.e(currentElement.getFileName() + " in "
				+ currentElement.getMethodName() + " at line: "
				+ currentElement.getLineNumber(), message);
	}
}
