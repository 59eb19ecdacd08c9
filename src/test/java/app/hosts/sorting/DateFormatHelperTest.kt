/*
 * Covers two DateFormatHelper routines: counting whole days between two calendars, and giving a
 * day of the month its English ordinal suffix.
 */
package app.hosts.sorting

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar
import java.util.GregorianCalendar

class DateFormatHelperTest {

    @Test
    fun trialDaysLeftCountWholeDaysAndNeverGoNegative() {
        val now = GregorianCalendar(2026, Calendar.DECEMBER, 14, 12, 0)
        val until = GregorianCalendar(2026, Calendar.DECEMBER, 20, 10, 0)

        // From 14 Dec 12:00 to 20 Dec 10:00 is 5 days 22 hours, counted as 5. In the reversed
        // order the result floors at 0 instead of going negative.
        assertEquals(5L, DateFormatHelper.daysBetween(until, now, Calendar.DATE))
        assertEquals(0L, DateFormatHelper.daysBetween(now, until, Calendar.DATE))
    }

    @Test
    fun dayOfMonthGetsItsEnglishOrdinal() {
        val days = listOf(1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31)
            .map { DateFormatHelper.formatDayOfMonth(GregorianCalendar(2026, Calendar.JANUARY, it)) }

        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3.
        assertEquals(listOf("1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "31st"), days)
    }
}
