/*
 * Serializable holder of a group's id, logo and name, so it can travel as an intent extra. It has
 * no behaviour beyond its getters and setters.
 */
package com.galvono.znzk.domain;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    private long id;
    private String logo;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
