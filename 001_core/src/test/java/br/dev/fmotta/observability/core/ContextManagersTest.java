/*
 * Checks the thread-local context manager: contexts are immutable values derived with with(),
 * makeCurrent binds one until its scope closes, and nested scopes unbind in reverse order back to
 * the empty context. Null keys, values and lookups are refused with a NullPointerException.
 */
package br.dev.fmotta.observability.core;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatNullPointerException;

import org.junit.jupiter.api.Test;

class ContextManagersTest {

    private final ContextManager manager = ContextManagers.threadLocal();

    @Test
    void nestedScopesBindAndRestoreInReverseOrder() {
        assertThat(manager.current().asMap()).isEmpty();
        Context outer = manager.empty().with("requestId", "r1");
        Context inner = outer.with("userId", "u1");
        // Deriving inner must leave outer untouched, so with() returns a new context instead of
        // adding to the receiver.
        assertThat(outer.asMap()).containsOnlyKeys("requestId");

        try (Context.Scope outerScope = outer.makeCurrent()) {
            try (Context.Scope innerScope = inner.makeCurrent()) {
                assertThat(manager.current().get("userId")).contains("u1");
                assertThat(manager.current().get("requestId")).contains("r1");
            }
            assertThat(manager.current()).isSameAs(outer);
        }
        // Once both scopes close, current() must be the very empty() instance, not just an equal
        // empty map.
        assertThat(manager.current()).isSameAs(manager.empty());
    }

    @Test
    void nullKeyOrValueIsRefused() {
        assertThatNullPointerException().isThrownBy(() -> manager.empty().with(null, "v"));
        assertThatNullPointerException().isThrownBy(() -> manager.empty().with("k", null));
        assertThatNullPointerException().isThrownBy(() -> manager.empty().get(null));
    }
}
