package com.syrotro.ecp.service.log;

/**
 * In-memory log capture, driven by MemoryLogController.
 */
public interface MemoryLogService {

	/**
	 * Starts capturing; rowCount (may be null) limits the rows kept.
	 */
	void start(String rowCount);

	boolean isLogStarted();

	/**
	 * Stops capturing and writes the captured log to a file; returns that file's path.
	 */
	String getOutputPathAndStop(String fileName);

	/**
	 * Stops capturing and returns the captured log as text.
	 */
	String getLogSnapshotAndStop();

	String getServerName();
}
