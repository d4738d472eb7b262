/*
 * Describes one vehicle: id, licence string, picture, type code, an int length and a double load
 * weight. Only chained setters are declared, each returning this so a vehicle is built in one
 * expression, and being Serializable it can be placed in an Intent extra.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;

/**
 * 车辆
 */
public class Vehicle implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String licence;
    private String pic;
    private int type;
    private int length;
    private double weight;

    public Vehicle setId(int id) {
        this.id = id;
        return this;
    }

    public Vehicle setLicence(String licence) {
        this.licence = licence;
        return this;
    }

    public Vehicle setPic(String pic) {
        this.pic = pic;
        return this;
    }

    public Vehicle setType(int type) {
        this.type = type;
        return this;
    }

    public Vehicle setLength(int length) {
        this.length = length;
        return this;
    }

    public Vehicle setWeight(double weight) {
        this.weight = weight;
        return this;
    }
}
