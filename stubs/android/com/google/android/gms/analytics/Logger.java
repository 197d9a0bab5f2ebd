// Stand-in for Google Analytics' logger: its level; at 0 (verbose) a tracker writes each hit it sends to the device log.
package com.google.android.gms.analytics;

public class Logger {

	// 0 verbose, 1 info, 2 warning, 3 error
	int logLevel = 1;

	public void setLogLevel(int level) {
		logLevel = level;
	}
}
