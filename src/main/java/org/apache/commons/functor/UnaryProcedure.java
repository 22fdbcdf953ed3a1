package org.apache.commons.functor;

/**
 * A functor to be called with one argument.
 * <p>
 * <code>UnaryProcedures</code> are generally useful for <em>partially</em>
 * decoupling an operation; e.g. when you want to take a bunch of objects and
 * perform a single operation on them, but need to vary the operation at
 * differenttimes.
 * <p>
 * Compare to {@link Procedure}.
 * 
 */
public interface UnaryProcedure<A> extends UnaryFunctor<A> {

	/**
	 * Run this functor with the given argument.
	 * 
	 * @param obj
	 *            the argument
	 */
	public void run(A obj);

}
