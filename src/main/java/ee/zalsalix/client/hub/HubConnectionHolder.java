package ee.zalsalix.client.hub;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ee.zalsalix.client.R;
import ee.zalsalix.client.common.GsonProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps one connection to the API server's hub per listener, named by its hub and event. The server
 * keeps the response open and writes one JSON event a line: {"Event": name, "Message": {...}}.
 * OkHttp reads it, as its call can be cancelled while another thread reads.
 */
public class HubConnectionHolder {
	private static final Map<String, HubConnection<?>> CONNECTIONS = new HashMap<>();

	/**
	 * Connects for the listener's hub and group; a listener already added for the same hub and
	 * event is disconnected first.
	 */
	public static synchronized void addListener(BaseHubListener<?> listener, Context context) {
		disconnect(listener.getHub(), listener.getEventName());
		String url;
		try {
			url = context.getString(R.string.api_base_url) + "hub/" + listener.getHub().name()
					+ "?group=" + URLEncoder.encode(listener.getCustomGroupToken(), "UTF-8");
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
		HubConnection<?> connection = new HubConnection<>(listener, url);
		CONNECTIONS.put(getKey(listener.getHub(), listener.getEventName()), connection);
		connection.start();
	}

	/**
	 * Stops that listener and closes its connection; no later message reaches it.
	 */
	public static synchronized void disconnect(Hub hub, String eventName) {
		HubConnection<?> connection = CONNECTIONS.remove(getKey(hub, eventName));
		if (connection != null) {
			connection.close();
		}
	}

	private static String getKey(Hub hub, String eventName) {
		return hub.name() + "/" + eventName;
	}

	private static class HubConnection<T> extends Thread {
		private final BaseHubListener<T> listener;
		private final Call call;
		private volatile boolean closed;

		private HubConnection(BaseHubListener<T> listener, String url) {
			this.listener = listener;
			// No read timeout: the response stays open between events
			this.call = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build()
					.newCall(new Request.Builder().url(url).build());
			setDaemon(true);
		}

		@Override
		public void run() {
			try (Response response = call.execute()) {
				BufferedReader reader = new BufferedReader(response.body().charStream());
				String line;
				while (!closed && (line = reader.readLine()) != null) {
					JsonObject event = JsonParser.parseString(line).getAsJsonObject();
					if (!closed && listener.getEventName().equals(event.get("Event").getAsString())) {
						listener.onMessage(GsonProvider.getGson().fromJson(event.get("Message"), listener.getMessageClass()));
					}
				}
			}
			catch (IOException e) {
				if (!closed) {
					Log.e(HubConnectionHolder.class.getSimpleName(), "Hub connection lost", e);
				}
			}
		}

		/**
		 * Cancelling the call closes its socket at once, whichever thread is reading it.
		 */
		private void close() {
			closed = true;
			call.cancel();
		}
	}
}
