package app.hosts.sorting

import java.util.Calendar

/** Day counts and day-of-month texts for the trial screens. */
object DateFormatHelper {

    /**
     * Whole units of [field] (a Calendar field such as Calendar.DATE) from [from] up to [until];
     * 0 when [until] is not after [from].
     */
    fun daysBetween(until: Calendar, from: Calendar, field: Int): Long {
        val cursor = from.clone() as Calendar
        var count = 0L
        while (true) {
            cursor.add(field, 1)
            if (cursor.after(until)) return count
            count++
        }
    }

    /** The day of the month with its English ordinal suffix: 1st, 2nd, 3rd, 11th, 22nd. */
    fun formatDayOfMonth(date: Calendar): String {
        val day = date.get(Calendar.DAY_OF_MONTH)
        val suffix = if (day in 11..13) "th" else when (day % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
        return "$day$suffix"
    }
}
