/*
 * Opens the business-vaults promo flow by starting NavigationPopUpWhenLargeActivity with that flow
 * as its destination. The static Companion is the only entry point, and the context passed to it
 * must not be null.
 */
package app.hostmenu;

import android.content.Context;

import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

public abstract class PromoNavigation {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final void openBusinessVaultsPromo(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            NavigationPopUpWhenLargeActivity.Companion.start(
                context,
                NavigationPopUpWhenLargeActivity.NavigationDestination.BusinessVaultsPromoFlow.INSTANCE
            );
        }
    }
}
