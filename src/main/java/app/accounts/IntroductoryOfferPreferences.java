/*
 * Stores whether the introductory offer flow still needs to be shown, as a boolean in
 * TermiusStorage's SharedPreferences, and starts the two offer screens through
 * NavigationPopUpWhenLargeFinishHandlerActivity. Both starters pass three functions to that
 * activity's start call. The end-flow functions read, set and clear the process-wide
 * TermiusApplication end-flow-showing flag. The congratulation flow's functions are a constant
 * true and two no-ops.
 */
package app.accounts;

import android.content.Context;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeFinishHandlerActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;

public final class IntroductoryOfferPreferences {
    public static final Companion Companion = new Companion(null);
    public static final int $stable;
    private final TermiusStorage termiusStorage;

    /**
     * Condition function for the congratulation flow; it is constant, so it never depends on any
     * state.
     */
    private static final boolean showIntroductoryOfferFlow$lambda$1() {
        return true;
    }

    private static final Unit showIntroductoryOfferFlow$lambda$3() {
        return Unit.INSTANCE;
    }

    private static final boolean showIntroductoryOfferEndFlow$lambda$5() {
        // True only while the TermiusApplication end-flow flag is false, so the check fails while
        // the flag is still set from an earlier start.
        return true ^ TermiusApplication.isIntroductoryOfferEndFlowShowing();
    }

    private static final Unit showIntroductoryOfferEndFlow$lambda$7() {
        // Sets the flag that the check above reads; the closing function passed at the same start
        // call clears it again.
        TermiusApplication.setIntroductoryOfferEndFlowShowing(true);
        return Unit.INSTANCE;
    }

    public IntroductoryOfferPreferences(TermiusStorage termiusStorage) {
        Intrinsics.checkNotNullParameter(termiusStorage, "termiusStorage");
        this.termiusStorage = termiusStorage;
    }

    /** Static forms of the companion's starters, for Kotlin callers (which see Companion as the class). */
    public static boolean showIntroductoryOfferFlow(Context context) {
        // These static forms forward to Companion, so both entry points behave the same.
        return Companion.showIntroductoryOfferFlow(context);
    }

    public static boolean showIntroductoryOfferEndFlow(Context context) {
        return Companion.showIntroductoryOfferEndFlow(context);
    }

    public final boolean isIntroductoryOfferFlowNeeded() {
        // A missing key reads as false, so the flow counts as not needed until something stores
        // true.
        return this.termiusStorage.getSharedPreferences().getBoolean("IS_NEED_SHOW_INTRODUCTORY_OFFER_FLOW", false);
    }

    public final void setIntroductoryOfferFlowNeeded(boolean needed) {
        SharedPreferences preferences = this.termiusStorage.getSharedPreferences();
        // Throws if the storage hands back null preferences, before any edit starts.
        Intrinsics.checkNotNullExpressionValue(preferences, "getSharedPreferences(...)");
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IS_NEED_SHOW_INTRODUCTORY_OFFER_FLOW", needed);
        // apply() writes to disk asynchronously; the in-memory value is visible to the getter at
        // once.
        edit.apply();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final boolean showIntroductoryOfferFlow(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            NavigationPopUpWhenLargeFinishHandlerActivity.Companion.start(context,
                    NavigationPopUpWhenLargeFinishHandlerActivity.NavigationFlow.CongratulationScreen.INSTANCE,
                    () -> showIntroductoryOfferFlow$lambda$1(),
                    () -> showIntroductoryOfferFlow$lambda$3(),
                    (Function0<Unit> & Serializable) () -> Unit.INSTANCE);
            // Returns true whatever the navigation call did, so the result carries no success
            // information.
            return true;
        }

        public final boolean showIntroductoryOfferEndFlow(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            NavigationPopUpWhenLargeFinishHandlerActivity.Companion.start(context,
                    NavigationPopUpWhenLargeFinishHandlerActivity.NavigationFlow.IntroductoryOfferFlow.INSTANCE,
                    () -> showIntroductoryOfferEndFlow$lambda$5(),
                    () -> showIntroductoryOfferEndFlow$lambda$7(),
                    (Function0<Unit> & Serializable) () -> {
                        // Clears the end-flow flag, which lets the condition function pass on a
                        // later start. This function is Serializable as well as Function0, which
                        // allows it to be stored with serializable data.
                        TermiusApplication.setIntroductoryOfferEndFlowShowing(false);
                        return Unit.INSTANCE;
                    });
            // Like the other starter, this always reports true.
            return true;
        }
    }

    static {
        $stable = 8;
    }
}
