package com.server.auditor.ssh.client.contracts

import moxy.MvpView
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Base of the hand-written view states: each view call runs on the attached views and is kept
 * as a command, so a view that attaches later gets it replayed.
 */
abstract class CommandViewState<V : MvpView> : MvpViewState<V>() {

    /**
     * Keeps the latest call per tag, or, with [once], runs the call on one attached view only
     * (navigation, dialogs).
     */
    protected fun command(tag: String, once: Boolean = false, block: (V) -> Unit) {
        val strategy = if (once) OneExecutionStateStrategy::class.java else AddToEndSingleStrategy::class.java
        val command = object : ViewCommand<V>(tag, strategy) {
            override fun apply(mvpView: V) = block(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(block)
        viewCommands.afterApply(command)
    }
}
