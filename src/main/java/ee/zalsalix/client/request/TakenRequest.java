package ee.zalsalix.client.request;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakenRequest implements Serializable {
    private TaxiDriver driver;
    private Date arrivalTime;

    public TaxiDriver getDriver() {
        return driver;
    }

    /**
     * The driver's arrival as HH:mm, or null when the driver gave none.
     */
    public String getFormattedArrivalTime() {
        return arrivalTime == null ? null : new SimpleDateFormat("HH:mm").format(arrivalTime);
    }
}
