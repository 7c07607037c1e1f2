package br.dev.fmotta.observability.otel;

/** Opens {@link Span spans}. */
public interface Tracer {

    /**
     * A null name throws NullPointerException in the OTel-backed implementation.
     */
    SpanBuilder spanBuilder(String name);

    /** The span current on this thread, or a no-op if there is none. */
    Span currentSpan();
}
