/*
 * Serializable bean holding one cost entry: a money amount as a double plus three integer values
 * for times, given times and a type code. Each field has a plain getter and setter with no
 * validation or range check. A new instance starts with all four values at zero. Implementing
 * Serializable lets the whole entry go through Java serialization unchanged.
 */
package com.renlenia.cardson.entity;

import java.io.Serializable;

public class SingleCost implements Serializable {

    private double costMoney;
    private int costTimes;
    private int costGiveTimes;
    private int costType;


    public double getCostMoney() {
        return costMoney;
    }

    public void setCostMoney(double costMoney) {
        this.costMoney = costMoney;
    }

    public int getCostTimes() {
        return costTimes;
    }

    public void setCostTimes(int costTimes) {
        this.costTimes = costTimes;
    }

    public int getCostGiveTimes() {
        return costGiveTimes;
    }

    public void setCostGiveTimes(int costGiveTimes) {
        this.costGiveTimes = costGiveTimes;
    }

    public int getCostType() {
        return costType;
    }

    public void setCostType(int costType) {
        this.costType = costType;
    }
}
