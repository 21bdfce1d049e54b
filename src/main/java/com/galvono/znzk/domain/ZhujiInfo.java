/*
 * Serializable controller record that DatabaseOperator fills from ZHUJI_STATUSINFO.
 * DeviceExpandableAdapter shows its name as a group row, and masterid is the column
 * queryDeviceZhuJiInfo looks rows up by.
 */
package com.galvono.znzk.domain;

import java.io.Serializable;

/**
 * A controller: its row id in the app's database and its master id at the cloud.
 */
public class ZhujiInfo implements Serializable {
    private long id;
    private String masterid;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMasterid() {
        return masterid;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
