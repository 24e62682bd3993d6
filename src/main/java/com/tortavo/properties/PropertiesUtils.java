/*
 * Each getValue opens the resource through the reference class, loads it fresh, closes it and
 * looks up one key, so nothing is kept between calls and a changed resource is seen on the next
 * call.
 */
package com.tortavo.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>读取properties资源文件
 */
public class PropertiesUtils {

	private static final Log logger = LogFactory.getLog(PropertiesUtils.class);

	private Class referenceClass;

	/**
	 * Resources are read through the reference class, so "/name" is a classpath root resource.
	 */
	public static PropertiesUtils getInstance(Class referenceClass) {
		PropertiesUtils utils = new PropertiesUtils();
		utils.referenceClass = referenceClass;
		return utils;
	}

	private PropertiesUtils() {
	}

	/**
	 * Gives defaultValue when the file or the key is absent.
	 */
	public String getValue(String file, String key, String defaultValue) {
		Properties props = new Properties();
		// Without a leading slash the name is resolved relative to the reference class's package.
		InputStream is = referenceClass.getResourceAsStream(file);
		if (is == null)
			return defaultValue;
		try {
			props.load(is);
		} catch (IOException e) {
			logger.error("can not read " + file, e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				logger.error("", e);
			}
		}
		return props.getProperty(key, defaultValue);
	}
}
