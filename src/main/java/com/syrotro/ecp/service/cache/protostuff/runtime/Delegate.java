/*
 * Contract for handling a single value type V: reading it from an Input, writing it under a field
 * number with a repeated flag, and transferring it through a Pipe.
 */
package com.syrotro.ecp.service.cache.protostuff.runtime;

import io.protostuff.Input;
import io.protostuff.Output;
import io.protostuff.Pipe;
import io.protostuff.WireFormat;

import java.io.IOException;

public interface Delegate<V>
{

	WireFormat.FieldType getFieldType();

	V readFrom(Input input) throws IOException;

	void writeTo(Output output, int number, V value, boolean repeated) throws IOException;

	void transfer(Pipe pipe, Input input, Output output, int number, boolean repeated) throws IOException;

	
	public Class<?> typeClass();

}
