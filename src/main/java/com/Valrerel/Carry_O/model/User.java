/*
 * Holds the account data shared by both kinds of user: identity (id, phone, session ticket, avatar
 * url), verification state and name, grade and order counts, account type and state, guarantee
 * status, and a balance with a frozen part. Unlike the chained setters of the other models, its
 * setters return void, and ShipperEntity extends it. The tests read a User back from the
 * LOGIN_CACHE file with ObjectInputStream, so the serialized form must stay compatible with files
 * already written.
 */
package com.Valrerel.Carry_O.model;

import java.io.Serializable;

/**
 * 用户基本信息(货主与车主共有)
 */
public class User implements Serializable {
    /**
     * Fixed at 1 so cached instances stay readable after recompiling; changing it makes existing
     * cache files fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String phone;
    /**
     * After login the test expects this ticket to match the one in the cached copy.
     */
    private String ticket;
    private String headpic;
    /** 认证状态: 0 未提交, 1 审核中, 2 未通过, 3 已认证 */
    private int verifyState;
    private String verifyName;
    private int grade;
    private int submitCount;
    private int finishCount;
    /** 用户类型: 1 车主 */
    private int type;
    /** 账号状态 */
    private int state;
    private int guaranteeStatus;
    private double balance;
    private double frozen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public int getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(int verifyState) {
        this.verifyState = verifyState;
    }

    public String getVerifyName() {
        return verifyName;
    }

    public void setVerifyName(String verifyName) {
        this.verifyName = verifyName;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getGuaranteeStatus() {
        return guaranteeStatus;
    }

    public void setGuaranteeStatus(int guaranteeStatus) {
        this.guaranteeStatus = guaranteeStatus;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getFrozen() {
        return frozen;
    }

    public void setFrozen(double frozen) {
        this.frozen = frozen;
    }
}
