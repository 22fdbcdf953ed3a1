package com.syrotro.ecp.service.cache.impl.redis.sentinel;

/**
 * A mutable long, summed up by the key visitors of {@link AbstractSentinelConnReuser}.
 */
public class LongValue {

	private long value;

	public LongValue(long value) {
		this.value = value;
	}

	public void incr(long delta) {
		value += delta;
	}

	public long getValue() {
		return value;
	}
}
