package org.apache.commons.functor;

/**
 * A functor to be called with no arguments that returns a boolean.
 */
public interface Predicate extends NullaryFunctor {
    /**
     * Return the truth value of this predicate.
     *
     * @return the truth value
     */
    public boolean test();
}
