/*
 * Pairs a serial string with a title. The setters return this for chaining, and PayRecord, itself
 * Serializable, stores one in its detail field.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;

/**
 * 账单详情: 流水号与标题
 */
public class PayDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String serial;
    private String title;

    public PayDetail setSerial(String serial) {
        this.serial = serial;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PayDetail setTitle(String title) {
        this.title = title;
        return this;
    }
}
