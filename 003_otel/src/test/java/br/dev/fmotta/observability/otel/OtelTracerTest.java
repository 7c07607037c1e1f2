/*
 * Runs the OTel-backed tracer against an SDK tracer provider with an in-memory exporter, so
 * finished spans can be read right after end or scope close. It checks that typed attributes and
 * recorded exceptions reach the exported data, that scoped spans nest as the current span and
 * finish innermost first, and that a null span name is refused.
 */
package br.dev.fmotta.observability.otel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatNullPointerException;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.sdk.testing.exporter.InMemorySpanExporter;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

import org.junit.jupiter.api.Test;

class OtelTracerTest {

    private final InMemorySpanExporter exporter = InMemorySpanExporter.create();
    /**
     * SimpleSpanProcessor exports each span as soon as it ends, so the tests can read the exporter
     * without flushing.
     */
    private final Tracer tracer = new OtelTracer(SdkTracerProvider.builder()
            .addSpanProcessor(SimpleSpanProcessor.create(exporter))
            .build()
            .get("test"));

    @Test
    void startedSpanIsExportedWithAttributesAndExceptionOnEnd() {
        Span span = tracer.spanBuilder("bill").setAttribute("orderId", "o1").start()
                .setAttribute("amount", 42L)
                .setAttribute("paid", true)
                .recordException(new IllegalStateException("boom"));
        // Nothing is exported before end, since the exporter only receives finished spans.
        assertThat(exporter.getFinishedSpanItems()).isEmpty();

        span.end();

        SpanData data = exporter.getFinishedSpanItems().get(0);
        assertThat(data.getName()).isEqualTo("bill");
        assertThat(data.getAttributes().get(AttributeKey.stringKey("orderId"))).isEqualTo("o1");
        assertThat(data.getAttributes().get(AttributeKey.longKey("amount"))).isEqualTo(42L);
        assertThat(data.getAttributes().get(AttributeKey.booleanKey("paid"))).isTrue();
        // recordException shows up as a single span event named exception, not as an attribute.
        assertThat(data.getEvents()).singleElement()
                .satisfies(event -> assertThat(event.getName()).isEqualTo("exception"));
    }

    @Test
    void scopedSpanIsCurrentInsideItsBlockAndEndsWhenClosed() {
        // With no span active, currentSpan returns the shared no-op span rather than null.
        assertThat(tracer.currentSpan()).isSameAs(Span.noop());
        try (SpanBuilder.Scope outer = tracer.spanBuilder("outer").startScoped()) {
            try (SpanBuilder.Scope inner = tracer.spanBuilder("inner").startScoped()) {
                tracer.currentSpan().setAttribute("seen", "inner");
            }
            // Closing the inner scope ends inner at once and makes outer current again, so the
            // next setAttribute lands on outer.
            assertThat(exporter.getFinishedSpanItems()).extracting(SpanData::getName).containsExactly("inner");
            tracer.currentSpan().setAttribute("seen", "outer");
        }
        assertThat(tracer.currentSpan()).isSameAs(Span.noop());
        assertThat(exporter.getFinishedSpanItems())
                .extracting(data -> data.getName() + "=" + data.getAttributes().get(AttributeKey.stringKey("seen")))
                .containsExactly("inner=inner", "outer=outer");
    }

    @Test
    void nullNameIsRefused() {
        assertThatNullPointerException().isThrownBy(() -> tracer.spanBuilder(null));
    }
}
