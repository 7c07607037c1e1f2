/*
 * Checks which beans the Spring auto-configurations register under different properties. A plain
 * context runner covers the core and logging beans, and a web runner adds the web
 * auto-configuration for the filter, the interceptor and the WebMvcConfigurer that comes and goes
 * with the interceptor. Another test checks that a ContextManager bean supplied by the application
 * takes the place of the default and is the one the logging factory is built on.
 */
package br.dev.fmotta.observability.spring;

import static org.assertj.core.api.Assertions.assertThat;

import br.dev.fmotta.observability.core.ContextManager;
import br.dev.fmotta.observability.core.internal.ThreadLocalContextManager;
import br.dev.fmotta.observability.logging.AegisLoggingFactory;
import br.dev.fmotta.observability.logging.LoggingContext;
import br.dev.fmotta.observability.spring.web.ObservabilityFilter;
import br.dev.fmotta.observability.spring.web.ObservabilityInterceptor;
import br.dev.fmotta.observability.spring.web.WebObservabilityAutoConfiguration;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

class ObservabilityAutoConfigurationTest {

    /**
     * Only ObservabilityAutoConfiguration is loaded here, so no web beans can appear in this
     * runner.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ObservabilityAutoConfiguration.class));

    private final WebApplicationContextRunner webRunner = new WebApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(
                    ObservabilityAutoConfiguration.class, WebObservabilityAutoConfiguration.class));

    @Test
    void propertiesTurnTheCoreAndLoggingBeansOff() {
        runner.run(context -> assertThat(context)
                .hasSingleBean(ContextManager.class)
                .hasSingleBean(LoggingContext.class)
                .hasSingleBean(AegisLoggingFactory.class));
        // The top-level switch removes all three beans, the core manager included.
        runner.withPropertyValues("aegis.observability.enabled=false").run(context -> assertThat(context)
                .doesNotHaveBean(ContextManager.class)
                .doesNotHaveBean(LoggingContext.class)
                .doesNotHaveBean(AegisLoggingFactory.class));
        // Turning logging off keeps the core ContextManager but drops the logging context and the
        // factory.
        runner.withPropertyValues("aegis.observability.logging.enabled=false").run(context -> assertThat(context)
                .hasSingleBean(ContextManager.class)
                .doesNotHaveBean(LoggingContext.class)
                .doesNotHaveBean(AegisLoggingFactory.class));
    }

    @Test
    void applicationContextManagerReplacesTheDefault() {
        ContextManager own = new ThreadLocalContextManager();
        // The manager is supplied as an application bean; the default must back off, and the
        // factory must be built on this very instance.
        runner.withBean(ContextManager.class, () -> own).run(context -> {
            assertThat(context).getBean(ContextManager.class).isSameAs(own);
            assertThat(context.getBean(AegisLoggingFactory.class).contextManager()).isSameAs(own);
        });
    }

    @Test
    void propertiesDropTheFilterOrTheInterceptor() {
        webRunner.run(context -> assertThat(context)
                .hasSingleBean(ObservabilityFilter.class)
                .hasSingleBean(ObservabilityInterceptor.class)
                .hasSingleBean(WebMvcConfigurer.class));
        webRunner.withPropertyValues("aegis.observability.web.filter.enabled=false").run(context -> assertThat(context)
                .doesNotHaveBean(ObservabilityFilter.class)
                .hasSingleBean(ObservabilityInterceptor.class));
        // The WebMvcConfigurer goes away together with the interceptor, while the filter stays.
        webRunner.withPropertyValues("aegis.observability.web.interceptor.enabled=false").run(context -> assertThat(context)
                .hasSingleBean(ObservabilityFilter.class)
                .doesNotHaveBean(ObservabilityInterceptor.class)
                .doesNotHaveBean(WebMvcConfigurer.class));
        // With logging off, neither web bean is created, and the context must still start without
        // failing.
        webRunner.withPropertyValues("aegis.observability.logging.enabled=false").run(context -> assertThat(context)
                .hasNotFailed()
                .doesNotHaveBean(ObservabilityFilter.class)
                .doesNotHaveBean(ObservabilityInterceptor.class));
    }
}
