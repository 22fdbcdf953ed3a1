package com.syrotro.ecp.service.internal.log.memlog2;

import com.syrotro.ecp.service.log.MemoryLogService;
import com.syrotro.ecp.service.tool.RuntimeEnvUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The in-memory log service behind MemoryLogController: starts and stops the capture that
 * MemoryLogAppender fills, and hands the captured lines out as text or as a zip file.
 */
public class MemoryLogServiceImpl implements MemoryLogService {

	private static final String DEFAULT_ZIP_NAME = "information.zip";

	/**
	 * rowCount (blank: 10000) is the number of newest rows kept.
	 */
	@Override
	public void start(String rowCount) {
		int maxRows = StringUtils.isBlank(rowCount) ? MemoryLogControler.DEFAULT_MAX_ROWS : Integer.parseInt(rowCount.trim());
		MemoryLogControler.INSTANCE.start(maxRows);
	}

	@Override
	public boolean isLogStarted() {
		return MemoryLogControler.INSTANCE.isEnabled();
	}

	/**
	 * Writes memorylog.log (the lines) and sql.log (the SQL statements) into a zip named fileName
	 * (blank: information.zip) in a new temporary folder, and returns the zip's path.
	 */
	@Override
	public String getOutputPathAndStop(String fileName) {
		List<List<String>> captured = MemoryLogControler.INSTANCE.stop();
		String zipName = StringUtils.isBlank(fileName) ? DEFAULT_ZIP_NAME : new File(fileName).getName();
		try {
			File dir = Files.createTempDirectory("memorylog").toFile();
			File zip = new File(dir, zipName);
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				addEntry(out, "memorylog.log", StringUtils.join(captured.get(0), ""));
				addEntry(out, "sql.log", StringUtils.join(captured.get(1), System.lineSeparator()));
			}
			return zip.getAbsolutePath();
		} catch (IOException e) {
			throw new IllegalStateException("memory log zip failed: " + e.getMessage(), e);
		}
	}

	private static void addEntry(ZipOutputStream out, String name, String text) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.closeEntry();
	}

	/**
	 * The captured lines as one text (each line ends with its line break).
	 */
	@Override
	public String getLogSnapshotAndStop() {
		return StringUtils.join(MemoryLogControler.INSTANCE.stop().get(0), "");
	}

	@Override
	public String getServerName() {
		return RuntimeEnvUtil.INSTANCE.getServerName();
	}

	/**
	 * Registers the service in the program's root context, where MemoryLogController looks it up
	 * (OSGiUtil); listed in META-INF/spring.factories.
	 */
	public static class Initializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
		@Override
		public void initialize(ConfigurableApplicationContext context) {
			context.getBeanFactory().registerSingleton("memoryLogService", new MemoryLogServiceImpl());
		}
	}
}
