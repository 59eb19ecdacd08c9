package racelogging

/** Adds one "tag: message" line to a log of session starts and ends. */
fun StringBuilder.appendLogLine(tag: String, message: String): StringBuilder =
    append(tag).append(": ").append(message).append('\n')
