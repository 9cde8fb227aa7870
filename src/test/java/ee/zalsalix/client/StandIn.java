package ee.zalsalix.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ee.zalsalix.client.util.PreferencesUtil;
import ee.zalsalix.stub.StandInServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stand-in server of stubs/ on the port that the app's settings name, for one test, and
 * lets a test wait for the app's network work.
 */
public class StandIn extends ExternalResource {
    private StandInServer server;
    private String root;

    @Override
    protected void before() throws IOException {
        Uri api = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        root = "http://" + api.getHost() + ":" + api.getPort();
        server = new StandInServer(api.getPort(), Path.of("stubs/places.json"));
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** A call that a run makes in the user's or a driver's place; the answer's body. */
    public String call(String method, String path, String json) {
        try {
            return send(method, path, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Registers the number at the stand-in, as the verification screen does, and saves the phone
     * and client id that the app keeps; returns the PIN that the stand-in "sent".
     */
    public int register(Context context, String countryCode, String number) {
        JsonObject client = JsonParser.parseString(call("POST", "/api/verification/pin",
                "{\"CompanyId\": " + BuildConfig.COMPANY_ID + ", \"PhoneNumber\": \"" + countryCode + number + "\"}")).getAsJsonObject();
        PreferencesUtil.savePhone(countryCode, number, context);
        PreferencesUtil.saveClientId(client.get("Id").getAsInt(), context);
        return sentPin(countryCode + number);
    }

    /** The last PIN in the stand-in's outbox for the phone. */
    public int sentPin(String phone) {
        int pin = -1;
        for (JsonElement message : JsonParser.parseString(call("GET", "/outbox", null)).getAsJsonArray()) {
            if (message.getAsJsonObject().get("PhoneNumber").getAsString().equals(phone)) {
                pin = message.getAsJsonObject().get("PinCode").getAsInt();
            }
        }
        return pin;
    }

    private String send(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
