/*
 * Holds one consumption record: card ID and name, money and golds paid, instalment number, status,
 * and its own and parent pay order IDs. One constructor sets all ten fields positionally, and the
 * empty one leaves numbers at zero and strings null. Setters allow each value to be changed later,
 * one at a time. Nothing validates or links the fields, so consistency between PayOrderID and
 * ParentPayOrderID is up to the caller.
 */
package com.renlenia.cardson.entity;

public class PingAnConsumRecord {
    private String ApiUrl;
    private String CreateTime;
    private long MemberCardID;
    private String MemberCardName;
    private double Money;
    private double PayGolds;
    private int PayInstalmentNo;
    private long PayOrderID;
    private int Status;
    /**
     * ParentPayOrderID is an int while PayOrderID is a long, so the parent reference holds only
     * values in int range.
     */
    private int ParentPayOrderID;

    /**
     * The argument order must match exactly. payOrderID is a long but parentPayOrderID is an int,
     * so swapping them either fails to compile or narrows the value.
     */
    public PingAnConsumRecord(String apiUrl, String createTime, long memberCardID, String memberCardName,
                              double money, double payGolds, int payInstalmentNo, long payOrderID, int status, int parentPayOrderID) {
        super();
        ApiUrl = apiUrl;
        CreateTime = createTime;
        MemberCardID = memberCardID;
        MemberCardName = memberCardName;
        Money = money;
        PayGolds = payGolds;
        PayInstalmentNo = payInstalmentNo;
        PayOrderID = payOrderID;
        Status = status;
        ParentPayOrderID = parentPayOrderID;
    }

    public String getApiUrl() {
        return ApiUrl;
    }

    public void setApiUrl(String apiUrl) {
        ApiUrl = apiUrl;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public long getMemberCardID() {
        return MemberCardID;
    }

    public void setMemberCardID(long memberCardID) {
        MemberCardID = memberCardID;
    }

    public String getMemberCardName() {
        return MemberCardName;
    }

    public void setMemberCardName(String memberCardName) {
        MemberCardName = memberCardName;
    }

    public double getMoney() {
        return Money;
    }

    public void setMoney(double money) {
        Money = money;
    }

    public double getPayGolds() {
        return PayGolds;
    }

    public void setPayGolds(double payGolds) {
        PayGolds = payGolds;
    }

    public int getPayInstalmentNo() {
        return PayInstalmentNo;
    }

    public void setPayInstalmentNo(int payInstalmentNo) {
        PayInstalmentNo = payInstalmentNo;
    }

    public long getPayOrderID() {
        return PayOrderID;
    }

    public void setPayOrderID(long payOrderID) {
        PayOrderID = payOrderID;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getParentPayOrderID() {
        return ParentPayOrderID;
    }

    public void setParentPayOrderID(int parentPayOrderID) {
        ParentPayOrderID = parentPayOrderID;
    }

    /**
     * Needed where an instance is created empty and filled through the setters.
     */
    public PingAnConsumRecord() {
        super();
    }
}
