package com.server.auditor.ssh.client.models

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * A plan's paid or trial period, as the server writes its bounds (ISO-8601 date-times or dates).
 * The time left counts from now to the end; a past or unreadable end leaves nothing.
 */
data class SubscriptionPeriod(
    val startDate: String,
    val endDate: String,
) {

    /** The length of the whole period, zero when a bound can't be read. */
    fun length(): Duration {
        val start = parseInstant(startDate) ?: return Duration.ZERO
        val end = parseInstant(endDate) ?: return Duration.ZERO
        return Duration.between(start, end).let { if (it.isNegative) Duration.ZERO else it }
    }

    internal fun timeLeft(): Duration {
        val end = parseInstant(endDate) ?: return Duration.ZERO
        val left = Duration.between(Instant.now(), end)
        return if (left.isNegative) Duration.ZERO else left
    }

    companion object {
        internal fun parseInstant(value: String): Instant? =
            runCatching { OffsetDateTime.parse(value).toInstant() }.getOrNull()
                ?: runCatching { Instant.parse(value) }.getOrNull()
                ?: runCatching { LocalDate.parse(value).atStartOfDay().toInstant(ZoneOffset.UTC) }.getOrNull()
    }
}

/** Trials run for days; a paid period of a month or more renews by itself at its end. */
fun SubscriptionPeriod.isAutoRenewable(): Boolean = length() >= Duration.ofDays(28)

/** A paid period shorter than a year can still be upgraded to the yearly plan. */
fun SubscriptionPeriod.isUpgradable(): Boolean = length() < Duration.ofDays(365)

fun SubscriptionPeriod.daysLeft(): Int = timeLeft().toDays().toInt()

fun SubscriptionPeriod.hoursLeft(): Int = timeLeft().toHours().toInt()

fun SubscriptionPeriod.minutesLeft(): Int = timeLeft().toMinutes().toInt()
