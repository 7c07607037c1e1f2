package br.dev.fmotta.observability.otel;

/** Builder for a {@link Span}. */
public interface SpanBuilder {

    SpanBuilder setAttribute(String key, String value);

    /** Starts the span and makes it current until the scope is closed. */
    Scope startScoped();

    /** Starts the span. Close the returned span to finish it. */
    Span start();

    interface Scope extends AutoCloseable {

        Span span();

        /**
         * Narrowed to throw no checked exception, so try-with-resources needs no catch clause.
         */
        @Override
        void close();
    }
}
