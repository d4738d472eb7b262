/*
 * Vehicle type row holding an id, a name and a default flag. The flag can only be set here and has
 * no getter in this class.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;

/**
 * 车型(type_vehicle)
 */
public class CargoType2 implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /** 是否为默认的"不限" */
    private boolean isDefault;

    public int getId() {
        return id;
    }

    public CargoType2 setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns CargoType2. CargoLength overrides this so chaining keeps its own type.
     */
    public CargoType2 setDefault(boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }
}
