/*
 * Serializable container for a response made of a resource string, result string, int status,
 * GLOBAL_API_UUID, one DetailEntity and a list of PayTypeListEntity. Both nested classes are
 * static and implement Serializable too, so a PingAnCard can be serialized together with its
 * detail and list elements. All state lives in private fields with matching accessors. No
 * constructor or validation exists, so every field stays null, zero or false until its setter
 * runs.
 */
package com.renlenia.cardson.entity;

import java.io.Serializable;
import java.util.List;

public class PingAnCard implements Serializable {

    private String resource;
    private String result;
    private DetailEntity detail;
    private String GLOBAL_API_UUID;
    private int status;
    /**
     * The field name starts with a capital P. setPayTypeList keeps the caller's list reference
     * without copying, and getPayTypeList returns that same reference, so changes made through
     * either side show in this object.
     */
    private List<PayTypeListEntity> PayTypeList;

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setDetail(DetailEntity detail) {
        this.detail = detail;
    }

    public void setGLOBAL_API_UUID(String GLOBAL_API_UUID) {
        this.GLOBAL_API_UUID = GLOBAL_API_UUID;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPayTypeList(List<PayTypeListEntity> PayTypeList) {
        this.PayTypeList = PayTypeList;
    }

    public String getResource() {
        return resource;
    }

    public String getResult() {
        return result;
    }

    public DetailEntity getDetail() {
        return detail;
    }

    public String getGLOBAL_API_UUID() {
        return GLOBAL_API_UUID;
    }

    public int getStatus() {
        return status;
    }

    public List<PayTypeListEntity> getPayTypeList() {
        return PayTypeList;
    }

    /**
     * Holds one recharge record. Golds and Money are doubles while GiveGolds and GoldRechargeLogID
     * are ints, so fractional values survive only in the first two.
     */
    public static class DetailEntity implements Serializable {
        private double Golds;
        private String CreateTime;
        private int GiveGolds;
        /**
         * Status here is separate from the outer PingAnCard status. Each object has its own
         * accessor and nothing links the two.
         */
        private int Status;
        private String OrderNum;
        private double Money;
        private int GoldRechargeLogID;

        public void setGolds(double Golds) {
            this.Golds = Golds;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public void setGiveGolds(int GiveGolds) {
            this.GiveGolds = GiveGolds;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public void setOrderNum(String OrderNum) {
            this.OrderNum = OrderNum;
        }

        public void setMoney(double Money) {
            this.Money = Money;
        }

        public void setGoldRechargeLogID(int GoldRechargeLogID) {
            this.GoldRechargeLogID = GoldRechargeLogID;
        }

        public double getGolds() {
            return Golds;
        }

        public int getStatus() {
            return Status;
        }

        public String getOrderNum() {
            return OrderNum;
        }

        public double getMoney() {
            return Money;
        }

        public int getGoldRechargeLogID() {
            return GoldRechargeLogID;
        }

        public int getGiveGolds() {
            return GiveGolds;
        }

        public String getCreateTime() {
            return CreateTime;
        }
    }

    /**
     * Describes one payment option: display name, logo, ApiUrl, limits and flags.
     */
    public static class PayTypeListEntity implements Serializable {
        private String Name;
        private String ApiUrl;
        private String Logo;
        private int ID;
        /**
         * MaxAmount_ and MaxAmount are two independent int fields with separate accessors. Setting
         * one never changes the other.
         */
        private int MaxAmount_;
        private String VersionBorder;
        private boolean IsWap;
        private int MaxAmount;
        private String System;
        private String Desc;
        private boolean IsGoOn;

        /**
         * The boolean accessors use different prefixes: isIsGoOn and getIsWap. JavaBeans
         * introspection derives the properties isGoOn and isWap from them.
         */
        public boolean isIsGoOn() {
            return IsGoOn;
        }

        public void setIsGoOn(boolean isGoOn) {
            IsGoOn = isGoOn;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setApiUrl(String ApiUrl) {
            this.ApiUrl = ApiUrl;
        }

        public void setLogo(String Logo) {
            this.Logo = Logo;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public void setMaxAmount_(int MaxAmount_) {
            this.MaxAmount_ = MaxAmount_;
        }

        public void setVersionBorder(String VersionBorder) {
            this.VersionBorder = VersionBorder;
        }

        public void setIsWap(boolean IsWap) {
            this.IsWap = IsWap;
        }

        public void setMaxAmount(int MaxAmount) {
            this.MaxAmount = MaxAmount;
        }

        public void setSystem(String System) {
            this.System = System;
        }

        public void setDesc(String Desc) {
            this.Desc = Desc;
        }

        public String getName() {
            return Name;
        }

        public String getApiUrl() {
            return ApiUrl;
        }

        public String getLogo() {
            return Logo;
        }

        public int getID() {
            return ID;
        }

        public int getMaxAmount_() {
            return MaxAmount_;
        }

        public String getVersionBorder() {
            return VersionBorder;
        }

        public boolean getIsWap() {
            return IsWap;
        }

        public int getMaxAmount() {
            return MaxAmount;
        }

        public String getSystem() {
            return System;
        }

        public String getDesc() {
            return Desc;
        }
    }
}
