/*
 * Pairs a Date with its display text. The text is stored, not computed, so it is null until
 * refresh runs and stays old after setDate until refresh is called again.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期及其显示文本
 */
public class DateBuilder implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date date;
    private String text;

    public Date getDate() {
        return date;
    }

    public DateBuilder setDate(Date date) {
        this.date = date;
        return this;
    }

    /**
     * 按日期重新生成显示文本,如 2018-05-01 08:30
     */
    public DateBuilder refresh() {
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads. A null date gives empty text, not null.
        text = date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
        return this;
    }

    public String getText() {
        return text;
    }
}
