package com.syrotro.ecp.service.internal.log.memlog2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The switch and the store of the in-memory log: while it is enabled, MemoryLogAppender
 * writes every log line here (through MemoryLogAccessor), keeping the newest rows up to the
 * limit given at start.
 */
public final class MemoryLogControler {

	static final MemoryLogControler INSTANCE = new MemoryLogControler();

	static final int DEFAULT_MAX_ROWS = 10000;

	private volatile boolean enabled;
	private int maxRows = DEFAULT_MAX_ROWS;
	private final Deque<String> rows = new ArrayDeque<String>();
	private final Deque<String> sqlRows = new ArrayDeque<String>();

	private MemoryLogControler() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Clears what an earlier capture kept and starts a new one. */
	synchronized void start(int newMaxRows) {
		rows.clear();
		sqlRows.clear();
		maxRows = newMaxRows;
		enabled = true;
	}

	/** Stops capturing and hands back the kept rows and SQL rows, clearing the store. */
	synchronized List<List<String>> stop() {
		enabled = false;
		List<List<String>> result = new ArrayList<List<String>>();
		result.add(new ArrayList<String>(rows));
		result.add(new ArrayList<String>(sqlRows));
		rows.clear();
		sqlRows.clear();
		return result;
	}

	synchronized void add(String row, boolean sql) {
		if (!enabled) {
			return;
		}
		Deque<String> target = sql ? sqlRows : rows;
		target.addLast(row);
		while (target.size() > maxRows) {
			target.removeFirst();
		}
	}
}
