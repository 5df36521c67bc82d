/*
 * Hands out a new RequestParametersParser builder on each call; the injected instance itself holds
 * no state.
 */
package oracle.dbtools.rest.requests;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes the parsers of request parameters.
 */
@Provides
public class RequestParameters {
	@Inject
	public RequestParameters() {
	}

	public RequestParametersParser.Builder requestParser() {
		return new RequestParametersParser.Builder();
	}
}
