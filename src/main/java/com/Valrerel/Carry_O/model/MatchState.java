/*
 * Adds to User the owner's vehicle and two route records, a current release and a scheduled plan.
 * Each record has a state, begin and end addresses and a remark, and the plan also has a date.
 * updateTime and location complete the record. Some setters chain and return MatchState, while the
 * state, remark, update-time and location setters return void. The remarks, updateTime and
 * location have setters but no getters in this class.
 */
package com.Valrerel.Carry_O.model;

/**
 * 车主: 车辆、当前发布的车源(匹配)与预约车源(计划)
 */
public class MatchState extends User {
    private static final long serialVersionUID = 1L;

    private Vehicle vehicle;
    /** 车源发布状态: 0 未发布, 1 发布中 */
    private int releaseState;
    /**
     * Stored by reference. If the same AddressInfo is passed to several setters, a change through
     * one field shows in all of them.
     */
    private AddressInfo releaseBegin;
    private AddressInfo releaseEnd;
    private String releaseRemark;
    /** 预约车源状态: 0 未发布 */
    private int planState;
    /**
     * Its display text is only as current as the last refresh call on that DateBuilder.
     */
    private DateBuilder planDate;
    private AddressInfo planBegin;
    private AddressInfo planEnd;
    private String planRemark;
    private DateBuilder updateTime;
    private AddressInfo location;

    public Vehicle getVehicle() {
        return vehicle;
    }

    public MatchState setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        return this;
    }

    public int getReleaseState() {
        return releaseState;
    }

    public void setReleaseState(int releaseState) {
        this.releaseState = releaseState;
    }

    public AddressInfo getReleaseBegin() {
        return releaseBegin;
    }

    public MatchState setReleaseBegin(AddressInfo releaseBegin) {
        this.releaseBegin = releaseBegin;
        return this;
    }

    public AddressInfo getReleaseEnd() {
        return releaseEnd;
    }

    public MatchState setReleaseEnd(AddressInfo releaseEnd) {
        this.releaseEnd = releaseEnd;
        return this;
    }

    public void setReleaseRemark(String releaseRemark) {
        this.releaseRemark = releaseRemark;
    }

    public int getPlanState() {
        return planState;
    }

    public void setPlanState(int planState) {
        this.planState = planState;
    }

    public DateBuilder getPlanDate() {
        return planDate;
    }

    public MatchState setPlanDate(DateBuilder planDate) {
        this.planDate = planDate;
        return this;
    }

    public AddressInfo getPlanBegin() {
        return planBegin;
    }

    public MatchState setPlanBegin(AddressInfo planBegin) {
        this.planBegin = planBegin;
        return this;
    }

    public AddressInfo getPlanEnd() {
        return planEnd;
    }

    public MatchState setPlanEnd(AddressInfo planEnd) {
        this.planEnd = planEnd;
        return this;
    }

    public void setPlanRemark(String planRemark) {
        this.planRemark = planRemark;
    }

    public void setUpdateTime(DateBuilder updateTime) {
        this.updateTime = updateTime;
    }

    public void setLocation(AddressInfo location) {
        this.location = location;
    }
}
