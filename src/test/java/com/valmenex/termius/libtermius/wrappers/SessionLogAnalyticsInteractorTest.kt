package com.valmenex.termius.libtermius.wrappers

import analytics.Avo
import app.di.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionLogAnalyticsInteractorTest {

    // Only this test's connection: sessions of earlier tests report their own closes.
    private fun closedEvents() = Avo.events().filter { it.name == "Connection Closed" }.map { it.properties["key_id_uuid"] }
        .filter { it == "vanished" }

    @Test
    fun reportsConnectionsThatVanishedUntilTheirReportSucceeds() {
        val interactor = ServiceLocator.sessionLogAnalyticsInteractor
        interactor.insertNewEntry("vanished", 2048.0)
        // No terminal session has it open, so it is reported (again on each check while stored).
        waitFor { interactor.sendConnectionCloseEventsIfNeeded(); Thread.sleep(100); closedEvents().isNotEmpty() }
        assertEquals(setOf("vanished"), closedEvents().toSet())

        interactor.handleSuccessAnalyticsSending("vanished")
        Thread.sleep(300)
        val sent = closedEvents().size
        interactor.sendConnectionCloseEventsIfNeeded()
        Thread.sleep(300)
        assertEquals(sent, closedEvents().size)
    }
}
