/*
 * Drives each port-forwarding wizard presenter against a recording view and asserts the exact
 * order of view calls, then the values left in PortForwardingWizardData. attach() builds a Proxy
 * view that logs every call. idle() runs the main looper so queued presenter work reaches the
 * view. takeCalls() returns and clears the log, so each assertion covers one step only.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import android.os.Bundle
import android.os.Looper
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingContract
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDataLocalRuleView
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDataRemoteRuleView
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostLocalRuleView
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostRemoteRuleView
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingLabelView
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpPresenter
import moxy.MvpView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PortForwardingWizardStepsTest {

    /**
     * Every view call of every attached presenter in this test, in arrival order, written as
     * name(arg,arg).
     */
    private val calls = mutableListOf<String>()

    /** A view that records the calls it gets, as "name(arg,arg)". */
    private fun <V : MvpView> attach(presenter: MvpPresenter<V>, type: Class<V>): V {
        // Declared before the proxy exists so the handler can refer to the proxy itself; hashCode
        // and equals then work by identity, and toString gives the interface name.
        lateinit var view: Any
        // Every other method is logged and answered with null, which a Proxy accepts only for
        // methods returning void or an object type; a call without arguments is logged as name().
        view = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(view)
                "equals" -> view === args?.get(0)
                "toString" -> type.simpleName
                else -> calls.add(method.name + (args?.joinToString(",", "(", ")") ?: "()")).let { null }
            }
        }
        // Idling right after attaching delivers the presenter's first calls, such as setupViews()
        // or initViews(), so they head the next expected list.
        presenter.attachView(type.cast(view))
        idle()
        return type.cast(view)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun takeCalls(): List<String> = calls.toList().also { calls.clear() }

    @Test
    fun localRuleStepsPickTheHostValidateTheBindAddressAndTheDestination() {
        val intermediate = PortForwardingIntermediateHostLocalRulePresenter()
        attach(intermediate, PortForwardingContract::class.java)
        intermediate.requestHostSelection()
        intermediate.restoreSelectedHost(Bundle().apply { putLong("selectedHostId", 5L) })
        idle()
        // A Bundle holding selectedHostId 5 comes back as onIntermediateHostSelected(5).
        assertEquals(listOf("setupViews()", "subscribeToResults()", "onIntermediateHostSelected(5)"), takeCalls())

        val data = PortForwardingDataLocalRulePresenter()
        attach(data, PortForwardingDataLocalRuleView::class.java)
        data.validateLocalHost("127.0.0.1")
        data.validateLocalHost("not a host!")
        data.applyPortAndAddress("8080", "0.0.0.0")
        idle()
        // showPortAndAddress is expected before the results of the two earlier validateLocalHost
        // calls, so those results reach the view only at idle(); each check is wrapped in
        // setLoading(true) and setLoading(false).
        assertEquals(
            listOf("setupView()", "setupFields()", "showPortAndAddress(8080,0.0.0.0)", "setLoading(true)",
                "onHostValidated()", "setLoading(false)", "setLoading(true)", "showValidationError()", "setLoading(false)"),
            takeCalls(),
        )

        val wizardData = PortForwardingWizardData(0)
        val destination = PortForwardingDestinationHostLocalRulePresenter(wizardData)
        attach(destination, PortForwardingDestinationHostLocalRuleView::class.java)
        destination.updateDestinationAddress("   ")
        destination.updateDestinationAddress("db.internal")
        destination.updateDestinationPort("70000")
        destination.updateDestinationPort("5432")
        idle()
        // A blank address disables Next and a named one enables it; 70000 is above 65535 and gets
        // showPortError(), while 5432 gets showPortValid().
        assertEquals(
            listOf("showInitialState()", "setNextEnabled(false)", "setNextEnabled(true)", "showPortError()", "showPortValid()"),
            takeCalls(),
        )
        assertEquals("db.internal", wizardData.destinationAddress)
        assertEquals(5432, wizardData.destinationPortNumber)
    }

    @Test
    fun remoteRuleStepsKeepTheAddressAndRejectABadPort() {
        val wizardData = PortForwardingWizardData(1)
        val data = PortForwardingDataForRemoteRulePresenter(wizardData)
        attach(data, PortForwardingDataRemoteRuleView::class.java)
        data.applyPortAndAddress("2222", "localhost")
        idle()
        assertEquals(2222, wizardData.localPortNumber)
        assertEquals("localhost", wizardData.bindAddress)
        // Discards the attach and save calls, which this test does not check.
        takeCalls()

        val destination = PortForwardingDestinationHostRemoteRulePresenter(wizardData)
        attach(destination, PortForwardingDestinationHostRemoteRuleView::class.java)
        destination.updateDestinationPort("0")
        destination.updateDestinationPort("99999999999")
        destination.updateDestinationPort("8080")
        idle()
        // Port 0 and 99999999999 (past 65535 and past the Int range) each give showLoading(),
        // setNextButtonEnabled(false), hideLoading(); the valid 8080 gives only the loading pair.
        assertEquals(
            listOf("showInitialState()", "showLoading()", "setNextButtonEnabled(false)", "hideLoading()",
                "showLoading()", "setNextButtonEnabled(false)", "hideLoading()", "showLoading()", "hideLoading()"),
            takeCalls(),
        )
        assertEquals(8080, wizardData.destinationPortNumber)
    }

    @Test
    fun dynamicRuleSavesOnlyADigitPortAndLabelNeedsText() {
        val wizardData = PortForwardingWizardData(2)
        val dynamic = PortForwardingDynamicRuleLocalPortPresenter(wizardData)
        attach(dynamic, PortForwardingWizardView::class.java)
        val crashes = mutableListOf<Throwable>()
        // Collects throwables that reach this thread's uncaught-exception handler until it is
        // reset after idle(), so the bad saves below must not reach it.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        dynamic.validatePort("99999")
        dynamic.saveLocalPort("10a", "127.0.0.1")
        dynamic.saveLocalPort("", "127.0.0.1")
        dynamic.saveLocalPort("99999999999", "127.0.0.1")
        dynamic.saveLocalPort("1080", "127.0.0.1")
        idle()
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), crashes)
        // The loading pair and showPortError() from the earlier validatePort("99999") arrive after
        // onLocalPortSaved, at idle(); "10a", "" and 99999999999 log nothing, and only 1080 is
        // saved.
        assertEquals(
            listOf("initViews()", "onLocalPortSaved($wizardData)", "setLoading(true)", "showPortError()", "setLoading(false)"),
            takeCalls(),
        )
        assertEquals(1080, wizardData.localPortNumber)

        val label = PortForwardingLabelPresenter(wizardData)
        attach(label, PortForwardingLabelView::class.java)
        label.validateLabel("   ")
        label.validateLabel(" a")
        idle()
        // Attaching shows the dynamic-forwarding titles for wizard data built with 2; a label of
        // spaces keeps Save disabled, and " a" enables it.
        assertEquals(
            listOf("setForwardingTitles(${R.string.dynamic_forwarding_title},${R.string.port_forwarding_default_dynamic_title})",
                "setSaveEnabled(false)", "setSaveEnabled(true)"),
            takeCalls(),
        )
    }
}
