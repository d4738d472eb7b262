/*
 * Data object for an area row or a picked location, with chainable setters. Three getters fall
 * back between fields: getAddress and getCityName fall back to name, and getDisplayName falls back
 * to city. Location-picking code changes one shared instance step by step.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;

/**
 * 地址: 数据库 geocode 行(省/市/区)或服务器给出的位置
 */
public class AddressInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    /** 数据库中的类型,或选择地址时的模式 */
    private int type;
    private int level;
    /** 地区名,或服务器给出的地点名 */
    private String name;
    /** 六位地区编码 */
    private int code;
    private double latitude;
    private double longitude;
    /** 百度城市编码 */
    private int bdId;
    private String city;
    /** 定位得到的详细地址 */
    private String address;
    /**
     * Stored and returned as is. Nothing in this class reads it.
     */
    private int flag;

    public int getId() {
        return id;
    }

    public AddressInfo setId(int id) {
        this.id = id;
        return this;
    }

    public int getType() {
        return type;
    }

    public AddressInfo setType(int type) {
        this.type = type;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public AddressInfo setLevel(int level) {
        this.level = level;
        return this;
    }

    public String getName() {
        return name;
    }

    public AddressInfo setName(String name) {
        this.name = name;
        return this;
    }

    public int getCode() {
        return code;
    }

    public AddressInfo setCode(int code) {
        this.code = code;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public AddressInfo setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public AddressInfo setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public int getBdId() {
        return bdId;
    }

    public AddressInfo setBdId(int bdId) {
        this.bdId = bdId;
        return this;
    }

    public String getCity() {
        return city;
    }

    public AddressInfo setCity(String city) {
        this.city = city;
        return this;
    }

    /** 没有详细地址时返回地点名 */
    public String getAddress() {
        // With address null and name set to a place name, the place name is returned.
        return address != null ? address : name;
    }

    public AddressInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public int getFlag() {
        return flag;
    }

    public AddressInfo setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    /** 城市名,没有时取地区名 */
    public String getCityName() {
        // Prefers city over name. For example, with city "A" and name "B" this returns "A".
        return city != null ? city : name;
    }

    /** 显示名,没有地点名时取城市名 */
    public String getDisplayName() {
        // The reverse of getCityName. With the same fields this returns "B", and it returns city
        // only when name is null.
        return name != null ? name : city;
    }
}
