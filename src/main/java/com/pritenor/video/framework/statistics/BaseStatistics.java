/*
 * Base for objects that report themselves: each report method hands this object to
 * StatisticsUtils2, which builds the report from getEntity() and returns false if that is null or
 * if reporting has not started.
 */
package com.pritenor.video.framework.statistics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description：实体统计基类
 */
public abstract class BaseStatistics {

    public boolean reportView() {
        return StatisticsUtils2.getInstance().reportViewStatistics(this);
    }

    public boolean reportClick() {
        return StatisticsUtils2.getInstance().reportClickStatistics(this);
    }

    public boolean reportEvent() {
        return StatisticsUtils2.getInstance().reportEventStatistics(this);
    }

    protected abstract StatisticsEntity getEntity();

    /**
     * Kept at runtime on fields so it can be read by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface IStatistics {
        String[] key();
    }
}
