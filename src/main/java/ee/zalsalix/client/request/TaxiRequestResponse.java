/*
 * The id the server gives a submitted order; it is 0 when the reply lacks it.
 */
package ee.zalsalix.client.request;

public class TaxiRequestResponse {
    private int taxiRequestId;

    public int getTaxiRequestId() {
        return taxiRequestId;
    }
}
