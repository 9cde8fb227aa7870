package ee.zalsalix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in, for runs and tests on this machine, for every server the app talks to; not the real
 * services. It plays the taxi company's API server (PIN requests, prices, orders, cancellations and
 * the hub) with clients and orders kept in memory, and Google's Places and Distance Matrix,
 * Nominatim's and ArcGIS's reverse geocoding, all answered from a small places file.
 * <ul>
 * <li>A PIN request "sends" the PIN by printing it and keeping it in the outbox: GET /outbox.</li>
 * <li>A run takes order N in a driver's place: POST /driver/take?request=N with the taken request,
 * e.g. {"Driver": {"Name": .., "PhoneNumber": .., "Car": {..}}, "ArrivalTime": "2026-12-18T12:30:00"}.
 * It is pushed as "requestistaken" to hub group client:&lt;company&gt;:0:&lt;N&gt;.</li>
 * <li>A point farther than 50 km from every place has no address and no route.</li>
 * </ul>
 * Start: mvn -q test-compile exec:java [-Dexec.args=PLACES_FILE], default stubs/places.json.
 */
public class StandInServer {
    public static final int PORT = 8765;
    private static final String CLOSE = "";
    private static final double SERVED_RADIUS_KM = 50;
    private static final double ROAD_FACTOR = 1.3;
    // Car class id: start fee, price per km
    private static final Map<Integer, double[]> TARIFF = Map.of(
            1, new double[]{2.5, 0.6}, 2, new double[]{3.5, 0.8}, 3, new double[]{5.0, 1.0});

    private record Client(int id, String guid, int pin) {}
    private record Order(int clientId, int companyId) {}
    private record Subscriber(String hub, String group, BlockingQueue<String> lines) {}

    private interface Route {
        Object answer(Map<String, String> query, JsonObject body) throws Failure;
    }

    private static class Failure extends Exception {
        private final int status;
        private final Map<String, String> body = new HashMap<>();

