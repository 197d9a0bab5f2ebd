/*
 * Keeps a running total of the database and app-cache quotas it has granted, and checks each
 * growth request against one shared limit computed from the current free space. Each handler reads
 * the size the other recorded, so the total in force is databaseSize plus appCacheSize. reset
 * zeroes both.
 */
package skt.tmall.mobile.history;

import android.content.Context;
import android.webkit.WebStorage;

import java.io.File;

/**
 * Answers a WebView's requests for more web storage (Web SQL databases and the application cache).
 * All of it together may take a quarter of the free space where it lives, and at most
 * MAX_TOTAL_SIZE. A request that fits is granted through its QuotaUpdater and the handler returns
 * false. One that does not fit keeps the old quota and returns true: the caller then clears all web
 * storage and calls reset().
 */
public class WebStorageSizeManager {
	private static final long MAX_TOTAL_SIZE = 32 * 1024 * 1024;
	/** Room added to a database that grows without giving an estimate. */
	private static final long QUOTA_STEP = 1024 * 1024;

	private final CacheDirectory cacheDirectory;
	private final DatabaseDirectory databaseDirectory;
	private long databaseSize = 0;
	private long appCacheSize = 0;

	public WebStorageSizeManager(Context context, CacheDirectory cacheDirectory, DatabaseDirectory databaseDirectory) {
		this.cacheDirectory = cacheDirectory;
		this.databaseDirectory = databaseDirectory;
	}

	private long getTotalLimit() {
		// Uses the smaller free space of the two directories. With 100 MB free, a quarter is 25
		// MB, which is under the 32 MB cap.
		long free = Math.min(cacheDirectory.getFreeSpace(), databaseDirectory.getFreeSpace());
		return Math.min(MAX_TOTAL_SIZE, free / 4);
	}

	public boolean handleExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Example: with a limit of 25 MB, 20 MB used in total, no estimate and 2 MB of app cache,
		// the total is 20 + 1 + 2 = 23 MB. That fits, so databaseSize becomes 21 MB and the quota
		// grows by 1 MB.
		long increase = estimatedSize > 0 ? estimatedSize : QUOTA_STEP;
		if (totalUsedQuota + increase + appCacheSize > getTotalLimit()) {
			quotaUpdater.updateQuota(currentQuota);
			return true;
		}
		databaseSize = totalUsedQuota + increase;
		quotaUpdater.updateQuota(currentQuota + increase);
		return false;
	}

	public boolean handleReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		// Quota 4 MB with 2 MB required asks for 6 MB in all. It is granted when databaseSize plus
		// 6 MB fits the limit.
		long newQuota = quota + requiredStorage;
		if (databaseSize + newQuota > getTotalLimit()) {
			quotaUpdater.updateQuota(quota);
			return true;
		}
		appCacheSize = newQuota;
		quotaUpdater.updateQuota(newQuota);
		return false;
	}

	/** Forgets the sizes granted so far, after web storage was cleared. */
	public void reset() {
		databaseSize = 0;
		appCacheSize = 0;
	}

	/** A directory whose file system's free space bounds web storage. */
	private static class StorageDirectory {
		private final String path;

		StorageDirectory(String path) {
			this.path = path;
		}

		long getFreeSpace() {
			// getUsableSpace gives 0 for a path that is not there. The limit then becomes 0 and
			// every request is refused.
			return new File(path).getUsableSpace();
		}
	}

	/** Where the WebView keeps its cache. */
	public static class CacheDirectory extends StorageDirectory {
		public CacheDirectory(String path) {
			super(path);
		}
	}

	/** Where the WebView keeps its databases. */
	public static class DatabaseDirectory extends StorageDirectory {
		public DatabaseDirectory(String path) {
			super(path);
		}
	}
}
