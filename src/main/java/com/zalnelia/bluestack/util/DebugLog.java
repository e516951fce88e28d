/*
 * Wraps android.util.Log so that messages are written only when Constants.DEBUG_MODE is true or
 * setDebugEevent has turned on event debugging. Each public method passes a level code to one of
 * two private Log overloads, one with a Throwable and one without. These format the tag through
 * LogTagFormatter and dispatch to the matching android Log call.
 */
package com.zalnelia.bluestack.util;

import android.util.Log;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.logger.LogTagFormatter;

public class DebugLog {

	/**
	 * Private level codes; a level outside 0 to 4 matches no branch and writes nothing.
	 */
	private static final int E = 0;
	private static final int W = 1;
	private static final int D = 2;
	private static final int I = 3;
	private static final int V = 4;

	/**
	 * Static, so one setDebugEevent call switches logging on or off for the whole process.
	 */
	private static boolean mDebugEvent;

	private static void Log(int level, String tag, String message) {
		if (Constants.DEBUG_MODE || mDebugEvent) {
			// The tag is formatted only after the gate check, so disabled logging skips the
			// formatting work.
			tag = LogTagFormatter.INSTANCE.toLogTag(tag);
			if (level == E) {
				Log.e(tag, message);
			} else if (level == W) {
				Log.w(tag, message);
			} else if (level == D) {
				Log.d(tag, message);
			} else if (level == I) {
				Log.i(tag, message);
			} else if (level == V) {
				Log.v(tag, message);
			}
		}
	}

	public static void d(String tag, String msg) {
		Log(D, tag, msg);
	}

	public static void e(String tag, String msg) {
		Log(E, tag, msg);
	}

	public static void i(String tag, String msg) {
		Log(I, tag, msg);
	}
	
	public static void setDebugEevent(boolean debug) {
		mDebugEvent = debug;
	}

	public static void v(String tag, String msg) {
		Log(V, tag, msg);
	}

	public static void w(String tag, String msg) {
		Log(W, tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log(D, tag, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log(E, tag, msg, tr);
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log(I, tag, msg, tr);
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log(V, tag, msg, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log(W, tag, msg, tr);
	}

	/**
	 * Mirrors the two-argument overload, but passes the Throwable along so its stack trace is
	 * logged as well.
	 */
	private static void Log(int level, String tag, String message, Throwable tr) {
		if (Constants.DEBUG_MODE || mDebugEvent) {
			tag = LogTagFormatter.INSTANCE.toLogTag(tag);
			if (level == E) {
				Log.e(tag, message, tr);
			} else if (level == W) {
				Log.w(tag, message, tr);
			} else if (level == D) {
				Log.d(tag, message, tr);
			} else if (level == I) {
				Log.i(tag, message, tr);
			} else if (level == V) {
				Log.v(tag, message, tr);
			}
		}
	}
}
