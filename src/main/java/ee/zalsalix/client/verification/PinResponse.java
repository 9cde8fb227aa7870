/*
 * Answer to PinRequest: the client id and user GUID the server returns.
 */
package ee.zalsalix.client.verification;

public class PinResponse {
    private int id;
    private String userGuid;

    public int getId() {
        return id;
    }

    public String getUserGuid() {
        return userGuid;
    }
}
