package org.apache.commons.functor;

/**
 * A function to be called with one argument and evaluates to a value.
 *
 * <p>Compare to {@link UnaryPredicate} and {@link UnaryProcedure}.</p>
 */
public interface UnaryFunction<A, T> extends UnaryFunctor<A> {
    /**
     * Evaluate this function with the given argument.
     *
     * @param obj the argument
     * @return the evaluated value
     */
    public T evaluate(A obj);
}
