package com.syrotro.ecp.core.boot.web.config;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ByteArrayResource;

/**
 * Applies a configuration text from the config centre to the system properties. The text is
 * properties ("k=v") or YAML ("k: v"), as the config centre holds it.
 */
public final class ConfigUtil {
	private static final Logger logger = LoggerFactory.getLogger(ConfigUtil.class);

	private ConfigUtil() {
	}

	public static void processMessage(String configInfo) {
		if (configInfo == null || configInfo.trim().isEmpty()) {
			return;
		}
		Properties props = new Properties();
		try {
			if (isYaml(configInfo)) {
				YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();
				yaml.setResources(new ByteArrayResource(configInfo.getBytes("UTF-8")));
				props = yaml.getObject();
			}
			else {
				props.load(new StringReader(configInfo));
			}
		}
		catch (IOException | RuntimeException e) {
			logger.error("config centre message could not be read", e);
			return;
		}
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			System.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
	}

	/** YAML when the first setting line is "key: value" rather than "key=value". */
	private static boolean isYaml(String text) {
		for (String line : text.split("\n")) {
			String l = line.trim();
			if (l.isEmpty() || l.startsWith("#")) {
				continue;
			}
			int colon = l.indexOf(':');
			int equals = l.indexOf('=');
			return colon > 0 && (equals < 0 || colon < equals);
		}
		return false;
	}
}
