package com.server.auditor.ssh.client.contracts

import moxy.MvpView
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Base of the hand-written Moxy view states that record each call as a command: the command is
 * kept by its strategy, so a view that attaches later gets it replayed. State calls keep only
 * their newest command per name; one-shot calls (navigation, closing, copying, dialogs) run once.
 */
abstract class CommandViewState<V : MvpView> : MvpViewState<V>() {

    protected fun state(tag: String, action: (V) -> Unit) = command(tag, false, action)

    protected fun once(tag: String, action: (V) -> Unit) = command(tag, true, action)

    protected fun command(tag: String, once: Boolean = false, block: (V) -> Unit) {
        // Every command here is an instance of the same class, so a state call is replaced by tag
        // (AddToEndSingleStrategy would compare classes and keep only the newest call of any name).
        val strategy = if (once) OneExecutionStateStrategy::class.java else AddToEndSingleTagStrategy::class.java
        val command = object : ViewCommand<V>(tag, strategy) {
            override fun apply(mvpView: V) = block(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(block)
        viewCommands.afterApply(command)
    }
}
