package ee.zalsalix.client.request;

import ee.zalsalix.client.common.ApiRequestBody;

/**
 * Cancels a request of this client; the server answers with no body.
 */
public class TaxiCancelRequest implements ApiRequestBody<Void> {
    private final Integer clientId;
    private final int requestId;

    public TaxiCancelRequest(Integer clientId, int requestId) {
        this.clientId = clientId;
        this.requestId = requestId;
    }

    @Override
    public String getPath() {
        return "request/cancel";
    }

    @Override
    public Class<Void> getResponseClass() {
        return Void.class;
    }
}
