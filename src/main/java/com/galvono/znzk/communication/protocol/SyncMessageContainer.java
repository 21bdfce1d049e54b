/*
 * Process-wide queue between producers and the single SyncLink worker. Producers offer messages,
 * and the first offer creates and starts the link, which then takes messages in order for the rest
 * of the process.
 */
package com.galvono.znzk.communication.protocol;

import com.galvono.znzk.communication.SyncLink;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the messages for the sync server until the link sends them.
 */
public class SyncMessageContainer {
    private static final SyncMessageContainer instance = new SyncMessageContainer();
    private final BlockingQueue<SyncMessage> sendMessages = new LinkedBlockingQueue<>();
    private SyncLink link;

    public static SyncMessageContainer getInstance() {
        return instance;
    }

    /**
     * Queues the message, and starts the link the first time there is something to send.
     */
    public synchronized void produceSendMessage(SyncMessage message) {
        // The queue is unbounded, so offer always succeeds, and messages queued before the link
        // starts are sent once it runs.
        sendMessages.offer(message);
        // The method is synchronized, so two first calls at the same time cannot start two links
        // on the same queue.
        if (link == null) {
            link = new SyncLink(sendMessages);
            link.start();
        }
    }
}
