/*
 * Adapts a Kotlin one-argument function into a LiveData Observer: each changed value is passed to
 * the function, and the function's return value is discarded. Equality and hash follow the wrapped
 * function, so two adapters around equal functions compare equal and hash alike.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionAdapter;

import kotlin.Function;

final class ObserverAdapter implements Observer, FunctionAdapter {

    private final Function1 function;

    ObserverAdapter(Function1 function) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final void onChanged(Object o) {
        function.invoke(o);
    }

    @Override
    public final Function getFunctionDelegate() {
        return function;
    }

    @Override
    public final boolean equals(Object o) {
        // This accepts any object that is both an Observer and a FunctionAdapter, not only this
        // class, and compares the delegates null-safely.
        if ((o instanceof Observer) && (o instanceof FunctionAdapter)) {
            return kotlin.jvm.internal.Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) o).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
