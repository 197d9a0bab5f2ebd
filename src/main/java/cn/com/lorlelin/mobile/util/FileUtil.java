/*
 * A single static helper: an existing folder counts as success, and a plain file already at the
 * path gives false.
 */
package cn.com.lorlelin.mobile.util;

import java.io.File;

public class FileUtil {

	/**
	 * Creates the folder and any missing parents. True when the folder exists afterwards.
	 */
	public static boolean createFolder(String path) {
		File folder = new File(path);
		return folder.isDirectory() || folder.mkdirs();
	}
}
