/*
 * Reads day, month and year as decimal strings from a Calendar fixed to the GMT+08:00 zone. The
 * Calendar keeps its creation time, so each instance reports one moment; month adds 1 to
 * Calendar's zero-based value.
 */
package com.classic.game.core;

import java.util.Calendar;
import java.util.TimeZone;

public final class CalendarClock {
    TimeZone timeZone;
    Calendar calendar;

    public CalendarClock() {
        this.timeZone = TimeZone.getTimeZone("GMT+08:00");
        this.calendar = Calendar.getInstance(this.timeZone);
    }

    public final String getDay() {
        return String.valueOf(this.calendar.get(Calendar.DAY_OF_MONTH));
    }

    public final String getMonth() {
        return String.valueOf(this.calendar.get(Calendar.MONTH) + 1);
    }

    public final String getYear() {
        return String.valueOf(this.calendar.get(Calendar.YEAR));
    }
}
