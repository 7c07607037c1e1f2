package br.dev.fmotta.observability.core;

/**
 * Entry point for accessing the {@link Context} bound to the current
 * thread.
 *
 * <p>Obtain an instance via {@link ContextManagers#threadLocal()}.</p>
 */
public interface ContextManager {

    /**
     * The {@link Context} bound to the current thread, or an empty one
     * if none is set.
     */
    Context current();

    /**
     * An empty, unbound context.
     */
    Context empty();
}
