package com.briretix.student.lib.model;

/**
 * A coupon of the user. Amounts are in cents and times in milliseconds. useConditionType 1 means
 * it applies from limitPrice on (0: no limit); applyProductType 1 means only some products (0:
 * all); applyUserType tells who could receive it (0 all, 1 new, 2 not yet paying, 3 some users).
 */
public class CouponsEntity {

    private int couponId;
    /**
     * In cents, so 500 is 5.00.
     */
    private int price;
    /**
     * Counts only when useConditionType is 1. For example, 10000 means usable from an order of
     * 100.00.
     */
    private int limitPrice;
    /**
     * The coupon is valid from activeBegin to activeEnd, both in milliseconds.
     */
    private long activeBegin;
    private long activeEnd;
    private int applyProductType;
    private int applyUserType;
    private int useConditionType;

    public int getCouponId() {
        return couponId;
    }

    public int getPrice() {
        return price;
    }

    public int getLimitPrice() {
        return limitPrice;
    }

    public long getActiveBegin() {
        return activeBegin;
    }

    public long getActiveEnd() {
        return activeEnd;
    }

    public int getApplyProductType() {
        return applyProductType;
    }

    public int getApplyUserType() {
        return applyUserType;
    }

    public int getUseConditionType() {
        return useConditionType;
    }
}
