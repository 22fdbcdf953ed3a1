/*
 * Extends IOException, so any handler catching IOException also catches it; each constructor only
 * passes an optional message and cause to the matching IOException constructor.
 */
package com.syrotro.ecp.service.cache.protostuff;

import java.io.IOException;

/**
 * Represents a protobuf exception.
 *
 */
public class ProtostuffException extends IOException
{
	private static final long serialVersionUID = 3969366848110070516L;

	public ProtostuffException()
	{}
	
	public ProtostuffException(String message)
	{
		super(message);
	}
	
	public ProtostuffException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
    public ProtostuffException(Throwable cause)
    {
    	super(cause);
    }
}
