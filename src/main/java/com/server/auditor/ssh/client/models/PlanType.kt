package com.server.auditor.ssh.client.models

/** The personal plan the premium drawer header names. */
sealed class PlanType {
    object Pro : PlanType()
    object Starter : PlanType()
    object ProTrial : PlanType()
    object Free : PlanType()
}
