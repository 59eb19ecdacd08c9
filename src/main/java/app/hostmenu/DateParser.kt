package app.hostmenu

import android.text.format.DateUtils
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Date

/**
 * Reads the dates the sync server writes (ISO-8601, with or without a zone; without one they are
 * UTC) and formats dates for the screens.
 */
object DateParser {

    /** The date, or null when the text is missing or not a date. */
    @JvmStatic
    fun parse(value: String?): Date? = parseInstant(value)?.let { Date.from(it) }

    /** The date of a stored timestamp (milliseconds since the epoch). */
    @JvmStatic
    fun parse(millis: Long): Date = Date(millis)

    @JvmStatic
    fun parseDate(value: String): Date? = parse(value)

    @JvmStatic
    fun parseDateOrNull(value: String?): Date? = parse(value)

    /** Milliseconds since the epoch; 0 when the text is missing or not a date. */
    @JvmStatic
    fun parseToMillis(value: String?): Long = parseInstant(value)?.toEpochMilli() ?: 0L

    /** How long ago the time was, as "5 minutes ago". */
    @JvmStatic
    fun format(millis: Long): CharSequence =
        DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)

    /** The server date in the device's date and time format, or the text as given when it isn't one. */
    @JvmStatic
    fun formatDate(value: String?): String {
        val date = parse(value) ?: return value.orEmpty()
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date)
    }

    private fun parseInstant(value: String?): Instant? {
        if (value.isNullOrBlank()) return null
        return runCatching { OffsetDateTime.parse(value).toInstant() }.getOrNull()
            ?: runCatching { Instant.parse(value) }.getOrNull()
            ?: runCatching { LocalDateTime.parse(value).toInstant(ZoneOffset.UTC) }.getOrNull()
    }
}
