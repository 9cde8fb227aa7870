/*
 * A car class as an id and a name, both fixed at construction and possibly null.
 */
package ee.zalsalix.client.request;

public class CarClass {
    private final Integer id;
    private final String name;

    public CarClass(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
