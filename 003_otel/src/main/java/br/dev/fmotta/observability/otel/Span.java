package br.dev.fmotta.observability.otel;

/** A single-operation trace span. Close to finish. */
public interface Span extends AutoCloseable {

    Span setAttribute(String key, String value);

    Span setAttribute(String key, long value);

    Span setAttribute(String key, boolean value);

    /** Records an exception on this span. */
    Span recordException(Throwable exception);

    void end();

    @Override
    default void close() {
        // Ending through close lets a try-with-resources block finish the span on every exit path,
        // including thrown exceptions.
        end();
    }

    /** A span that ignores every call; returned when no span is current. */
    static Span noop() {
        return NoopSpan.INSTANCE;
    }
}
