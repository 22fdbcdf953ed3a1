package org.apache.commons.functor;

/**
 * A functor to be called with no arguments.  Analogous to {@link Runnable}.
 *
 * <p><code>Procedure</code>s are generally useful when <em>fully</em> decoupling an
 * operation; e.g. when you want to perform an event-specific operation
 * whenever a certain event occurs.</p>
 *
 * <p>Compare to {@link UnaryProcedure}.</p>
 */
public interface Procedure extends NullaryFunctor, Runnable {
    /**
     * Run the procedure.
     */
    public void run();
}
