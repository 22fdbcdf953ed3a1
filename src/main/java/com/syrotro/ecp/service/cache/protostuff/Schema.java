package com.syrotro.ecp.service.cache.protostuff;

import io.protostuff.Input;
import io.protostuff.Output;

import java.io.IOException;

/**
 * A schema corresponding to a particular message {@link Class} defined by a protobuf message.
 *
 */
public interface Schema<T>
{
	
	/**
	 * Maps a field number to its name; getFieldNumber does the reverse lookup.
	 */
	public String getFieldName(int number);
	
	public int getFieldNumber(String name);

	/**
	 * Checks whether the given message is initialized.
	 */
	public boolean isInitialized(T message);
	
	/**
	 * Creates a new message.
	 */
	public T newMessage();
	
	/**
	 * Returns the simple name of the message.
	 */
	public String messageName();
	
	/**
	 * Returns the fully-qualified message name.
	 */
	public String messageFullName();

	/**
	 * Gets the underlying java class of the message.
	 */
	public Class<? super T> typeClass();
	
	/**
	 * Reads fields from input into the given message instead of creating a new one.
	 */
	public void mergeFrom(Input input, T message) throws IOException;
	
	public void writeTo(Output output, T message) throws IOException;

}
