package ee.zalsalix.client.verification;

import ee.zalsalix.client.common.ApiRequestBody;

/**
 * Registers the phone number with the company; the server sends the PIN to it by SMS.
 */
public class PinRequest implements ApiRequestBody<PinResponse> {
    private final Integer companyId;
    private final String phoneNumber;

    public PinRequest(Integer companyId, String phoneNumber) {
        this.companyId = companyId;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getPath() {
        return "verification/pin";
    }

    @Override
    public Class<PinResponse> getResponseClass() {
        return PinResponse.class;
    }
}
