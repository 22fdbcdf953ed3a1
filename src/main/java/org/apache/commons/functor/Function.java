package org.apache.commons.functor;

/**
 * A function to be called with no arguments.  Analogous to {@link Callable}.
 */
public interface Function<T> extends NullaryFunctor {
    /**
     * Evaluate this function.
     *
     * @return the evaluated value
     */
    public T evaluate();
}
