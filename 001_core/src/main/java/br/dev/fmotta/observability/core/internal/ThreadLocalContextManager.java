package br.dev.fmotta.observability.core.internal;

import br.dev.fmotta.observability.core.Context;
import br.dev.fmotta.observability.core.ContextManager;

/**
 * Thread-local-based {@link ContextManager}. Each thread has its own
 * current {@link Context}.
 *
 * <p>Propagation within the same thread is encouraged via
 * {@link Context#makeCurrent()} + try-with-resources.</p>
 */
public final class ThreadLocalContextManager implements ContextManager {

    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();
    private static final Context EMPTY = new ImmutableContext();

    @Override
    public Context current() {
        Context ctx = CURRENT.get();
        return ctx != null ? ctx : EMPTY;
    }

    @Override
    public Context empty() {
        return EMPTY;
    }

    static void setCurrent(Context context) {
        // Null or empty contexts remove the entry instead of storing it, so current() falls back
        // to EMPTY and no reference stays on pooled threads.
        if (context == null || context.asMap().isEmpty()) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /**
     * Unlike current(), may return null.
     */
    static Context getCurrent() {
        return CURRENT.get();
    }
}
