/*
 * Extension for a Fragment that creates a WindowFlagsObserver for its host activity's window and
 * its own lifecycle. requireActivity throws if the fragment is not attached, so call this only
 * after the fragment has been attached.
 */
package app.hostmenu;

import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentWindowObserverKt {
    public static final WindowFlagsObserver createWindowObserver(final Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Window window = fragment.requireActivity().getWindow();

        Lifecycle lifecycle = fragment.getLifecycle();
        Intrinsics.checkNotNullExpressionValue(lifecycle, "<get-lifecycle>(...)");

        return new WindowFlagsObserver(window, lifecycle);
    }
}
