/*
 * Supplies the default observability beans for a Spring Boot application: a context manager, an
 * MDC-backed logging context and a logging factory that combines the two. The whole class is
 * skipped when aegis.observability.enabled is false and is active when the property is absent.
 * Each bean backs off if the application defines its own bean of the same type, so an
 * application-supplied ContextManager or LoggingContext is the one injected into
 * aegisLoggingFactory.
 */
package br.dev.fmotta.observability.spring;

import br.dev.fmotta.observability.core.ContextManager;
import br.dev.fmotta.observability.core.ContextManagers;
import br.dev.fmotta.observability.logging.AegisLoggingFactory;
import br.dev.fmotta.observability.logging.LoggingContext;
import br.dev.fmotta.observability.logging.MdcLoggingContext;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * Auto-configuration for Aegis Observability.
 * Provides beans only if not already defined by the application.
 */
@AutoConfiguration
@ConditionalOnProperty(prefix = "aegis.observability", name = "enabled", matchIfMissing = true)
@EnableConfigurationProperties(ObservabilityProperties.class)
public class ObservabilityAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public ContextManager contextManager() {
        return ContextManagers.threadLocal();
    }

    /**
     * Created only when SLF4J's MDC class is on the classpath and
     * aegis.observability.logging.enabled is not false; the web auto-configuration needs this bean
     * to exist.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnClass(name = "org.slf4j.MDC")
    @ConditionalOnProperty(prefix = "aegis.observability.logging", name = "enabled", matchIfMissing = true)
    public LoggingContext loggingContext() {
        return new MdcLoggingContext();
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnClass(name = "org.slf4j.MDC")
    @ConditionalOnProperty(prefix = "aegis.observability.logging", name = "enabled", matchIfMissing = true)
    public AegisLoggingFactory aegisLoggingFactory(ContextManager contextManager, LoggingContext loggingContext) {
        return new AegisLoggingFactory(contextManager, loggingContext);
    }
}
