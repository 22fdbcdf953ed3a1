/*
 * Extracts the readable files found under META-INF/resources on the class path into a folder on
 * disk and logs how many it wrote. Each file keeps its path from META-INF/resources onward. A file
 * that already exists on disk is left untouched, so later copies of the same path are skipped,
 * including across repeated runs.
 */
package com.syrotro.ecp.core.boot.web.filter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Copies the static resources under META-INF/resources of every jar and class-path folder into
 * a temporary folder, where DapResourceCacheFilter serves them from.
 */
public final class ExtDapResourceUtil {
	private static final Logger LOG = LoggerFactory.getLogger(ExtDapResourceUtil.class);

	private static final String RESOURCES = "META-INF/resources/";

	private ExtDapResourceUtil() {
	}

	/** Writes each META-INF/resources/x as tmpDir/META-INF/resources/x; the first found wins. */
	public static void unzipStatcResourceToTmp(String tmpDir) {
		try {
			Resource[] resources = new PathMatchingResourcePatternResolver().getResources("classpath*:/" + RESOURCES + "**");
			int count = 0;
			for (Resource resource : resources) {
				String url = resource.getURL().toString();
				// lastIndexOf keeps the part from the final META-INF/resources/ onward, so
				// jar:file:/a.jar!/META-INF/resources/js/x.js becomes META-INF/resources/js/x.js.
				int index = url.lastIndexOf(RESOURCES);
				// Entries ending in "/" are folders. Their files arrive as separate resources, and
				// copyInputStreamToFile creates the parent folders as needed.
				if (index < 0 || url.endsWith("/") || !resource.isReadable()) {
					continue;
				}
				File target = new File(tmpDir, url.substring(index));
				if (target.exists()) {
					continue;
				}
				try (InputStream in = resource.getInputStream()) {
					FileUtils.copyInputStreamToFile(in, target);
					count++;
				}
			}
			LOG.info("unzip " + count + " static resources to " + tmpDir);
		}
		catch (IOException e) {
			LOG.error("unzip static resources to " + tmpDir + " failed", e);
		}
	}
}
