package com.syrotro.ecp.service.tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * File helpers; text is UTF-8 and I/O failures are rethrown unchecked.
 */
public final class FileUtil implements IEcpToolLogic {

	private FileUtil() {
	}

	public static String readTextFile(String path) {
		return readTextFile(new File(path));
	}

	public static String readTextFile(File file) {
		try {
			return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the text, replacing the file's content. */
	public static void writeTextFile(File file, String text) {
		try {
			FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the whole stream to the file and closes the stream. */
	public static void writeByteFile(File file, InputStream in) {
		try {
			FileUtils.copyInputStreamToFile(in, file);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void copyFile(String srcPath, String destPath) {
		try {
			FileUtils.copyFile(new File(srcPath), new File(destPath));
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Copies the file into the directory under its own name. */
	public static void copyFileToDir(String srcPath, String dirPath) {
		try {
			FileUtils.copyFileToDirectory(new File(srcPath), new File(dirPath));
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Deletes the file or directory tree; true when nothing is left at the path. */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		FileUtils.deleteQuietly(file);
		return !file.exists();
	}
}
