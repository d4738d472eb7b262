/*
 * Holds one notice as a serializable bean with an int type, its text content and a url. Each
 * setter returns the same instance, so a notice can be filled in one chained expression.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;

/**
 * 公告
 */
public class NoticeEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String content;
    private String url;

    public int getType() {
        return type;
    }

    public NoticeEntity setType(int type) {
        this.type = type;
        return this;
    }

    public String getContent() {
        return content;
    }

    public NoticeEntity setContent(String content) {
        this.content = content;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public NoticeEntity setUrl(String url) {
        this.url = url;
        return this;
    }
}
