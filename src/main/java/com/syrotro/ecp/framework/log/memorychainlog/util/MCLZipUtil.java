package com.syrotro.ecp.framework.log.memorychainlog.util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a directory for the memory chain log download.
 */
public final class MCLZipUtil {

	private MCLZipUtil() {
	}

	/**
	 * Writes every file under dir into the zip file zip, named by its path relative to dir.
	 */
	public static void compress(String dir, String zip) throws Exception {
		File base = new File(dir);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			addFiles(out, base, "");
		}
	}

	private static void addFiles(ZipOutputStream out, File dir, String prefix) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addFiles(out, file, prefix + file.getName() + "/");
			} else {
				out.putNextEntry(new ZipEntry(prefix + file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
	}
}
