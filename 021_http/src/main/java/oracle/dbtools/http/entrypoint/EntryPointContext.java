package oracle.dbtools.http.entrypoint;

import java.time.Clock;
import java.util.Locale;

import javax.servlet.ServletConfig;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.timing.ExecutionTimerReport;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.LogTimerReport;
import oracle.dbtools.http.errors.RequestTracingContext;
import oracle.dbtools.plugin.api.i18n.LocalePreference;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Context information for an individual request being handled by {@link EntryPoint}.
 */
class EntryPointContext {
    private final Clock                 clock;
    private final LocalePreference      localePreference;
    private final RequestLogSink        requestLogSink;
    private final RequestExecutionTimerReport requestTimerReport;
    private final ExecutionTimers       requestTimers;
    private final ServletConfig         servletConfig;
    private final ExecutionTimers       timers;
    private final RequestTracingContext tracingContext;
    
    /**
     * Constructor.
     * 
     * @param clock clock for timestamps
     * @param servletConfig injected configuration for the current servlet
     * @param localePreference supported locale preferences for the current request
     * @param timers timers for the current request
     * @param tracingContext tracing context for a current request
     * @param requestLogSink a log sink to which all logging should be collected
     */
    EntryPointContext(Clock clock, ServletConfig servletConfig, LocalePreference localePreference, ExecutionTimers timers, RequestTracingContext tracingContext, RequestLogSink requestLogSink) {
        this.clock = clock;
        this.timers = timers;
        this.servletConfig = servletConfig;
        this.localePreference = localePreference;
        this.tracingContext = tracingContext;
        this.requestLogSink = requestLogSink;
        // Timer reports are logged through the request's own log sink, so timing output is
        // collected with the rest of that request's logging.
        ExecutionTimerReport delegate = new LogTimerReport(clock, requestLogSink);
        RequestExecutionTimerReport requestTimerReport = new RequestExecutionTimerReport(delegate);
        this.requestTimerReport = requestTimerReport;
        // The request timers are a modified copy of the supplied timers that report to the request
        // report; the unmodified timers are kept in their own field.
        ExecutionTimers requestTimers = timers.modify().report(requestTimerReport).build();
        this.requestTimers = requestTimers;
    }
    
    /**
     * Injection of shared types.
     * 
     * @param scope current injection scope
     * @return scope for injection convenience
     */
    Services.Builder inject(Services.Builder scope) {
        // The same sink is bound under both LogSink and RequestLogSink, so code asking for either
        // type writes to one per-request sink.
        scope.set(LogSink.class, requestLogSink);
        scope.set(RequestLogSink.class, requestLogSink);
        // A new LogPipe is created on every call, so each injection scope gets its own Log
        // instance, all writing to the shared sink.
        scope.set(Log.class, new LogPipe(clock, requestLogSink));
        scope.set(RequestTracingContext.class, tracingContext);
        scope.set(ExecutionTimerReport.class, requestTimerReport);
        // The request timers are bound here, not the timers passed to the constructor, so injected
        // code reports into this request.
        scope.set(ExecutionTimers.class, requestTimers);
        // The first locale preference is also bound as a plain Locale, for code that needs a
        // single locale instead of the full preference list.
        Locale preferred = localePreference.firstPreference();
        scope.set(Locale.class, preferred);
        scope.set(LocalePreference.class, localePreference);
        return scope;
    }

    /**
     * Returns configuration for the current servlet that is being dispatched
     * to for the current request.
     * 
     * @return configuration for the current servlet that is being dispatched
     * to for the current request
     */
    ServletConfig servletConfig() {
        return servletConfig;
    }
    
    /**
     * Request timers to which metrics can be attached and monitored.
     * 
     * @return request timers
     */
    ExecutionTimers timers() {
        // This returns the request-specific timers, not the ones given to the constructor.
        return requestTimers;
    }

    /**
     * Returns tracing context for a particular request.
     * 
     * @return tracing context for a particular request
     */
    RequestTracingContext tracingContext() {
        return tracingContext;
    }
}
