/*
 * Adapts a plain Kotlin function into a LiveData Observer, passing each changed value straight to
 * that function.
 */
package com.server.auditor.ssh.client.fragments.trials

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    // Two observers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean = other is Observer<*> &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashing the wrapped function keeps hashCode consistent with equals, which compares only the
     * delegates.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
