/*
 * Stand-in for the sync server, which commands the controllers, on loopback. It logs each
 * message; to rq_pudate it answers into, progress up to 100 and success, or wakeup for a device
 * that sleeps. Lines are JSON, one a message.
 */
package vendor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvono.znzk.communication.protocol.SyncMessage.CodeMenu;
import com.galvono.znzk.communication.protocol.SyncMessage.CommandMenu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyncServer {
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** Ids of the devices that sleep and cannot be upgraded now. */
    public final Set<Long> sleeping = ConcurrentHashMap.newKeySet();
    private final ServerSocket server;

    public SyncServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) serve(server.accept());
            } catch (IOException e) {
                System.out.println("sync stand-in stopped");
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) throws IOException {
        try (socket; PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            JSONObject message = JSON.parseObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
            System.out.println("sync stand-in received " + message);
            received.add(message);
            if (message.getIntValue("command") != CommandMenu.rq_pudate.value()) return;
            if (sleeping.contains(message.getLong("deviceid"))) {
                reply(out, CodeMenu.rp_pupdate_wakeup, 0);
                return;
            }
            reply(out, CodeMenu.rp_pupdate_into, 0);
            for (int progress = 25; progress <= 100; progress += 25) reply(out, CodeMenu.rp_pupdate_progress, progress);
            reply(out, CodeMenu.rp_pupdate_success, 100);
        }
    }

    private void reply(PrintWriter out, CodeMenu code, int progress) {
        out.println(new JSONObject().fluentPut("code", code.value()).fluentPut("progress", progress).fluentPut("max", 100));
    }
}
