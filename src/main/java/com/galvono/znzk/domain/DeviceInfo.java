/*
 * Serializable value object for a device row, passed between screens as an intent extra;
 * DeviceSetActivity reads it as device. The string fields hold the text from the ca and
 * control_type columns, which the enums name through value(). flag is list state that
 * DeviceExpandableAdapter shows as a tick; buildDeviceInfo leaves it false.
 */
package com.galvono.znzk.domain;

import java.io.Serializable;

/**
 * A device under a controller, or a controller itself (ca zhuji).
 */
public class DeviceInfo implements Serializable {
    public enum CaMenu {
        /**
         * value() returns the same text as the constant's name, so CaMenu.zhuji.value() is
         * "zhuji", the text to compare with getCa.
         */
        zhuji("zhuji");

        private final String value;

        CaMenu(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public enum ControlTypeMenu {
        zhuji("zhuji");

        private final String value;

        ControlTypeMenu(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    private long id;
    private String name;
    private String where;
    private String ca;
    private String controlType;
    /** Ticked in a list. */
    private boolean flag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
