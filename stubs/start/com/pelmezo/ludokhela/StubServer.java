// Stand-in for the app's web servers (remote config, ban check and site), built on okhttp's MockWebServer.
package com.pelmezo.ludokhela;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves /remote_config.json (the given config with "{{server}}" replaced by its own address),
 * answers the ban check's ?device_id= from a list of banned ids, and gives every other path a plain
 * page.
 */
public final class StubServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public final Set<String> bannedDeviceIds = new HashSet<>();
    public String config;

    public StubServer(String configTemplate, Collection<String> bannedDeviceIds) throws IOException {
        this.bannedDeviceIds.addAll(bannedDeviceIds);
        server.setDispatcher(this);
        server.start();
        config = configTemplate.replace("{{server}}", address());
    }

    public String address() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The URL the app's "config.url" setting points at. */
    public String configUrl() {
        return address() + "/remote_config.json";
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/remote_config.json")) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(config);
        }
        String deviceId = request.getRequestUrl().queryParameter("device_id");
        if (path.contains("bancheck") && deviceId != null) {
            JSONObject answer = new JSONObject();
            try {
                answer.put("banned", bannedDeviceIds.contains(deviceId));
                if (bannedDeviceIds.contains(deviceId)) {
                    answer.put("message", "This device has been suspended.");
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
        }
        // Every other path, the site's pages included, gets a 200 page that only shows the path,
        // not the site's content.
        return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>" + path + "</body></html>");
    }

    public void stop() throws IOException {
        server.shutdown();
    }
}
