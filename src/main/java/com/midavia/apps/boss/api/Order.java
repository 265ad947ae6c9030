/*
 * Read-only view of one order record: the class has getters only, and its three time getters
 * convert the stored values from milliseconds to seconds.
 */
package com.midavia.apps.boss.api;

public class Order {
    /**
     * Status codes compared against getStatus; no constant uses 2, so a status of 2 matches none
     * of them.
     */
    public static final int ORDER_STATUS_COMPLETED = 0;
    public static final int ORDER_STATUS_PAYABLE = 1;
    public static final int ORDER_STATUS_CANCELING = 3;
    public static final int ORDER_STATUS_CANCELLED = 4;
    public static final int ORDER_STATUS_REFUND = 5;

    private String ext1;
    private String ext2;
    private String snapshot;
    private String detail;
    private int cpNotified;
    private String description;
    private int status;
    private String userid;
    private int payment;
    private String orderid;
    private int price;

    public String getPayid() {
        return payid;
    }

    private String payid;
    private String requestid;
    private int type;
    /**
     * Stored in milliseconds, as the getters below divide by 1000.
     */
    private long createTime;
    private long updateTime;
    private long payTime;
    private int parentid;
    private int isLeaf;


    private int err_code;

    public String getDescription() {
        return description;
    }

    public String getOrderid() {
        return orderid;
    }


    public String getUserid() {
        return userid;
    }


    public String getRequestid() {
        return requestid;
    }


    public int getPrice() {
        return price;
    }


    public int getPayment() {
        return payment;
    }


    public int getType() {
        return type;
    }


    public int getStatus() {
        return status;
    }


    // times are stored in milliseconds and returned in seconds
    public long getCreateTime() {
        // Integer division truncates, so a createTime of 1999 ms returns 1 second.
        return createTime/1000;
    }


    public long getUpdateTime() {
        return updateTime/1000;
    }


    public long getPayTime() {
        return payTime / 1000;
    }


    public int getParentid() {
        return parentid;
    }


    public int getIsLeaf() {
        return isLeaf;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public String getDetail() {
        return detail;
    }

    public int getCpNotified() {
        return cpNotified;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public int getErr_code() {
        return err_code;
    }
}
