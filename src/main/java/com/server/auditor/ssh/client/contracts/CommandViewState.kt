package com.server.auditor.ssh.client.contracts

import moxy.MvpView
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Base of the hand-written Moxy view states that record each call as a command: the command is
 * kept by its strategy, so a view that attaches later gets it replayed. State calls keep only
 * their newest command per name; one-shot calls (navigation, closing, copying) run once.
 */
abstract class CommandViewState<V : MvpView> : MvpViewState<V>() {

    private class Command<V : MvpView>(
        tag: String,
        strategy: Class<out StateStrategy>,
        private val action: (V) -> Unit
    ) : ViewCommand<V>(tag, strategy) {
        override fun apply(view: V) = action(view)
    }

    protected fun state(tag: String, action: (V) -> Unit) =
        command(Command(tag, AddToEndSingleStrategy::class.java, action))

    protected fun once(tag: String, action: (V) -> Unit) =
        command(Command(tag, OneExecutionStateStrategy::class.java, action))

    private fun command(command: Command<V>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }
}
