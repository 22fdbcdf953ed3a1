package com.syrotro.ecp.service.internal.log.memlog2;

/**
 * What MemoryLogAppender writes the in-memory log through. All accessors share one store.
 */
public class MemoryLogAccessor {

	public MemoryLogControler getControler() {
		return MemoryLogControler.INSTANCE;
	}

	/**
	 * Keeps a formatted log line; message is the event's raw message.
	 */
	public void writeLog(String line, String message) {
		MemoryLogControler.INSTANCE.add(line, false);
	}

	/**
	 * Keeps the SQL text (message) of an org.hibernate.SQL event in the SQL list; line is the
	 * formatted log line, which writeLog has already kept.
	 */
	public void writeSqlLog(String line, String message) {
		MemoryLogControler.INSTANCE.add(message, true);
	}
}
