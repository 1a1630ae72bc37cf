/*
 * Holds one shop card listing tied to a member, province and city, with its name, pictures,
 * prices, sales and comment figures, persisted with ORMLite. Fields marked @DatabaseField become
 * columns. shopId, the instalment amounts, commentLevel, supervisionMode and labelList are kept
 * only in memory and read back at their defaults (0, false or null) after a database load.
 * Accessors copy values without checks.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

public class MaybeLike {

    /**
     * Unlike the caller-set keys of the other entities, this id is generated by the database on
     * insert. A new object can be created with the id left at 0, and ORMLite writes the assigned
     * value back into it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int provinceId;
    @DatabaseField
    private int cityId;
    @DatabaseField
    private int memberId;
    @DatabaseField
    private String name;
    /**
     * picJson and pic are separate columns, and nothing here derives one from the other, so both
     * must be set when both are needed.
     */
    @DatabaseField
    private String picJson;
    @DatabaseField
    private String pic;
    @DatabaseField
    private String discount;
    @DatabaseField
    private double mustPayMoney;
    @DatabaseField
    private int shopCardId;
    /**
     * The field name is capitalised, so the default column name is CommentNum. The accessors
     * getCommentNum and setCommentNum still follow the usual pattern.
     */
    @DatabaseField
    private int CommentNum;
    @DatabaseField
    private int limitCount;
    /**
     * Distance is text here, unlike the double used by FavouriteSecondCard. It is stored and
     * returned exactly as set and must be parsed before any arithmetic.
     */
    @DatabaseField
    private String distance;
    @DatabaseField
    private int saleCount;
    @DatabaseField
    private String remained;
    /**
     * originalPrice and mustPayMoney are stored independently. No discount is computed from them
     * here, and discount itself is kept as text.
     */
    @DatabaseField
    private double originalPrice;
    @DatabaseField
    private String briefDesc;

    private int shopId;
    private boolean canInstalment;
    private double periodPayMoney;
    private double firstPayMoney;
    private double frozenMoney;
    private double commentLevel;

    private int supervisionMode;
    /**
     * This list is not persisted, so after a database read it is null rather than empty, and
     * callers must null-check it before iterating.
     */
    private List<DicLabel> labelList;

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getCommentNum() {
        return CommentNum;
    }

    public void setCommentNum(int CommentNum) {
        this.CommentNum = CommentNum;
    }

    public List<DicLabel> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<DicLabel> labelList) {
        this.labelList = labelList;
    }

    public double getCommentLevel() {
        return commentLevel;
    }

    public void setCommentLevel(double commentLevel) {
        this.commentLevel = commentLevel;
    }

    public int getShopCardId() {
        return shopCardId;
    }

    public void setShopCardId(int shopCardId) {
        this.shopCardId = shopCardId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    /**
     * This getter uses the get prefix for a boolean, unlike isCanInstalment in
     * FavouriteSecondCard, so code written against both classes must call different method names.
     */
    public boolean getCanInstalment() {
        return canInstalment;
    }

    public void setCanInstalment(boolean canInstalment) {
        this.canInstalment = canInstalment;
    }

    public double getPeriodPayMoney() {
        return periodPayMoney;
    }

    public void setPeriodPayMoney(double periodPayMoney) {
        this.periodPayMoney = periodPayMoney;
    }

    public double getFirstPayMoney() {
        return firstPayMoney;
    }

    public void setFirstPayMoney(double firstPayMoney) {
        this.firstPayMoney = firstPayMoney;
    }

    public double getFrozenMoney() {
        return frozenMoney;
    }

    public void setFrozenMoney(double frozenMoney) {
        this.frozenMoney = frozenMoney;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBriefDesc() {
        return briefDesc;
    }

    public void setBriefDesc(String briefDesc) {
        this.briefDesc = briefDesc;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public String getRemained() {
        return remained;
    }

    public void setRemained(String remained) {
        this.remained = remained;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicJson() {
        return picJson;
    }

    public void setPicJson(String picJson) {
        this.picJson = picJson;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public double getMustPayMoney() {
        return mustPayMoney;
    }

    public void setMustPayMoney(double mustPayMoney) {
        this.mustPayMoney = mustPayMoney;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
    public int getSaleCount() {
        return saleCount;
    }
    public void setSaleCount(int SaleCount) {
        this.saleCount = SaleCount;
    }

    public int getSupervisionMode() {
        return supervisionMode;
    }

    public void setSupervisionMode(int supervisionMode) {
        this.supervisionMode = supervisionMode;
    }

}
