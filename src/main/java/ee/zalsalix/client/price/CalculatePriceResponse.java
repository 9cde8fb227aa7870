/*
 * The price answer; Gson fills totalPrice from "TotalPrice", and it stays null when that is
 * absent.
 */
package ee.zalsalix.client.price;

public class CalculatePriceResponse {
    private Double totalPrice;

    public Double getTotalPrice() {
        return totalPrice;
    }
}
