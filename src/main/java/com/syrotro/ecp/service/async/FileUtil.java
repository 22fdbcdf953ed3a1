package com.syrotro.ecp.service.async;

/**
 * File helpers for asynchronous jobs (the same as service.tool.FileUtil).
 */
public final class FileUtil {

	private FileUtil() {
	}

	/** Deletes the file or directory tree; true when nothing is left at the path. */
	public static boolean deleteFile(String path) {
		return com.syrotro.ecp.service.tool.FileUtil.deleteFile(path);
	}
}
