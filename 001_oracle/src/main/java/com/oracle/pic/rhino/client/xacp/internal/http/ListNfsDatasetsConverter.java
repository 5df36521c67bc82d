/*
 * Builds the HTTP call that lists NFS datasets and turns the JSON array reply into a typed
 * response. interceptRequest returns the request unchanged. fromRequest targets a fixed path, asks
 * for JSON and adds the optional serial id and auth headers. The function from fromResponse reads
 * the body as a List of NfsDatasetInfo through the shared static conversion factory and sets it as
 * the response items.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;
import com.oracle.pic.rhino.client.xacp.requests.ListNfsDatasetsRequest;
import com.oracle.pic.rhino.client.xacp.responses.ListNfsDatasetsResponse;

import java.util.List;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class ListNfsDatasetsConverter {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(ListNfsDatasetsConverter.class);


    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactory();


    public static ListNfsDatasetsRequest interceptRequest(ListNfsDatasetsRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListNfsDatasetsRequest request) {
        // No request field is required, because the path base/20180301/dataset/nfs is fixed and
        // both headers are optional.
        Validate.notNull(request, "request instance is required");


        WrappedWebTarget target = client.getBaseTarget()
          .path("/20180301")
          .path("dataset")
          .path("nfs");

        final WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }


    public static Function<javax.ws.rs.core.Response, ListNfsDatasetsResponse> fromResponse() {
        Function<Response, ListNfsDatasetsResponse> transformer =
          new Function<Response, ListNfsDatasetsResponse>() {
              public ListNfsDatasetsResponse apply(Response rawResponse) {
                  LOG.trace("Transform function invoked for ListNfsDatasetsResponse");

                  // An anonymous GenericType subclass keeps the List<NfsDatasetInfo> element type
                  // at runtime, which a plain class literal would lose to erasure. Without it the
                  // items could not be read as NfsDatasetInfo objects.
                  Function<Response, WithHeaders<List<NfsDatasetInfo>>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<NfsDatasetInfo>>() {
                    });

                  WithHeaders<List<NfsDatasetInfo>> response = responseFn.apply(rawResponse);

                  response.getHeaders();

                  ListNfsDatasetsResponse.Builder builder = ListNfsDatasetsResponse.builder();
                  // The deserialized list becomes the response items as returned by the converter;
                  // this code adds no paging or filtering.
                  builder.items(response.getItem());

                  ListNfsDatasetsResponse responseWrapper = builder.build();
                  return responseWrapper;
              }

          };
        return transformer;
    }

}
