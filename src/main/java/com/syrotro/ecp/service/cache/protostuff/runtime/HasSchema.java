package com.syrotro.ecp.service.cache.protostuff.runtime;

import io.protostuff.Pipe;
import com.syrotro.ecp.service.cache.protostuff.Schema;

/**
 * An object having its own schema.
 *
 */
public abstract class HasSchema<T>
{

	/**
	 * Supplies both the schema and the pipe schema for the type.
	 */
	public abstract Schema<T> getSchema();
	
	public abstract Pipe.Schema<T> getPipeSchema();

}
