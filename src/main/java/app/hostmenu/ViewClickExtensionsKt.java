/*
 * Installs a click listener that ignores clicks arriving within delayMillis of the last accepted
 * click. The $default variant substitutes 2000 ms when bit 0 of flags is set, which is how Kotlin
 * passes default arguments.
 */
package app.hostmenu;

import android.view.View;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewClickExtensionsKt {

    public static final void setOnDebouncedClickListener(
        final View receiver,
        final long delayMillis,
        final Function1 action
    ) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        Intrinsics.checkNotNullParameter(action, "action");

        receiver.setOnClickListener(new View.OnClickListener() {
            // Each view's listener keeps its own last-click time. It starts at 0, so the first
            // click passes for any ordinary delay.
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                Intrinsics.checkNotNullParameter(view, "v");

                long currentTime = System.currentTimeMillis();

                // The comparison is strict. With 2000 ms and a click accepted at 1000, a click at
                // 3000 is dropped and one at 3001 fires. Only accepted clicks update the time, so
                // a burst of rapid clicks does not extend the wait.
                if (currentTime - this.lastClickTime > delayMillis) {
                    action.invoke(view);
                    this.lastClickTime = currentTime;
                }
            }
        });
    }

    public static void setOnDebouncedClickListener$default(View receiver, long delayMillis, Function1 action, int flags, Object unused) {
        if ((flags & 1) != 0) {
            delayMillis = 2000L;
        }
        setOnDebouncedClickListener(receiver, delayMillis, action);
    }
}
