/*
 * Single daemon worker that drains the shared queue in order, one message at a time. For each
 * message it reads the server address from the config store at send time, opens a new socket,
 * writes the message, and relays every reply line as a broadcast until the server closes the
 * connection. Only then does it take the next message, so a long upgrade exchange holds back later
 * messages. Failures are logged and the loop moves on to the next message.
 */
package com.galvono.znzk.communication;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvono.znzk.application.MainApplication;
import com.galvono.znzk.communication.protocol.SyncMessage;
import com.galvono.znzk.util.Actions;
import com.galvono.znzk.util.DataCenterSharedPreferences;
import com.galvono.znzk.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;

/**
 * The app's link to the sync server at pref sync_data_services (host:port). Each message goes out
 * as one JSON line ({"command", "deviceid"}) on its own connection; each line the server answers
 * ({"code", "progress", "max"}) until it closes is an upgrade reply, broadcast as
 * Actions.ZHUJI_UPDATE with extras data (the code), progress and max.
 */
public class SyncLink extends Thread {
    private final BlockingQueue<SyncMessage> messages;

    public SyncLink(BlockingQueue<SyncMessage> messages) {
        super("SyncLink");
        this.messages = messages;
        // Daemon, so this thread, which blocks forever on take, does not by itself keep the
        // process's VM running.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (true) {
                // take blocks until a message arrives; an interrupt is the only way out of the
                // loop.
                send(messages.take());
            }
        } catch (InterruptedException e) {
            LogUtil.i("sync link stopped");
        }
    }

    private void send(SyncMessage message) {
        String server = DataCenterSharedPreferences.getInstance(MainApplication.app, "config").getString("sync_data_services", "");
        // The port is whatever follows the last colon: for server:9000 the host is server and the
        // port is 9000. A value without a colon, including the empty default, makes substring
        // throw, and the catch below logs it.
        int colon = server.lastIndexOf(':');
        try (Socket socket = new Socket(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            // The trailing newline ends the message, matching the line-by-line reading the replies
            // use.
            socket.getOutputStream().write((JSON.toJSONString(message) + "\n").getBytes(StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                JSONObject reply = JSON.parseObject(line);
                // getIntValue reads a missing field as 0, so a reply without progress still
                // broadcasts progress 0. A line that is not a JSON object throws, which ends this
                // connection through the catch.
                MainApplication.app.sendBroadcast(new Intent(Actions.ZHUJI_UPDATE)
                        .putExtra("data", reply.getIntValue("code"))
                        .putExtra("progress", reply.getIntValue("progress"))
                        .putExtra("max", reply.getIntValue("max")));
            }
        } catch (Exception e) {
            // Any failure, whether a refused connection, a bad port or a bad reply, is only
            // logged: the message is dropped and not retried.
            LogUtil.i("sync server " + server + ": " + e);
        }
    }
}
