/*
 * Static helpers that turn epoch-millisecond times into display text and day counts. They cover
 * localized "ago" text from app plural resources, Chinese pull-to-refresh tips and weekday names,
 * clock-style durations and current-time strings. getTimeIntervalByDate combines whole elapsed
 * days with the calendar-day difference from getTimeIntervalByDay. Calendar-based methods use the
 * default Calendar from Calendar.getInstance().
 */
package com.pritenor.video.framework.utils;

import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final long MINUTE = 60000;
    private static final long HOUR = MINUTE * 60;
    private static final long DAY = HOUR * 24;
    private static final long MONTH = DAY * 31;// 每月月份同为31天
    /**
     * 372 = 12 × 31, so a YEAR is exactly twelve of these fixed MONTH units.
     */
    private static final long YEAR = DAY * 372;// 没有计算闰年

    /**
     * The pattern yields a 14-digit string from year down to seconds; getVideoNameTime uses it.
     */
    public static final SimpleDateFormat FORMAT_DEFAULT = new SimpleDateFormat(
            "yyyyMMddHHmmss");

    /**
     * 根据与当前时间的差值返回相对时间描述（如几分钟前、几天前）
     * 
     * @param time
     *            时间的毫秒数
     * @return 相对时间描述
     */
    public static String getRelativeTimeFormatText(long time) {
        Date now = new Date();
        // All comparisons are strict and counts truncate. Exactly one minute falls to moment_ago,
        // and a future time gives a negative difference that also falls to moment_ago. For
        // 11,400,000 ms, HOUR is passed, 11,400,000 / 3,600,000 = 3, and 3 is used both to pick
        // the plural form and as the format argument.
        long relativity = now.getTime() - time;
        if (relativity > YEAR) {
            return FrameworkApplication.getAppContext().getResources().getQuantityString(R.plurals.year_ago, (int)(relativity / YEAR), (int) (relativity / YEAR));
        } else if (relativity > MONTH) {
            return FrameworkApplication.getAppContext().getResources().getQuantityString(R.plurals.month_ago, (int)(relativity / MONTH), (int) (relativity / MONTH));
        } else if (relativity > DAY) {
            return FrameworkApplication.getAppContext().getResources().getQuantityString(R.plurals.day_ago, (int)(relativity / DAY), (int) (relativity / DAY));
        } else if (relativity > HOUR) {
            return FrameworkApplication.getAppContext().getResources().getQuantityString(R.plurals.hour_ago, (int)(relativity / HOUR), (int) (relativity / HOUR));
        } else if (relativity > MINUTE) {
            return FrameworkApplication.getAppContext().getResources().getQuantityString(R.plurals.minute_ago, (int)(relativity / MINUTE), (int) (relativity / MINUTE));
        } else {
            return FrameworkApplication.getAppContext().getResources().getString(R.string.moment_ago);
        }
    }

    /**
     * 判断两个Calendar是否为同一天
     * 
     * @param calendar1
     *            要比较的Calendar对象
     * @param calendar2
     *            要比较的Calendar对象
     * @return 是否为同一天
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        // Both the year and the day of year must match; each Calendar is read in its own time
        // zone.
        return calendar1.get(Calendar.DAY_OF_YEAR) == calendar2
                .get(Calendar.DAY_OF_YEAR)
                && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    /**
     * 对比两个日期之间的时间间隔.当间隔小于一天又实际超过一天的按照实际时间计算（比如22:00和第二天的09:00间隔为1天）
     * 
     * @param startValue
     *            开始日期的毫秒数
     * @param valueTo
     *            结束日期的毫秒数
     * @return
     */
    public static int getTimeIntervalByDate(long startValue, long valueTo) {
        Calendar calendarFrom = Calendar.getInstance();
        Calendar calendarTo = Calendar.getInstance();
        calendarFrom.setTimeInMillis(startValue);
        calendarTo.setTimeInMillis(valueTo);
        // Whole 24-hour periods, truncated toward zero: 22:00 to 09:00 the next day gives 11 / 24
        // = 0.
        int interval = (int) ((calendarTo.getTimeInMillis() - calendarFrom
                .getTimeInMillis()) / HOUR / 24);

        int trueInterval = DateUtils.getTimeIntervalByDay(startValue, valueTo);
        // With under a day elapsed, the result is just the sign of the calendar-day difference, so
        // the 22:00 to 09:00 case returns 1.
        if (interval == 0) {
            if (trueInterval == 0) {
                return 0;
            } else if (trueInterval > 0) {
                return 1;
            } else if (trueInterval < 0) {
                return -1;
            }
        } else if (interval > 0) {
            // The result can go up by at most one. For 22:00 to 01:00 three calendar days later,
            // 51 hours give 2, trueInterval is 3, and 3 is returned.
            if (interval < trueInterval) {
                interval = interval + 1;
            }
            return interval;
        } else if (interval < 0) {
            if (interval > trueInterval) {
                interval = interval - 1;
            }
            return interval;
        }
        return interval;
    }

    /**
     * 获取两个日期之间按日历日计算的天数差，跨年时按较早年份的实际天数计
     * 
     * @param valueFrom
     *            开始日期的毫秒数
     * @param valueTo
     *            结束日期的毫秒数
     * @return
     */
    public static int getTimeIntervalByDay(long valueFrom, long valueTo) {
        Calendar calendarFrom = Calendar.getInstance();
        Calendar calendarTo = Calendar.getInstance();
        calendarFrom.setTimeInMillis(valueFrom);
        calendarTo.setTimeInMillis(valueTo);
        // Only one offset, the earlier year's actual length, is applied whatever the year gap. For
        // example, day 365 to day 1 of the next year gives 1 - 365 + 365 = 1.
        int day = calendarTo.get(Calendar.DAY_OF_YEAR)
                - calendarFrom.get(Calendar.DAY_OF_YEAR);
        if (calendarTo.get(Calendar.YEAR) > calendarFrom.get(Calendar.YEAR)) {
            day = day + calendarFrom.getActualMaximum(Calendar.DAY_OF_YEAR);
        } else if (calendarTo.get(Calendar.YEAR) < calendarFrom
                .get(Calendar.YEAR)) {
            // Going back across a year boundary: day 1 to day 365 of the previous year gives 365 -
            // 1 - 365 = -1.
            day = day - calendarTo.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return day;
    }

    /**
     * 下拉刷新等 根据不同的时间返回不同的tip
     */
    public static String getRefreshTipsByTime(long lastUpdateTime) {
        // This label is also returned when lastUpdateTime is 0, when the time is in the future, or
        // when formatting throws.
        String label = "刚刚";
        try {
            if (lastUpdateTime != 0) {
                long spaceTime = System.currentTimeMillis() - lastUpdateTime;
                if (spaceTime <= MINUTE) {
                    label = "刚刚";
                } else if (spaceTime <= HOUR) {
                    // For 150,000 ms, 150,000 / 60,000 = 2 minutes; exactly 60,000 ms still counts
                    // as the first case.
                    label = (spaceTime / MINUTE) + "分钟前";
                } else if (spaceTime <= 86400000) {
                    label = String.valueOf(spaceTime / HOUR) + "小时前";
                } else if (lastUpdateTime >= new Date(new Date().getYear(), 0,
                        1).getTime()) {
                    label = FormatUtils.formatDate(FormatUtils.DATE_15,
                            lastUpdateTime);
                } else {
                    label = FormatUtils.formatDate(FormatUtils.DATE_12,
                            lastUpdateTime);
                }
            }
        } catch (Exception e) {
        }
        return label;
    }

    /**
     * 时间转化
     * 
     * @return
     */
    public static String getVideoNameTime() {
        return getCurrentTime(FORMAT_DEFAULT);
    }

    /**
     * 获取系统当前时间
     * 
     * @return
     */
    public static String getCurrentTime(SimpleDateFormat simpleDateFormat) {
        // The result uses the passed formatter's pattern and time zone.
        long current = System.currentTimeMillis();
        Date date = new Date(current);
        return simpleDateFormat.format(date);
    }

    /**
     * 毫秒数转换为时间
     * 
     * @return 时间
     */
    public static String getFormatDuration(long duration) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        // Leftover milliseconds are dropped. 3,725,000 ms gives 0 days, 1 hour, 2 minutes and 5
        // seconds, so "01:02:05". 90,061,000 ms gives 1 day with 3,661,000 ms left, so
        // "1d01:01:01".
        long day = duration / dd;
        long hour = (duration - day * dd) / hh;
        long minute = (duration - day * dd - hour * hh) / mi;
        long second = (duration - day * dd - hour * hh - minute * mi) / ss;

        if (day == 0 && hour == 0) {
            return String.format("%02d:%02d", minute, second);
        } else if (day == 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%dd%02d:%02d:%02d", day, hour, minute,
                                 second);
        }
    }

    /**
     * 获取星期
     * 
     * @param time
     * @return
     */
    public static String getWeek(long time) {
        // Calendar numbers DAY_OF_WEEK from 1 for Sunday to 7 for Saturday, and exactly one branch
        // appends its character.
        StringBuffer week = new StringBuffer("星期");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            week.append("日");
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            week.append("一");
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            week.append("二");
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            week.append("三");
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            week.append("四");
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            week.append("五");
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            week.append("六");
        }
        return week.toString();
    }
}
