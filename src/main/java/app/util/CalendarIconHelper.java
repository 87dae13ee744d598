/*
 * Picks the drawable named calendar_icon_ plus today's day of month, for example calendar_icon_7
 * on the 7th.
 */
package app.util;

import java.util.Calendar;

public class CalendarIconHelper {
    public static String calendarPackage = "com.melsavio.calendar";

    public static int getCalendarIconRes(){
        return ResourceUtils.getDrawableIdByName("calendar_icon_"+Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

}
