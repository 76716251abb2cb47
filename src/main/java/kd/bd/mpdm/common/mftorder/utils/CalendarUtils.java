/*
 * Finds the nearest work day in an org's work calendar. The date is cut to its day, that day is
 * searched among the org's enabled, audited calendar rows, and the time of day from the input is
 * carried onto the result. A map supplied by the caller memoizes the answers, and callers can
 * reuse it across calls to avoid repeated queries.
 */
package kd.bd.mpdm.common.mftorder.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 工作日历工具
 */
public class CalendarUtils {

    /**
     * 工作日历：表头组织 org，分录 entryentity 的日期 date 与是否工作日 isworkday
     */
    private static final String ENTITY_CALENDAR = "mpdm_calendar";

    /**
     * 取最近的工作日：组织工作日历中不早于 date 当天的第一个工作日，保留 date 的时分秒。
     *
     * Only enabled, audited calendars of the org count. Null when the org has no such work day
     * (or org or date is null). Results are kept in cache under org id and day.
     */
    public static Date getRecentleWorkDateNew(DynamicObject org, Date date, Map<String, Date> cache) {
        if (org == null || date == null) {
            return null;
        }
        // Truncating to midnight gives every time of the same day one cache key and lets the day
        // compare equal to a calendar row for that day.
        Calendar dayStart = Calendar.getInstance();
        dayStart.setTime(date);
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        Date day = dayStart.getTime();
        // The key is the org pk, "##", then the day's epoch milliseconds, so each org and day pair
        // is cached separately.
        String key = org.getPkValue() + "##" + day.getTime();
        // containsKey is used rather than a null check on get, so a cached null (no work day
        // found) is not queried again.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        QFilter filter = new QFilter("org", "=", org.getPkValue());
        filter.and(new QFilter("enable", "=", "1"));
        filter.and(new QFilter("status", "=", "C"));
        Date workDay = null;
        // The query returns every calendar row of the org, and the scan keeps the earliest work
        // day not before the day, whatever order the rows arrive in.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_CALENDAR,
                "entryentity.date date,entryentity.isworkday isworkday", filter.toArray())) {
            Date rowDay = row.getDate("date");
            if (rowDay != null && row.getBoolean("isworkday") && !rowDay.before(day)
                    && (workDay == null || rowDay.before(workDay))) {
                workDay = rowDay;
            }
        }
        Date result = null;
        if (workDay != null) {
            Calendar work = Calendar.getInstance();
            work.setTime(workDay);
            Calendar res = Calendar.getInstance();
            res.setTime(date);
            // Only year, month and day are replaced, so the caller's time of day is kept; a 14:30
            // request moved to a later work day still reads 14:30.
            res.set(work.get(Calendar.YEAR), work.get(Calendar.MONTH), work.get(Calendar.DAY_OF_MONTH));
            result = res.getTime();
        }
        cache.put(key, result);
        return result;
    }
}
