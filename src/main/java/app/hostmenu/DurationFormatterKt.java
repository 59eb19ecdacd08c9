/*
 * Formats a count of seconds as minutes and seconds ("mm:ss"). It uses one shared formatter, set
 * to GMT so that the device's time-zone offset does not shift the result.
 */
package app.hostmenu;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DurationFormatterKt {

    private static final SimpleDateFormat timeFormat =
        new SimpleDateFormat("mm:ss", Locale.ENGLISH);

    public static final String formatSeconds(final int seconds) {
        // Example: 125 seconds becomes 125000 ms and formats as "02:05". Whole hours are dropped:
        // 3700 seconds gives "01:40".
        long milliseconds = (long)seconds * 1000L;
        Date date = new Date(milliseconds);

        SimpleDateFormat format = timeFormat;

        TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
        format.setTimeZone(gmtTimeZone);

        String formattedTime = format.format(date);
        Intrinsics.checkNotNullExpressionValue(formattedTime, "format(...)");

        return formattedTime;
    }
}
