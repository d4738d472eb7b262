/*
 * Describes one waybill: its id and code, the shipper who posted it, the matched driver and the
 * ids of drivers who grabbed it, the loading date, start and end addresses, cargo type, quantity
 * with its unit, vehicle and length type ids, freight, remark, comments and state. Setters return
 * this, so a waybill is filled in one chain, while the nested Comment keeps plain void setters.
 * Default serialization of a whole waybill writes every field it holds, so the MatchState,
 * DateBuilder and AddressInfo objects must be Serializable too; the test only puts the
 * ShipperEntity from getUser() into an Intent extra.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;
import java.util.List;

/**
 * 货单
 */
public class Waybill implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * A text code kept apart from the numeric id; the test queries waybills by id.
     */
    private String code;
    /** 货主 */
    private ShipperEntity user;
    /** 承运的车主 */
    private MatchState driver;
    /** 抢单车主的id,以逗号分隔 */
    private String grabberIds;
    /** 装货时间 */
    private DateBuilder date;
    private AddressInfo beginAddress;
    private AddressInfo endAddress;
    private int cargoTypeId;
    /** 单位: 0 吨, 其他 方 */
    private int unit;
    /**
     * A quantity measured in the unit above, so 12 with unit 0 means 12 tons.
     */
    private double amount;
    private int vehicleTypeId;
    /**
     * An id of a length type, while Vehicle stores its length as a plain int.
     */
    private int lengthTypeId;
    /** 运费 */
    private double freight;
    private String remark;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through
     * getComments; it is null until set.
     */
    private List<Comment> comments;
    /** 状态: 0 待抢, 4 运输中, 6 请求完成, 7 已完成, 8 已取消 */
    private int state;

    /**
     * Returned as-is; the test passes this id to the query that reads the waybill back.
     */
    public int getId() {
        return id;
    }

    public Waybill setId(int id) {
        this.id = id;
        return this;
    }

    public String getCode() {
        return code;
    }

    public Waybill setCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * The test reads this shipper from a queried waybill and sends it to UInfoActivity as the
     * "entity" extra.
     */
    public ShipperEntity getUser() {
        return user;
    }

    public Waybill setUser(ShipperEntity user) {
        this.user = user;
        return this;
    }

    public MatchState getDriver() {
        return driver;
    }

    public Waybill setDriver(MatchState driver) {
        this.driver = driver;
        return this;
    }

    public String getGrabberIds() {
        return grabberIds;
    }

    public Waybill setGrabberIds(String grabberIds) {
        this.grabberIds = grabberIds;
        return this;
    }

    public DateBuilder getDate() {
        return date;
    }

    public Waybill setDate(DateBuilder date) {
        this.date = date;
        return this;
    }

    public AddressInfo getBeginAddress() {
        return beginAddress;
    }

    public Waybill setBeginAddress(AddressInfo beginAddress) {
        this.beginAddress = beginAddress;
        return this;
    }

    public AddressInfo getEndAddress() {
        return endAddress;
    }

    public Waybill setEndAddress(AddressInfo endAddress) {
        this.endAddress = endAddress;
        return this;
    }

    public int getCargoTypeId() {
        return cargoTypeId;
    }

    public Waybill setCargoTypeId(int cargoTypeId) {
        this.cargoTypeId = cargoTypeId;
        return this;
    }

    public int getUnit() {
        return unit;
    }

    public Waybill setUnit(int unit) {
        this.unit = unit;
        return this;
    }

    public double getAmount() {
        return amount;
    }

    public Waybill setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public Waybill setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
        return this;
    }

    public int getLengthTypeId() {
        return lengthTypeId;
    }

    public Waybill setLengthTypeId(int lengthTypeId) {
        this.lengthTypeId = lengthTypeId;
        return this;
    }

    public double getFreight() {
        return freight;
    }

    public Waybill setFreight(double freight) {
        this.freight = freight;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public Waybill setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public Waybill setComments(List<Comment> comments) {
        this.comments = comments;
        return this;
    }

    public int getState() {
        return state;
    }

    public Waybill setState(int state) {
        this.state = state;
        return this;
    }

    /**
     * 货单评价
     */
    public static class Comment implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The same kind of score User keeps in its own grade field.
         */
        private int grade;

        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }
    }
}
