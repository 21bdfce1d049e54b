/*
 * Message written as JSON for the sync server through its getters. The enums map names to the
 * integers carried in the command field or in the server's code field, and value() gives the
 * integer to put into a message or compare with a reply. Callers set command from a CommandMenu
 * and then set the device id.
 */
package com.galvono.znzk.communication.protocol;

/**
 * A message to the sync server: a command about a device.
 */
public class SyncMessage {
    public enum CommandMenu {
        rq_refresh(1), rq_pudate(20);

        private final int value;

        CommandMenu(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * The server's replies to an upgrade.
     */
    public enum CodeMenu {
        rp_pupdate_into(21), rp_pupdate_progress(22), rp_pupdate_success(23), rp_pupdate_wakeup(24);

        private final int value;

        CodeMenu(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private int command;
    private long deviceid;

    public SyncMessage() {
    }

    /**
     * Stores the command's integer value; deviceid stays 0 until setDeviceid is called.
     */
    public SyncMessage(CommandMenu command) {
        this.command = command.value();
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public long getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }
}
