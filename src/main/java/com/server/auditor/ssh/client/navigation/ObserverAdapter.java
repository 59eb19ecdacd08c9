package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

import fq.Function1;

import gq.FunctionAdapter;

import sp.Function;

/**
 * Lets a Function1 act as a LiveData Observer. Equality and hash follow the wrapped function, so
 * two adapters around the same function count as one observer.
 */
final class ObserverAdapter implements Observer, FunctionAdapter {

    private final Function1 function;

    ObserverAdapter(Function1 function) {
        gq.Intrinsics.f(function, "function");
        this.function = function;
    }

    @Override
    public final void a(Object o) {
        function.invoke(o);
    }

    @Override
    public final Function b() {
        return function;
    }

    @Override
    public final boolean equals(Object o) {
        if ((o instanceof Observer) && (o instanceof FunctionAdapter)) {
            return gq.Intrinsics.a(b(), ((FunctionAdapter) o).b());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return b().hashCode();
    }
}
