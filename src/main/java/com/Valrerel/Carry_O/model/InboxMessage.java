/*
 * Plain holder for one inbox message row. Every setter except setRead returns this for chaining,
 * and id can be set but not read here.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 收件箱消息(本地 message 表)
 */
public class InboxMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int type;
    private String title;
    private String info;
    private String data;
    /**
     * java.util.Date is mutable and is stored by reference, so changing the passed object later
     * changes this message's time.
     */
    private Date time;
    /** 0 未读, 1 已读 */
    private int read;

    public InboxMessage setId(int id) {
        this.id = id;
        return this;
    }

    public int getType() {
        return type;
    }

    public InboxMessage setType(int type) {
        this.type = type;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public InboxMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getInfo() {
        return info;
    }

    public InboxMessage setInfo(String info) {
        this.info = info;
        return this;
    }

    public String getData() {
        return data;
    }

    public InboxMessage setData(String data) {
        this.data = data;
        return this;
    }

    public Date getTime() {
        return time;
    }

    public InboxMessage setTime(Date time) {
        this.time = time;
        return this;
    }

    public int getRead() {
        return read;
    }

    /**
     * Only changes this object. Any stored row is updated elsewhere, if at all.
     */
    public void setRead(int read) {
        this.read = read;
    }
}
