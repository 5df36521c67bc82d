/*
 * Supplies the application-wide Guava event bus, which differs from the default in logging any
 * exception thrown by a subscriber as severe.
 */
package oracle.dbtools.events;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * An <code>EventBus</code> provider.
 *
 */
@ApplicationScoped
@Provides(EventBus.class)
public class EventBusProvider extends EventBus {
	@Inject
	public EventBusProvider(Log log) {
		super(new SubscriberExceptionHandler() {
			@Override
			public void handleException(Throwable exception, SubscriberExceptionContext context) {
				// Only the exception is logged; the context naming the event and subscriber is
				// dropped.
				log.severe(exception);
			}
		});
	}
	
}
