/*
 * Wraps a Kotlin function as a LiveData Observer and passes each value from onChanged to that
 * function. Equality and hash code both come from the wrapped function, so two adapters around the
 * same function count as the same observer.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverAdapter : Observer<Any?>, FunctionAdapter {

    private val function: (Any?) -> Unit

    constructor(function: (Any?) -> Unit) {
        this.function = function
    }

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*>) {
            val otherObserverAdapter: FunctionAdapter
            try {
                // Any Observer that is not a FunctionAdapter fails this cast and compares unequal.
                otherObserverAdapter = other as FunctionAdapter
            } catch (cce: ClassCastException) {
                return false
            }

            return getFunctionDelegate() == otherObserverAdapter.getFunctionDelegate()
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
