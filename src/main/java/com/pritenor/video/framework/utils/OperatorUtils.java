/*
 * Treats a BaseEntity's showValue as a bit set, setting, clearing or testing bits on it, with a
 * null entity ignored or answered false, plus plain int wrappers for AND and shifts.
 */
package com.pritenor.video.framework.utils;

import com.pritenor.video.framework.entity.BaseEntity;

/**
 * 位操作工具类
 *
 */
public class OperatorUtils {

    /**
     * 通过位或操作修改entity的showValue
     */
    public static void addOrValue(BaseEntity entity, int value) {
        if (null == entity) {
            return;
        }
        entity.setShowValue(entity.getShowValue() | value);
    }

    /**
     * 通过位与非操作去除entity的showValue中的指定位
     */
    public static void removeOrValue(BaseEntity entity, int source) {
        if (null == entity) {
            return;
        }
        // Example: showValue 0b0111 with source 0b0010 leaves 0b0101.
        entity.setShowValue(entity.getShowValue() & (~source));
    }

    /**
     * 通过与运算检查entity的showValue是否包含指定位
     */
    public static boolean checkAndValue(BaseEntity entity, int source) {
        if (null == entity) {
            return false;
        }
        // All bits of source must be set: showValue 0b0110 with source 0b0010 is true, with 0b0011
        // false; a source of 0 always gives true.
        return (source == (entity.getShowValue() & source));
    }

    /**
     * 计算a与b的按位与结果
     */
    public static int addAndValue(int a, int b) {
        return a & b;
    }

    /**
     * 操作移位算术左移
     */
    public static int getMoveLeft(int a, int b) {
        return a << b;
    }

    /**
     * 按位算术右移
     */
    public static int getMoveRight(int a, int b) {
        return a >> b;
    }

}
