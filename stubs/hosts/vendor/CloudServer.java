/*
 * Stand-in for the vendor cloud (HTTP /jdm/s3/..., /devicelogo/...) on loopback. It keeps real
 * state: the controllers online, those bound to the account, the groups and the statistics.
 */
package vendor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CloudServer {
    private static final Map<String, String> AREA_CODES = Map.of("CN", "86", "US", "1", "GB", "44", "DE", "49");
    /** Master ids of the controllers that are online. */
    public final Set<String> online = ConcurrentHashMap.newKeySet();
    /** The bound controllers by master id: the bind request and its dId. */
    public final Map<String, JSONObject> bound = new ConcurrentHashMap<>();
    /** The groups' member device ids by group id. */
    public final Map<Long, List<Long>> groups = new ConcurrentHashMap<>();
    public final List<JSONObject> statistics = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        if (path.startsWith("/devicelogo/")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", png);
            reply = png.toByteArray();
        } else {
            JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(path, body == null ? new JSONObject() : body).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private String answer(String path, JSONObject body) {
        switch (path) {
            case "/jdm/s3/sms/gcodeinfo": {
                // Without a region it cannot tell where the phone is.
                String region = body.getString("region");
                String code = region == null ? null : AREA_CODES.get(region);
                return code == null ? "" : new JSONObject().fluentPut("region", region).fluentPut("gcode", code).toJSONString();
            }
            case "/jdm/s3/dg/update": {
                if (!bound.containsKey(body.getString("masterid"))) return "-5";
                List<Long> ids = new CopyOnWriteArrayList<>();
                for (Object id : body.getJSONArray("ids")) ids.add(((JSONObject) id).getLong("id"));
                groups.put(body.getLong("id"), ids);
                return "0";
            }
            case "/jdm/s3/d/online_state":
                return online.contains(body.getString("key")) ? "1" : "0";
            case "/jdm/s3/d/find": {
                String key = body.getString("key");
                if (!online.contains(key)) return "-2";
                bound.putIfAbsent(key, body.fluentPut("dId", 1000L + bound.size()));
                return "0";
            }
            case "/jdm/s3/dzj/get": {
                JSONObject zhuji = bound.get(body.getString("m"));
                return zhuji == null ? "" : zhuji.toJSONString();
            }
            case "/jdm/s3/statistics/add":
                statistics.add(body);
                return "0";
            default:
                return "";
        }
    }
}
