package com.Valrerel.Carry_O.model;

import java.io.Serializable;

/**
 * 车长(type_length)
 */
public class CargoLength implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /** 是否为默认的"不限" */
    private boolean isDefault;

    public CargoLength() {
    }

    public int getId() {
        return id;
    }

    public CargoLength setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public CargoLength setDefault(boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }
}