        Failure(int status, String message, String field) {
            this.status = status;
            body.put("Message", message);
            body.put("Field", field);
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final AtomicInteger lastId = new AtomicInteger(100);
    private final JsonArray places;
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final Map<Integer, Order> orders = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> outbox = new CopyOnWriteArrayList<>();
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    public StandInServer(int port, Path placesFile) throws IOException {
        places = JsonParser.parseString(Files.readString(placesFile)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        route("/api/verification/pin", this::requestPin);
        route("/api/price/calculate", this::calculatePrice);
        route("/api/request/submit", this::submitRequest);
        route("/api/request/cancel", this::cancelRequest);
        route("/driver/take", this::takeRequest);
        route("/outbox", (query, body) -> outbox);
        route("/maps/api/place/autocomplete/json", this::autocomplete);
        route("/maps/api/place/details/json", this::placeDetails);
        route("/maps/api/distancematrix/json", this::distanceMatrix);
        route("/nominatim/reverse", this::nominatimReverse);
        route("/arcgis/rest/services/World/GeocodeServer/reverseGeocode", this::arcGisReverse);
        server.createContext("/api/hub/", this::hub);
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(PORT, Path.of(args.length > 0 ? args[0] : "stubs/places.json")).start();
        System.out.println("Stand-in server on http://localhost:" + PORT);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        subscribers.forEach(subscriber -> subscriber.lines().add(CLOSE));
        server.stop(0);
        executor.shutdownNow();
    }

    private Object requestPin(Map<String, String> query, JsonObject body) throws Failure {
        String phone = text(body, "PhoneNumber");
        if (phone == null || phone.isEmpty()) {
            throw new Failure(400, "Phone number is required", "PhoneNumber");
        }
        int pin = 1000 + random.nextInt(9000);
        Client client = clients.compute(phone, (key, old) -> old == null
                ? new Client(lastId.incrementAndGet(), UUID.randomUUID().toString(), pin)
                : new Client(old.id(), old.guid(), pin));
        outbox.add(Map.of("PhoneNumber", phone, "PinCode", pin));
        System.out.println("SMS to " + phone + ": your PIN code is " + pin);
        return Map.of("Id", client.id(), "UserGuid", client.guid());
    }

    private Object calculatePrice(Map<String, String> query, JsonObject body) throws Failure {
        int carClassId = body.get("CarClassId").getAsInt();
        double[] tariff = TARIFF.get(carClassId);
        if (tariff == null) {
            throw new Failure(400, "Unknown car class " + carClassId, "CarClassId");
        }
        double price = tariff[0] + tariff[1] * body.get("Distance").getAsDouble();
        return Map.of("TotalPrice", Math.round(price * 100) / 100.0);
    }

    private Object submitRequest(Map<String, String> query, JsonObject body) throws Failure {
        Client client = clients.get(String.valueOf(text(body, "PhoneNumber")));
        if (client == null || !String.valueOf(client.pin()).equals(text(body, "PinCode"))) {
            throw new Failure(400, "Invalid PIN code", "PinCode");
        }
        int requestId = lastId.incrementAndGet();
        orders.put(requestId, new Order(client.id(), body.get("CompanyId").getAsInt()));
        return Map.of("TaxiRequestId", requestId);
    }

    private Object cancelRequest(Map<String, String> query, JsonObject body) throws Failure {
        int requestId = body.get("RequestId").getAsInt();
        Order order = orders.get(requestId);
        if (order == null || !String.valueOf(order.clientId()).equals(text(body, "ClientId"))) {
            throw new Failure(404, "Request " + requestId + " not found", null);
        }
        orders.remove(requestId);
        return null;
    }

    private Object takeRequest(Map<String, String> query, JsonObject body) throws Failure {
        int requestId = Integer.parseInt(query.get("request"));
        Order order = orders.get(requestId);
        if (order == null) {
            throw new Failure(404, "Request " + requestId + " not found", null);
        }
        JsonObject message = new JsonObject();
        message.add("TaxiRequest", body);
        String line = gson.toJson(Map.of("Event", "requestistaken", "Message", message));
        String group = "client:" + order.companyId() + ":0:" + requestId;
        int listeners = 0;
        for (Subscriber subscriber : subscribers) {
            if (subscriber.hub().equals("CLIENT_WEB_REQUEST_IS_TAKEN_BY_DRIVER") && subscriber.group().equals(group)) {
                subscriber.lines().add(line);
                listeners++;
            }
        }
        return Map.of("Listeners", listeners);
    }

    /** Keeps the response open and writes each event pushed to the hub and group as one line. */
    private void hub(HttpExchange exchange) throws IOException {
        Subscriber subscriber = new Subscriber(exchange.getRequestURI().getPath().substring("/api/hub/".length()),
                String.valueOf(query(exchange).get("group")), new LinkedBlockingQueue<>());
        subscribers.add(subscriber);
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(200, 0);
            out.flush();
            for (String line = subscriber.lines().take(); !line.equals(CLOSE); line = subscriber.lines().take()) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the app hung up
        } finally {
            subscribers.remove(subscriber);
            exchange.close();
        }
    }

    private Object autocomplete(Map<String, String> query, JsonObject body) {
        String input = query.getOrDefault("input", "").toLowerCase();
        String country = query.getOrDefault("components", "").replace("country:", "");
        List<Object> predictions = new ArrayList<>();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            // Google's autocomplete matches many kinds of places. Here a prediction is any place
            // whose street contains the input as a lower-cased substring. The components filter
            // takes a single country, where Google accepts several joined by pipes.
            if (text(place, "street").toLowerCase().contains(input)
                    && (country.isEmpty() || country.equalsIgnoreCase(text(place, "country")))) {
                predictions.add(Map.of("place_id", text(place, "id"),
                        "description", text(place, "street") + ", " + text(place, "city"),
                        "terms", List.of(Map.of("value", text(place, "street")), Map.of("value", text(place, "city")))));
            }
        }
        return Map.of("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    private Object placeDetails(Map<String, String> query, JsonObject body) {
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            if (text(place, "id").equals(query.get("placeid"))) {
                Map<String, Object> location = Map.of("lat", place.get("lat"), "lng", place.get("lng"));
                return Map.of("status", "OK", "result", Map.of("place_id", text(place, "id"),
                        "geometry", Map.of("location", location)));
            }
        }
        return Map.of("status", "NOT_FOUND");
    }

