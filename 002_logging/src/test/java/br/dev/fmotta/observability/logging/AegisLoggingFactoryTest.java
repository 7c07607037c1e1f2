/*
 * Exercises the default logging factory: its fluent withContext builder with build and execute,
 * the track and trackAll scopes, and logger naming, comparing the core context with the SLF4J MDC
 * along the way. The MDC is bound to the thread, so it is cleared after each test to keep entries
 * from leaking into the next one.
 */
package br.dev.fmotta.observability.logging;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalStateException;

import br.dev.fmotta.observability.core.Context;
import br.dev.fmotta.observability.core.ContextManager;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class AegisLoggingFactoryTest {

    /**
     * The manager is read from the factory, so current() here shows what the factory's scopes
     * bind.
     */
    private final AegisLoggingFactory observability = Observabilities.getDefault();
    private final ContextManager manager = observability.contextManager();

    @AfterEach
    void clear() {
        MDC.clear();
    }

    @Test
    void executeBindsEntriesAndRestoresEarlierValuesAlsoWhenTheActionThrows() throws Exception {
        // The outer track gives userId a value first, so the test can see that execute restores it
        // instead of removing it.
        try (AutoCloseable outer = observability.track("userId", "before")) {
            String seen = observability.withContext().add("userId", "u1").add("orderId", "o1")
                    .execute(() -> manager.current().get("userId").orElseThrow() + "/"
                            + MDC.get("userId") + "/" + MDC.get("orderId"));
            assertThat(seen).isEqualTo("u1/u1/o1");

            // The throwing action checks that the binding is undone on the exception path too, and
            // that the exception reaches the caller as the same IllegalStateException.
            assertThatIllegalStateException().isThrownBy(() -> observability.withContext()
                    .add("userId", "u2")
                    .execute(() -> {
                        throw new IllegalStateException("boom");
                    }));

            assertThat(manager.current().get("userId")).contains("before");
            assertThat(MDC.get("userId")).isEqualTo("before");
            // orderId had no value before execute, so restoring leaves it absent instead of set to
            // something.
            assertThat(MDC.get("orderId")).isNull();
        }
        assertThat(manager.current().asMap()).isEmpty();
        assertThat(MDC.get("userId")).isNull();
    }

    @Test
    void buildOnlyDerivesAndMakeCurrentBindsTheContext() {
        // The context comes from a fresh factory from create(), yet the test expects makeCurrent
        // to bind it into the manager read above; build alone must bind nothing.
        Context ctx = Observabilities.create().withContext().add("operation", "bill").build();
        assertThat(manager.current().asMap()).isEmpty();
        try (Context.Scope scope = ctx.makeCurrent()) {
            assertThat(manager.current().get("operation")).contains("bill");
        }
        assertThat(manager.current().asMap()).isEmpty();
    }

    @Test
    void trackAllKeepsExistingKeysUntilClosed() throws Exception {
        try (AutoCloseable outer = observability.track("requestId", "r1")) {
            // requestId is overridden while userId is new, so closing inner must bring back r1 and
            // drop userId in both the core context and the MDC.
            try (AutoCloseable inner = observability.trackAll(Map.of("userId", "u1", "requestId", "r2"))) {
                assertThat(manager.current().asMap()).containsOnly(
                        Map.entry("requestId", "r2"), Map.entry("userId", "u1"));
                assertThat(MDC.getCopyOfContextMap()).isEqualTo(manager.current().asMap());
            }
            assertThat(manager.current().asMap()).containsOnly(Map.entry("requestId", "r1"));
            assertThat(MDC.getCopyOfContextMap()).containsOnly(Map.entry("requestId", "r1"));
        }
    }

    @Test
    void loggersAreNamedForTheCallerOrTheGivenClass() {
        assertThat(observability.log().getName()).isEqualTo(AegisLoggingFactoryTest.class.getName());
        assertThat(observability.log(String.class).getName()).isEqualTo("java.lang.String");
    }
}
