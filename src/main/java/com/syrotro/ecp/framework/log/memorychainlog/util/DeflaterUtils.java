package com.syrotro.ecp.framework.log.memorychainlog.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Packs memory chain log text for transfer between instances: UTF-8, Deflater, then Base64 on a
 * single line (MCLHttpUtil.doGet joins the lines it reads).
 */
public final class DeflaterUtils {

	private DeflaterUtils() {
	}

	public static String zipString(String text) {
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			int count = deflater.deflate(buffer);
			out.write(buffer, 0, count);
		}
		deflater.end();
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * The text zipString made, unpacked; null when the input is not such a text (for example an
	 * error answer from a peer).
	 */
	public static String unzipString(String zipped) {
		if (zipped == null) {
			return null;
		}
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(Base64.getDecoder().decode(zipped.trim()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return null;
				}
				out.write(buffer, 0, count);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | DataFormatException e) {
			return null;
		} finally {
			inflater.end();
		}
	}
}
