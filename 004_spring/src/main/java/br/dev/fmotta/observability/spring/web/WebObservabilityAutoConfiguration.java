/*
 * Registers the servlet filter and the MVC interceptor when the application is a web application
 * with DispatcherServlet on the classpath, observability is enabled, and a LoggingContext bean
 * exists. Ordering after ObservabilityAutoConfiguration lets the ConditionalOnBean check see the
 * LoggingContext defined there. The filter beans and the interceptor beans each have their own
 * enabled property, both on by default, so either pair can be switched off on its own. The filter
 * creates the request context that the interceptor later reads through contextManager.current().
 */
package br.dev.fmotta.observability.spring.web;

import br.dev.fmotta.observability.core.ContextManager;
import br.dev.fmotta.observability.logging.LoggingContext;
import br.dev.fmotta.observability.spring.ObservabilityAutoConfiguration;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Auto-configuration for web/servlet support.
 * Registers Filter and Interceptor when running in a web context. Both need the
 * LoggingContext bean, so aegis.observability.logging.enabled=false drops them too.
 */
@AutoConfiguration(after = ObservabilityAutoConfiguration.class)
@ConditionalOnBean(LoggingContext.class)
@ConditionalOnWebApplication
@ConditionalOnClass(name = "org.springframework.web.servlet.DispatcherServlet")
@ConditionalOnProperty(prefix = "aegis.observability", name = "enabled", matchIfMissing = true)
public class WebObservabilityAutoConfiguration {

    @Bean
    @ConditionalOnProperty(prefix = "aegis.observability.web.filter", name = "enabled", matchIfMissing = true)
    public ObservabilityFilter observabilityFilter(ContextManager contextManager, LoggingContext loggingContext) {
        return new ObservabilityFilter(contextManager, loggingContext);
    }

    @Bean
    @ConditionalOnProperty(prefix = "aegis.observability.web.filter", name = "enabled", matchIfMissing = true)
    public FilterRegistrationBean<ObservabilityFilter> observabilityFilterRegistration(ObservabilityFilter filter) {
        FilterRegistrationBean<ObservabilityFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(filter);
        registration.addUrlPatterns("/*");
        registration.setName("observabilityFilter");
        // Integer.MIN_VALUE is the highest precedence, so the context and logging entries exist
        // before any other registered filter runs and are cleared only after those filters finish.
        registration.setOrder(Integer.MIN_VALUE); // Execute first
        return registration;
    }

    @Bean
    @ConditionalOnProperty(prefix = "aegis.observability.web.interceptor", name = "enabled", matchIfMissing = true)
    public ObservabilityInterceptor observabilityInterceptor(ContextManager contextManager, LoggingContext loggingContext) {
        return new ObservabilityInterceptor(contextManager, loggingContext);
    }

    @Bean
    @ConditionalOnProperty(prefix = "aegis.observability.web.interceptor", name = "enabled", matchIfMissing = true)
    public WebMvcConfigurer observabilityWebMvcConfigurer(ObservabilityInterceptor interceptor) {
        // The interceptor is added with no path patterns, so it applies to every handler
        // dispatched through Spring MVC.
        return new WebMvcConfigurer() {
            @Override
            public void addInterceptors(InterceptorRegistry registry) {
                registry.addInterceptor(interceptor);
            }
        };
    }
}
