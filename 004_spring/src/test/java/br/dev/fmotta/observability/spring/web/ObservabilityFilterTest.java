/*
 * Starts a small Boot application with MockMvc and auto-configuration, sends requests to one
 * controller, and has the controller copy the core context and the MDC into static fields while
 * the request is being handled. The assertions then check what the filter and interceptor put
 * there: header values, path, method and remote address in both, controller and handler names in
 * the MDC, and an empty MDC once the request is done.
 */
package br.dev.fmotta.observability.spring.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.dev.fmotta.observability.core.ContextManager;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/** Runs requests through a Boot application that gets the filter and interceptor from the jar's registration. */
@SpringBootTest(classes = ObservabilityFilterTest.App.class)
@AutoConfigureMockMvc
class ObservabilityFilterTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void requestEntriesReachContextAndMdcAndAreClearedAfter() throws Exception {
        mvc.perform(get("/orders")
                        .header("X-Request-ID", "r1")
                        .header("X-Correlation-ID", "c1")
                        .header("X-Trace-ID", "t1"))
                .andExpect(status().isOk());

        // Entries expected in both stores; method is checked separately below.
        Map<String, String> common = Map.of("requestId", "r1", "path", "/orders", "remoteAddr", "127.0.0.1",
                "correlationId", "c1", "traceId", "t1");
        assertThat(Orders.context).containsAllEntriesOf(common).containsEntry("method", "GET");
        assertThat(Orders.mdc).containsAllEntriesOf(common)
                .containsEntry("controller", "Orders")
                .containsEntry("method", "GET")
                .containsEntry("handlerMethod", "orders");
        // MockMvc runs the request on the test thread, so an empty MDC here shows the entries were
        // removed after the request.
        assertThat(MDC.getCopyOfContextMap()).isNullOrEmpty();

        // An empty X-Request-ID counts as absent and a generated UUID is used instead; correlation
        // and trace ids are not sent, so they must be absent.
        mvc.perform(get("/orders").header("X-Request-ID", "")).andExpect(status().isOk());

        assertThat(UUID.fromString(Orders.mdc.get("requestId"))).isNotNull();
        assertThat(Orders.mdc).doesNotContainKeys("correlationId", "traceId");
        assertThat(MDC.getCopyOfContextMap()).isNullOrEmpty();
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(Orders.class)
    static class App {
    }

    @RestController
    static class Orders {

        /**
         * Static so the test can read what the controller captured after perform returns; each
         * request overwrites them.
         */
        static Map<String, String> context;
        static Map<String, String> mdc;

        private final ContextManager contextManager;

        Orders(ContextManager contextManager) {
            this.contextManager = contextManager;
        }

        @GetMapping("/orders")
        String orders() {
            context = contextManager.current().asMap();
            mdc = MDC.getCopyOfContextMap();
            return "ok";
        }
    }
}
