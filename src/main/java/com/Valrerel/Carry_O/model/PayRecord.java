/*
 * Describes one payment record: an id, a PayDetail with serial and title, the manner, channel,
 * amount, last-modified time and status codes. Every setter returns this, so a record can be built
 * in one chain. Default Java serialization of a record also writes its PayDetail, which is why
 * PayDetail implements Serializable as well.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 充值/提现记录
 */
public class PayRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private PayDetail detail;
    private int manner;
    private int channel;
    private double amount;
    private Date lastModified;
    private int status;

    public PayRecord setId(int id) {
        this.id = id;
        return this;
    }

    public PayDetail getDetail() {
        return detail;
    }

    public PayRecord setDetail(PayDetail detail) {
        this.detail = detail;
        return this;
    }

    public PayRecord setManner(int manner) {
        this.manner = manner;
        return this;
    }

    public PayRecord setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    public double getAmount() {
        return amount;
    }

    public PayRecord setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public PayRecord setLastModified(Date lastModified) {
        this.lastModified = lastModified;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public PayRecord setStatus(int status) {
        this.status = status;
        return this;
    }
}
