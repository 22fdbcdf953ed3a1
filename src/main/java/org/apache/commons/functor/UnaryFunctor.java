package org.apache.commons.functor;

/**
 * Marker for functors called with one argument of type A.
 */
public interface UnaryFunctor<A> {
}
