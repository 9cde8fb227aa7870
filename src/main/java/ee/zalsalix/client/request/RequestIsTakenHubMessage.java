package ee.zalsalix.client.request;

/**
 * The hub's "requestistaken" event: the request as the driver took it.
 */
public class RequestIsTakenHubMessage {
    private TakenRequest taxiRequest;

    public TakenRequest getTaxiRequest() {
        return taxiRequest;
    }
}
