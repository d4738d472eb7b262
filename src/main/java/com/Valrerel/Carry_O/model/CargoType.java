/*
 * Cargo type row with chainable setters except setName. asAny turns an instance into the catch-all
 * entry.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;

/**
 * 货物类型(type_cargo)
 */
public class CargoType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /** 是否可选"不限" */
    private boolean anyAllowed;

    public int getId() {
        return id;
    }

    public CargoType setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns void, so it cannot be chained like the other setters.
     */
    public void setName(String name) {
        this.name = name;
    }

    /** 作为"不限"一项 */
    public CargoType asAny() {
        // Overwrites this instance itself, not a copy, with id 0. anyAllowed is left as it was.
        id = 0;
        name = "不限";
        return this;
    }

    public boolean isAnyAllowed() {
        return anyAllowed;
    }

    public CargoType setAnyAllowed(boolean anyAllowed) {
        this.anyAllowed = anyAllowed;
        return this;
    }
}
