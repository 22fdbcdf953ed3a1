package com.syrotro.ecp.service.cache.impl.ehcache.jms;

import net.sf.ehcache.CacheException;

/**
 * An Invalid JMS Message Exception
 * Strictly for internal Ehcache use.
 */
public class InvalidJMSMessageException extends CacheException {
	

	/**
	 * Fixed so serialized instances stay readable across builds while the fields are unchanged;
	 * changing it makes older serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6089325659643881417L;

	/**
     * Constructs a CacheException with null
     * as its error detail message.
     */
    public InvalidJMSMessageException() {
        super();
    }

    /**
     * Constructs a CacheException with the specified detail message.
     *
     * @param message the detail message
     */
    public InvalidJMSMessageException(String message) {
        super(message);
    }

    /**
     * Constructs a CacheException with the specified detail message and
     * cause.
     *
     * @param message the detail message
     * @param cause the cause
     */
    public InvalidJMSMessageException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a CacheException with the specified cause and
     * a detail message of {@code (cause==null ? null : cause.toString())}
     * (which typically contains the class and detail message of cause).
     *
     * @param cause the cause (which is saved for later retrieval by the
     *              {@link #getCause()} method).  (A {@code null} value is
     *              permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public InvalidJMSMessageException(Throwable cause) {
        super(cause);
    }
    
   
}
