package com.syrotro.necp.core.service.function;

/**
 * A value that may be absent (the Java 6 form of java.util.Optional used by the dcispec contexts).
 */
public final class Optional<T> {

	private static final Optional<?> EMPTY = new Optional<Object>(null);

	private final T value;

	private Optional(T value) {
		this.value = value;
	}

	/**
	 * An Optional holding value, or the empty one when value is null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Optional<T> ofNullable(T value) {
		return value == null ? (Optional<T>) EMPTY : new Optional<T>(value);
	}

	/**
	 * The value, or other when there is none.
	 */
	public T orElse(T other) {
		return value != null ? value : other;
	}
}
