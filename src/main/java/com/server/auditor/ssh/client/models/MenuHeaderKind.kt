package com.server.auditor.ssh.client.models

/**
 * Which of the drawer's three headers the account gets: none signed in, a personal plan, or a
 * team.
 */
sealed class MenuHeaderKind

object NoAccountKind : MenuHeaderKind()

/** A personal plan; the header shows the badge of [plan]. */
data class PremiumKind(val plan: PlanType) : MenuHeaderKind()

object TeamKind : MenuHeaderKind()
