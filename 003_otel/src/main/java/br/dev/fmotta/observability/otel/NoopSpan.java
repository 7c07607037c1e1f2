/*
 * A single-constant enum used as the do-nothing span: each setter and recordException returns the
 * same instance so chained calls keep working, and end has no effect.
 */
package br.dev.fmotta.observability.otel;

/** The shared {@link Span} that ignores every call. */
enum NoopSpan implements Span {
    INSTANCE;

    @Override
    public Span setAttribute(String key, String value) {
        return this;
    }

    @Override
    public Span setAttribute(String key, long value) {
        return this;
    }

    @Override
    public Span setAttribute(String key, boolean value) {
        return this;
    }

    @Override
    public Span recordException(Throwable exception) {
        return this;
    }

    @Override
    public void end() {
        // Nothing to finish.
    }
}
