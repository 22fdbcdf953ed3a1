package com.syrotro.ecp.framework.model.dynamic;

/**
 * SPI (META-INF/services) that reads and writes dynamic models as JSON text.
 */
public interface IDynamicModelSerialize {

	/**
	 * Reads the JSON text as an instance (or list) of the given model class.
	 */
	Object readToString(String json, Class<?> clazz);

	/**
	 * Writes the model as JSON text.
	 */
	String writeToString(Object object);
}
