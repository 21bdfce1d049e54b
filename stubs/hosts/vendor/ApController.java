/*
 * Stand-in for a controller in AP mode, on loopback: /collect answers its log as JSON; /post
 * takes the home Wi-Fi (ssid, password) and answers its mid, and the controller then comes online
 * at the cloud.
 */
package vendor;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ApController {
    public final JSONObject log = new JSONObject();
    private final HttpServer server;

    public ApController(String mid, CloudServer cloud) throws IOException {
        log.put("mid", mid);
        log.put("server_connect", "FALSE");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/collect", exchange -> send(exchange, log.toJSONString()));
        server.createContext("/post", exchange -> {
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                log.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            if (log.containsKey("ssid") && !log.getString("ssid").isEmpty()) {
                log.put("server_connect", "TRUE");
                cloud.online.add(mid);
            }
            send(exchange, new JSONObject().fluentPut("mid", mid).toJSONString());
        });
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
