/*
 * Sample Spring Boot web app whose one endpoint shows the library in use. It binds userId and
 * operation through the injected Observability while the action runs, opens an OTel span around
 * the work, and logs inside both so the log line carries those entries. Spans go to a logging
 * exporter as soon as they end.
 */
package br.dev.fmotta.observability.example;

import br.dev.fmotta.observability.core.Observability;
import br.dev.fmotta.observability.otel.OtelTracer;
import br.dev.fmotta.observability.otel.Span;
import br.dev.fmotta.observability.otel.Tracer;

import io.opentelemetry.exporter.logging.LoggingSpanExporter;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** A user's Spring Boot web application: the library's beans, filter and interceptor come from its jar. */
@SpringBootApplication
@RestController
public class ExampleApplication {

    private final Observability observability;
    /**
     * The tracer is built here rather than injected; SimpleSpanProcessor hands each span to the
     * exporter synchronously when it ends.
     */
    private final Tracer tracer = new OtelTracer(SdkTracerProvider.builder()
            .addSpanProcessor(SimpleSpanProcessor.create(LoggingSpanExporter.create()))
            .build()
            .get("example"));

    public ExampleApplication(Observability observability) {
        this.observability = observability;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping("/orders/{id}")
    public String order(@PathVariable String id, @RequestParam String user) {
        return observability.withContext()
                .add("userId", user)
                .add("operation", "getOrder")
                .execute(() -> {
                    // try-with-resources ends the span when the block exits, including when it
                    // throws.
                    try (Span span = tracer.spanBuilder("getOrder").setAttribute("orderId", id).start()) {
                        observability.log().info("Order {} requested", id);
                        return "Order " + id + " for " + user + "\n";
                    }
                });
    }
}