    private Object distanceMatrix(Map<String, String> query, JsonObject body) {
        // Google's Distance Matrix accepts several origins and destinations joined by pipes, and
        // addresses or place IDs as well as coordinates. This stub reads only one lat,lng pair for
        // each, and any other form fails to parse and becomes a 400 through route().
        double[] origin = point(query.get("origins"), false);
        double[] destination = point(query.get("destinations"), false);
        JsonObject from = nearest(origin);
        JsonObject to = nearest(destination);
        Map<String, Object> element;
        if (from == null || to == null) {
            element = Map.of("status", "ZERO_RESULTS");
        } else {
            // Unlike Google, which measures along roads, the distance here is the great-circle one
            // multiplied by ROAD_FACTOR, and the duration assumes a steady 30 km/h. For points 10
            // km apart this gives 13000 m and 13000 * 3600 / 30000 = 1560 s, shown as 26 mins.
            long meters = Math.round(kilometres(origin, destination) * ROAD_FACTOR * 1000);
            long seconds = meters * 3600 / 30000;
            element = Map.of("status", "OK",
                    "distance", Map.of("value", meters, "text", String.format("%.1f km", meters / 1000.0)),
                    "duration", Map.of("value", seconds, "text", (seconds / 60) + " mins"));
        }
        return Map.of("status", "OK",
                "origin_addresses", List.of(from == null ? "" : line(from)),
                "destination_addresses", List.of(to == null ? "" : line(to)),
                "rows", List.of(Map.of("elements", List.of(element))));
    }

    private Object nominatimReverse(Map<String, String> query, JsonObject body) {
        JsonObject place = nearest(new double[]{Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))});
        if (place == null) {
            return Map.of("error", "Unable to geocode");
        }
        return Map.of("display_name", text(place, "house") + ", " + text(place, "street") + ", " + text(place, "city"),
                "address", Map.of("road", text(place, "street"), "house_number", text(place, "house"),
                        "city", text(place, "city"), "country_code", text(place, "country")));
    }

    private Object arcGisReverse(Map<String, String> query, JsonObject body) {
        double[] point = point(query.get("location"), true);
        JsonObject place = nearest(point);
        if (place == null) {
            return Map.of("error", Map.of("code", 400, "message", "Cannot perform query. Invalid query parameters.",
                    "details", List.of("Unable to find address for the specified location.")));
        }
        return Map.of("address", Map.of("Address", text(place, "street") + " " + text(place, "house"),
                        "Match_addr", line(place), "City", text(place, "city")),
                "location", Map.of("x", point[1], "y", point[0]));
    }

    private void route(String path, Route route) {
        server.createContext(path, exchange -> {
            int status = 200;
            Object answer;
            try {
                JsonObject body = null;
                if ("POST".equals(exchange.getRequestMethod())) {
                    JsonElement json = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                    body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
                }
                answer = route.answer(query(exchange), body);
            } catch (Failure failure) {
                status = failure.status;
                answer = failure.body;
            } catch (RuntimeException e) {
                status = 400;
                answer = Map.of("Message", "Bad request: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (answer == null) {
                exchange.sendResponseHeaders(status, -1);
            } else {
                byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            result.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return result;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String line(JsonObject place) {
        return text(place, "street") + " " + text(place, "house") + ", " + text(place, "city");
    }

    /** "lat,lng" as {lat, lng}; ArcGIS writes "lng,lat". */
    private static double[] point(String value, boolean lngFirst) {
        String[] parts = value.split(",");
        double first = Double.parseDouble(parts[0]);
        double second = Double.parseDouble(parts[1]);
        return lngFirst ? new double[]{second, first} : new double[]{first, second};
    }

    /** The place nearest to the point, or null when every place is farther than SERVED_RADIUS_KM. */
    private JsonObject nearest(double[] point) {
        JsonObject result = null;
        double best = SERVED_RADIUS_KM;
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            double distance = kilometres(point, new double[]{place.get("lat").getAsDouble(), place.get("lng").getAsDouble()});
            if (distance <= best) {
                best = distance;
                result = place;
            }
        }
        return result;
    }

    /** Great-circle distance. */
    private static double kilometres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
