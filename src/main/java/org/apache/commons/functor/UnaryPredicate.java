package org.apache.commons.functor;

/**
 * A function to be called with one argument that returns a boolean.
 *
 * <p>Compare to {@link UnaryFunction}, {@link Predicate}, and {@link UnaryProcedure}.</p>
 *
 */
public interface UnaryPredicate<A> extends UnaryFunctor<A> {

    /**
     * Return the truth value of this predicate with the given argument.
     *
     * @param obj the argument
     * @return the truth value
     */
    public boolean test(A obj);

}
