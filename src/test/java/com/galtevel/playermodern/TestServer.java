package com.galtevel.playermodern;

import android.os.Looper;

import com.galtevel.playermodern.net.AuthService;
import com.galtevel.playermodern.util.Prefs;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' own server on this machine. It answers a path, or a path with the form fields other
 * than the code ("api.channels/?package_id=1"), with the JSON a test gave it; anything else is a
 * 404. Starting it points the app's server setting at it.
 */
public class TestServer {
    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apinew/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/apinew/".length());
            String fields = read(exchange.getRequestBody()).replaceAll("&?code=[^&]*", "").replaceAll("^&", "");
            String answer = answers.get(fields.isEmpty() ? path : path + "?" + fields);
            if (answer == null) answer = answers.get(path);
            byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Prefs.putString(AuthService.BASE_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort() + "/apinew/");
    }

    public TestServer answer(String path, String json) {
        answers.put(path, json.replace('\'', '"'));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Runs the main looper until condition holds, as the app's answers arrive from other threads.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
