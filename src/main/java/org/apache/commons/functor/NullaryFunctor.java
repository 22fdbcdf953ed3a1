package org.apache.commons.functor;

/**
 * Marker for functors called with no arguments.
 */
public interface NullaryFunctor {
}
