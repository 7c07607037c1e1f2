/*
 * Calls the interceptor's afterCompletion directly, built with a thread-local context manager and
 * the MDC-backed logging context, then inspects what it leaves in the MDC.
 */
package br.dev.fmotta.observability.spring.web;

import static org.assertj.core.api.Assertions.assertThat;

import br.dev.fmotta.observability.core.ContextManagers;
import br.dev.fmotta.observability.logging.MdcLoggingContext;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class ObservabilityInterceptorTest {

    private final ObservabilityInterceptor interceptor =
            new ObservabilityInterceptor(ContextManagers.threadLocal(), new MdcLoggingContext());
    private final MockHttpServletResponse response = new MockHttpServletResponse();

    @AfterEach
    void clear() {
        MDC.clear();
    }

    @Test
    void afterCompletionRecordsStatusAndTheErrorWhenTheHandlerThrew() {
        // With no exception only the response status is written, as text; a mock response starts
        // at 200.
        interceptor.afterCompletion(new MockHttpServletRequest(), response, null, null);
        assertThat(MDC.getCopyOfContextMap()).containsOnly(Map.entry("status", "200"));

        response.setStatus(500);
        // A thrown exception adds its simple class name and its message next to the status.
        interceptor.afterCompletion(new MockHttpServletRequest(), response, null, new IllegalStateException("boom"));
        assertThat(MDC.getCopyOfContextMap()).containsOnly(
                Map.entry("status", "500"), Map.entry("error", "IllegalStateException"), Map.entry("errorMessage", "boom"));
    }
}
