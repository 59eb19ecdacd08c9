/*
 * Builds and switches the navigation drawer's account header. Three header views (no account,
 * premium, team) are created once, padded below the status bar, added to the NavigationView and
 * hidden; bindUser later shows one of them according to the user type. resolveAccountType maps a
 * UserType to a header kind, and the show methods set visibility and plan badges. The constructor
 * also subscribes to a notifications LiveData, so each NotificationPage refreshes bell state and
 * text on all three headers. The header fields are shared state set only in the constructor, and
 * every method that reads them throws UninitializedPropertyAccessException if they were never
 * created.
 */
package app.navdrawer;

import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.models.MenuHeaderKind;
import com.server.auditor.ssh.client.models.NoAccountKind;
import com.server.auditor.ssh.client.models.PlanType;
import com.server.auditor.ssh.client.models.PremiumKind;
import com.server.auditor.ssh.client.models.TeamKind;
import com.server.auditor.ssh.client.models.UserType;
import com.server.auditor.ssh.client.navigation.NotificationPage;
import com.server.auditor.ssh.client.navigation.NotificationsInteractor;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.widget.NoAccountMenuHeader;
import com.server.auditor.ssh.client.widget.PremiumMenuHeader;
import com.server.auditor.ssh.client.widget.TeamMenuHeader;
import com.server.auditor.ssh.client.widget.TeamOnlineWidget;

import app.di.ServiceLocator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

public final class NavigationHeaderPresenter {

    public static final Companion Companion = new Companion(null);
    /**
     * Shared zero-length array used in place of a null team name, so the UTF-8 decode in bindUser
     * always receives an array.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * The three header fields stay null unless the constructor's lifecycle check passes. Each read
     * below checks for null and throws UninitializedPropertyAccessException naming the field.
     */
    private NoAccountMenuHeader noAccountMenuHeader;
    private PremiumMenuHeader premiumMenuHeader;
    private TeamMenuHeader teamMenuHeader;
    /**
     * Supplies the notifications LiveData. It is fetched from the ServiceLocator in the
     * constructor and must be set before subscribe reads it.
     */
    private NotificationsInteractor notificationsInteractor;

    /**
     * The premium and team headers share onClickListener, and the no-account header gets
     * onNoAccountClickListener. All three share onBellClickListener. No header is visible until
     * bindUser runs.
     */
    public NavigationHeaderPresenter(
            SshNavigationDrawerActivity activity,
            View parentHeaderView,
            NavigationView navigationView,
            final View.OnClickListener onClickListener,
            final View.OnClickListener onNoAccountClickListener,
            final View.OnClickListener onBellClickListener
    ) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parentHeaderView, "parentHeaderView");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(navigationView, "navigationView");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onNoAccountClickListener, "onNoAccountClickListener");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onBellClickListener, "onBellClickListener");
        // isAtLeast(INITIALIZED) is false only when the activity is DESTROYED. In that case no
        // header is built, nothing is added to the drawer and no subscription is made, so later
        // calls such as bindUser or refreshNoAccountHeader throw.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
            noAccountMenuHeader = new NoAccountMenuHeader(activity);
            premiumMenuHeader = new PremiumMenuHeader(activity);
            teamMenuHeader = new TeamMenuHeader(activity);

            // Push the headers below the status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and above, the status bar height is read once from the current window
                // metrics, ignoring visibility, so the padding is right even while the bar is
                // hidden; nothing here updates it later.
                Insets insets = activity.getWindow().getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.statusBars());
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(insets, "getInsetsIgnoringVisibility(...)");
                int top = insets.top;
                // Only top padding is set; left, right and bottom padding are overwritten with 0
                // on each header.
                View view = noAccountMenuHeader;
                if (view == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
                    view = null;
                }
                view.setPadding(0, top, 0, 0);
                View view2 = premiumMenuHeader;
                if (view2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                    view2 = null;
                }
                view2.setPadding(0, top, 0, 0);
                View view3 = teamMenuHeader;
                if (view3 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                    view3 = null;
                }
                view3.setPadding(0, top, 0, 0);
            } else {
                // Below API 30, padding comes from the insets dispatched to the parent header view
                // and is reapplied whenever they change. The listener reads the header fields,
                // which are assigned just above.
                ViewCompat.setOnApplyWindowInsetsListener(parentHeaderView, (v, windowInsets) -> applyWindowInsets(this, v, windowInsets));
            }

            NoAccountMenuHeader noAccountMenuHeader2 = this.noAccountMenuHeader;
            if (noAccountMenuHeader2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
                noAccountMenuHeader2 = null;
            }
            // The headers are added in a fixed order: no-account, premium, team. All three stay
            // attached, and only their visibility decides which one the drawer shows.
            navigationView.addHeaderView(noAccountMenuHeader2);
            PremiumMenuHeader premiumMenuHeader2 = this.premiumMenuHeader;
            if (premiumMenuHeader2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader2 = null;
            }
            navigationView.addHeaderView(premiumMenuHeader2);
            TeamMenuHeader teamMenuHeader2 = this.teamMenuHeader;
            if (teamMenuHeader2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                teamMenuHeader2 = null;
            }
            navigationView.addHeaderView(teamMenuHeader2);

            PremiumMenuHeader premiumMenuHeader3 = this.premiumMenuHeader;
            if (premiumMenuHeader3 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader3 = null;
            }
            // All three start GONE, so the drawer shows no account header until bindUser picks
            // one.
            premiumMenuHeader3.setVisibility(View.GONE);
            NoAccountMenuHeader noAccountMenuHeader4 = this.noAccountMenuHeader;
            if (noAccountMenuHeader4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
                noAccountMenuHeader4 = null;
            }
            noAccountMenuHeader4.setVisibility(View.GONE);
            TeamMenuHeader teamMenuHeader3 = this.teamMenuHeader;
            if (teamMenuHeader3 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                teamMenuHeader3 = null;
            }
            teamMenuHeader3.setVisibility(View.GONE);

            PremiumMenuHeader premiumMenuHeader4 = this.premiumMenuHeader;
            if (premiumMenuHeader4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader4 = null;
            }
            premiumMenuHeader4.setOnClickListener(onClickListener);
            PremiumMenuHeader premiumMenuHeader5 = this.premiumMenuHeader;
            if (premiumMenuHeader5 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader5 = null;
            }
            premiumMenuHeader5.setOnBellClickListener(onBellClickListener);
            NoAccountMenuHeader noAccountMenuHeader5 = this.noAccountMenuHeader;
            if (noAccountMenuHeader5 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
                noAccountMenuHeader5 = null;
            }
            noAccountMenuHeader5.setOnClickListener(onNoAccountClickListener);
            NoAccountMenuHeader noAccountMenuHeader6 = this.noAccountMenuHeader;
            if (noAccountMenuHeader6 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
                noAccountMenuHeader6 = null;
            }
            noAccountMenuHeader6.setOnBellClickListener(onBellClickListener);
            TeamMenuHeader teamMenuHeader4 = this.teamMenuHeader;
            if (teamMenuHeader4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                teamMenuHeader4 = null;
            }
            teamMenuHeader4.setOnClickListener(onClickListener);

            TeamMenuHeader teamMenuHeader5 = this.teamMenuHeader;
            if (teamMenuHeader5 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                teamMenuHeader5 = null;
            }
            teamMenuHeader5.setOnBellClickListener(onBellClickListener);

            // Must be assigned before subscribe runs, because observeNotifications reads this
            // field.
            this.notificationsInteractor = ServiceLocator.instance.getNotificationsInteractor();

            // The activity is the lifecycle owner, so LiveData delivers updates only while it is
            // at least STARTED and removes the observer once it is destroyed.
            subscribe(activity);
        }
    }

    /**
     * Takes the top system-window inset and applies it as top padding to all three headers. It
     * returns the same insets it received, which leaves them unconsumed for the rest of the
     * dispatch.
     */
    private static final WindowInsetsCompat applyWindowInsets(NavigationHeaderPresenter this$0, View v, WindowInsetsCompat insets) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "v");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(insets, "insets");
        int top = insets.getSystemWindowInsetTop();
        View view = this$0.noAccountMenuHeader;
        if (view == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
            view = null;
        }
        view.setPadding(0, top, 0, 0);
        View view2 = this$0.premiumMenuHeader;
        if (view2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
            view2 = null;
        }
        view2.setPadding(0, top, 0, 0);
        View view3 = this$0.teamMenuHeader;
        if (view3 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
            view3 = null;
        }
        view3.setPadding(0, top, 0, 0);
        return insets;
    }

    /**
     * Logged out: the bell is hidden on all three headers and notificationText is ignored. Logged
     * in: the bells are shown, only the no-account header has its title reset with
     * setDefaultTitle, and notificationText goes to all three, so whichever header bindUser made
     * visible shows it.
     */
    private final void refreshHeaders(String notificationText) {
        // Starts as null and is assigned only after the matching null check succeeds, so it is
        // never dereferenced while null.
        NoAccountMenuHeader noAccountMenuHeader2 = null;
        if (!ServiceLocator.instance.getKeyValueSyncStore().isLoggedIn()) {
            PremiumMenuHeader premiumMenuHeader4 = this.premiumMenuHeader;
            if (premiumMenuHeader4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader4 = null;
            }
            premiumMenuHeader4.hideBell();
            TeamMenuHeader teamMenuHeader4 = this.teamMenuHeader;
            if (teamMenuHeader4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                teamMenuHeader4 = null;
            }
            teamMenuHeader4.hideBell();
            NoAccountMenuHeader noAccountMenuHeader3 = this.noAccountMenuHeader;
            if (noAccountMenuHeader3 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
            } else {
                noAccountMenuHeader2 = noAccountMenuHeader3;
            }
            noAccountMenuHeader2.hideBell();
        } else {
            PremiumMenuHeader premiumMenuHeader5 = this.premiumMenuHeader;
            if (premiumMenuHeader5 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader5 = null;
            }
            premiumMenuHeader5.showBell();
            TeamMenuHeader teamMenuHeader5 = this.teamMenuHeader;
            if (teamMenuHeader5 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                teamMenuHeader5 = null;
            }
            teamMenuHeader5.showBell();
            NoAccountMenuHeader noAccountMenuHeader4 = this.noAccountMenuHeader;
            if (noAccountMenuHeader4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
                noAccountMenuHeader4 = null;
            }
            noAccountMenuHeader4.setDefaultTitle();
            TeamMenuHeader teamMenuHeader6 = this.teamMenuHeader;
            if (teamMenuHeader6 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                teamMenuHeader6 = null;
            }
            teamMenuHeader6.setNotificationText(notificationText);
            PremiumMenuHeader premiumMenuHeader6 = this.premiumMenuHeader;
            if (premiumMenuHeader6 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader6 = null;
            }
            premiumMenuHeader6.setNotificationText(notificationText);
            NoAccountMenuHeader noAccountMenuHeader5 = this.noAccountMenuHeader;
            if (noAccountMenuHeader5 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
            } else {
                noAccountMenuHeader2 = noAccountMenuHeader5;
            }
            noAccountMenuHeader2.setNotificationText(notificationText);
        }
    }

    /**
     * Wraps the callback in FunctionObserver so each emitted value reaches handleNotifications.
     * The value is cast to NotificationPage, so any other type would throw ClassCastException.
     */
    private final void observeNotifications(LifecycleOwner lifecycleOwner) {
        NotificationsInteractor notificationsInteractor$outdated = this.notificationsInteractor;
        if (notificationsInteractor$outdated == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("notificationsInteractor");
            notificationsInteractor$outdated = null;
        }
        notificationsInteractor$outdated.getNotifications().observe(lifecycleOwner, new FunctionObserver(given0 -> {
            handleNotifications(this, (NotificationPage) given0);
            return kotlin.Unit.INSTANCE;
        }));
    }

    /**
     * Passes on only the page text; a null page fails on getText before refreshHeaders runs.
     */
    private static final kotlin.Unit handleNotifications(NavigationHeaderPresenter this$0, NotificationPage notificationPage) {
        this$0.refreshHeaders(notificationPage.getText());
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Called once from the constructor; each call registers one more observer on the same
     * LiveData.
     */
    private final void subscribe(LifecycleOwner lifecycleOwner) {
        observeNotifications(lifecycleOwner);
    }

    /**
     * Starter, Pro and ProTrial map to a PremiumKind with the matching plan, and every team and
     * business role maps to TeamKind. GitHub students and teachers count as team only when their
     * team name has a non-whitespace character; otherwise they get Pro. For example, a team name
     * of "  " gives PremiumKind(Pro).
     */
    private final MenuHeaderKind resolveAccountType(UserType userType) {
        if (userType instanceof UserType.Starter) {
            return new PremiumKind(PlanType.Starter.INSTANCE);
        }
        if (userType instanceof UserType.Pro) {
            return new PremiumKind(PlanType.Pro.INSTANCE);
        }
        if (userType instanceof UserType.ProTrial) {
            return new PremiumKind(PlanType.ProTrial.INSTANCE);
        }
        if (userType instanceof UserType.TeamTrialWithPro
                || userType instanceof UserType.TeamOwner
                || userType instanceof UserType.TeamMember
                || userType instanceof UserType.BusinessTeamOwner
                || userType instanceof UserType.BusinessTeamMember
                || userType instanceof UserType.TeamTrialOwner) {
            return TeamKind.INSTANCE;
        }
        if (userType instanceof UserType.GitHubStudent) {
            if (!StringsKt.isBlank(((UserType.GitHubStudent) userType).getTeamName())) {
                return TeamKind.INSTANCE;
            }
            return new PremiumKind(PlanType.Pro.INSTANCE);
        }
        if (userType instanceof UserType.GitHubTeacher) {
            if (!StringsKt.isBlank(((UserType.GitHubTeacher) userType).getTeamName())) {
                return TeamKind.INSTANCE;
            }
            return new PremiumKind(PlanType.Pro.INSTANCE);
        }
        // Undefined maps to the Free premium header when an account is stored, and to the
        // no-account header otherwise. Any UserType not tested above ends in
        // NoWhenBranchMatchedException.
        if (Intrinsics.areEqual(userType, UserType.Undefined.INSTANCE)) {
            return AppStorage.getInstance().hasStoredAccount()
                    ? new PremiumKind(PlanType.Free.INSTANCE)
                    : NoAccountKind.INSTANCE;
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Each show method makes its own header VISIBLE and the other two GONE, so exactly one header
     * is shown afterwards.
     */
    private final void showNoAccountHeader() {
        NoAccountMenuHeader noAccountMenuHeader3 = this.noAccountMenuHeader;
        if (noAccountMenuHeader3 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
            noAccountMenuHeader3 = null;
        }
        noAccountMenuHeader3.setVisibility(View.VISIBLE);

        TeamMenuHeader teamMenuHeader2 = this.teamMenuHeader;
        if (teamMenuHeader2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
            teamMenuHeader2 = null;
        }
        teamMenuHeader2.setVisibility(View.GONE);

        PremiumMenuHeader premiumMenuHeader2 = this.premiumMenuHeader;
        if (premiumMenuHeader2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
            premiumMenuHeader2 = null;
        }
        premiumMenuHeader2.setVisibility(View.GONE);

    }

    private final void showPremiumHeader(PremiumKind kind) {
        // Reused as the target for the last flag in each branch; it is assigned only after that
        // branch's null check.
        PremiumMenuHeader premiumMenuHeader3 = null;
        PremiumMenuHeader premiumMenuHeader2 = this.premiumMenuHeader;
        if (premiumMenuHeader2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
            premiumMenuHeader2 = null;
        }
        premiumMenuHeader2.setVisibility(View.VISIBLE);
        NoAccountMenuHeader noAccountMenuHeader2 = this.noAccountMenuHeader;
        if (noAccountMenuHeader2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
            noAccountMenuHeader2 = null;
        }
        noAccountMenuHeader2.setVisibility(View.GONE);
        TeamMenuHeader teamMenuHeader2 = this.teamMenuHeader;
        if (teamMenuHeader2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
            teamMenuHeader2 = null;
        }
        teamMenuHeader2.setVisibility(View.GONE);

        // The plan picks the badges: Pro shows only the pro badge, Starter shows starter plus plan
        // label, ProTrial shows trial plus plan label, and Free shows only the free badge. Every
        // branch sets all five flags, so badges from an earlier plan never stay visible.
        PlanType planType = kind.getPlan();
        if (Intrinsics.areEqual(planType, PlanType.Pro.INSTANCE)) {
            PremiumMenuHeader premiumMenuHeader4 = this.premiumMenuHeader;
            if (premiumMenuHeader4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader4 = null;
            }
            premiumMenuHeader4.setStarterVisible(false);

            PremiumMenuHeader premiumMenuHeader5 = this.premiumMenuHeader;
            if (premiumMenuHeader5 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader5 = null;
            }
            premiumMenuHeader5.setProVisible(true);

            PremiumMenuHeader premiumMenuHeader6 = this.premiumMenuHeader;
            if (premiumMenuHeader6 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader6 = null;
            }
            premiumMenuHeader6.setTrialVisible(false);

            PremiumMenuHeader premiumMenuHeader7 = this.premiumMenuHeader;
            if (premiumMenuHeader7 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader7 = null;
            }
            premiumMenuHeader7.setPlanLabelVisible(false);

            PremiumMenuHeader premiumMenuHeader8 = this.premiumMenuHeader;
            if (premiumMenuHeader8 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
            } else {
                premiumMenuHeader3 = premiumMenuHeader8;
            }
            premiumMenuHeader3.setFreeVisible(false);
        } else if (Intrinsics.areEqual(planType, PlanType.Starter.INSTANCE)) {
            PremiumMenuHeader premiumMenuHeader9 = this.premiumMenuHeader;
            if (premiumMenuHeader9 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader9 = null;
            }
            premiumMenuHeader9.setStarterVisible(true);

            PremiumMenuHeader premiumMenuHeader10 = this.premiumMenuHeader;
            if (premiumMenuHeader10 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader10 = null;
            }
            premiumMenuHeader10.setProVisible(false);

            PremiumMenuHeader premiumMenuHeader11 = this.premiumMenuHeader;
            if (premiumMenuHeader11 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader11 = null;
            }
            premiumMenuHeader11.setTrialVisible(false);

            PremiumMenuHeader premiumMenuHeader12 = this.premiumMenuHeader;
            if (premiumMenuHeader12 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader12 = null;
            }
            premiumMenuHeader12.setPlanLabelVisible(true);

            PremiumMenuHeader premiumMenuHeader13 = this.premiumMenuHeader;
            if (premiumMenuHeader13 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
            } else {
                premiumMenuHeader3 = premiumMenuHeader13;
            }
            premiumMenuHeader3.setFreeVisible(false);
        } else if (Intrinsics.areEqual(planType, PlanType.ProTrial.INSTANCE)) {
            PremiumMenuHeader premiumMenuHeader14 = this.premiumMenuHeader;
            if (premiumMenuHeader14 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader14 = null;
            }
            premiumMenuHeader14.setStarterVisible(false);
            PremiumMenuHeader premiumMenuHeader15 = this.premiumMenuHeader;
            if (premiumMenuHeader15 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader15 = null;
            }
            premiumMenuHeader15.setProVisible(false);
            PremiumMenuHeader premiumMenuHeader16 = this.premiumMenuHeader;
            if (premiumMenuHeader16 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader16 = null;
            }
            premiumMenuHeader16.setTrialVisible(true);
            PremiumMenuHeader premiumMenuHeader17 = this.premiumMenuHeader;
            if (premiumMenuHeader17 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader17 = null;
            }
            premiumMenuHeader17.setPlanLabelVisible(true);
            PremiumMenuHeader premiumMenuHeader18 = this.premiumMenuHeader;
            if (premiumMenuHeader18 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
            } else {
                premiumMenuHeader3 = premiumMenuHeader18;
            }
            premiumMenuHeader3.setFreeVisible(false);
        } else if (Intrinsics.areEqual(planType, PlanType.Free.INSTANCE)) {
            PremiumMenuHeader premiumMenuHeader19 = this.premiumMenuHeader;
            if (premiumMenuHeader19 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader19 = null;
            }
            premiumMenuHeader19.setStarterVisible(false);
            PremiumMenuHeader premiumMenuHeader20 = this.premiumMenuHeader;
            if (premiumMenuHeader20 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader20 = null;
            }
            premiumMenuHeader20.setProVisible(false);
            PremiumMenuHeader premiumMenuHeader21 = this.premiumMenuHeader;
            if (premiumMenuHeader21 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader21 = null;
            }
            premiumMenuHeader21.setTrialVisible(false);
            PremiumMenuHeader premiumMenuHeader23 = this.premiumMenuHeader;
            if (premiumMenuHeader23 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                premiumMenuHeader23 = null;
            }
            premiumMenuHeader23.setPlanLabelVisible(false);
            PremiumMenuHeader premiumMenuHeader22 = this.premiumMenuHeader;
            if (premiumMenuHeader22 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
            } else {
                premiumMenuHeader3 = premiumMenuHeader22;
            }
            premiumMenuHeader3.setFreeVisible(true);
        } else {
            // Any other plan throws here, after the visibility changes above have already been
            // applied.
            throw new NoWhenBranchMatchedException();
        }
    }

    private final void showTeamHeader() {
        TeamMenuHeader teamMenuHeader2 = this.teamMenuHeader;
        if (teamMenuHeader2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
            teamMenuHeader2 = null;
        }
        teamMenuHeader2.setVisibility(View.VISIBLE);
        PremiumMenuHeader premiumMenuHeader2 = this.premiumMenuHeader;
        if (premiumMenuHeader2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
            premiumMenuHeader2 = null;
        }
        premiumMenuHeader2.setVisibility(View.GONE);
        NoAccountMenuHeader noAccountMenuHeader2 = this.noAccountMenuHeader;
        if (noAccountMenuHeader2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
            noAccountMenuHeader2 = null;
        }
        noAccountMenuHeader2.setVisibility(View.GONE);
    }

    /**
     * Only shows the bell again on the no-account header. Unlike refreshHeaders, it ignores login
     * state and leaves visibility, title and text alone.
     */
    public final void refreshNoAccountHeader() {
        NoAccountMenuHeader noAccountMenuHeader2 = this.noAccountMenuHeader;
        if (noAccountMenuHeader2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("noAccountMenuHeader");
            noAccountMenuHeader2 = null;
        }
        noAccountMenuHeader2.showBell();
    }

    /**
     * Picks the header through resolveAccountType, then fills in username and avatar from
     * AppStorage. Values are written only when present, so a missing username or user id leaves
     * whatever the header showed before.
     */
    public final void bindUser(UserType userType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userType, "userType");

        MenuHeaderKind resolvedAccountType = resolveAccountType(userType);
        if (resolvedAccountType instanceof NoAccountKind) {
            showNoAccountHeader();
        } else if (resolvedAccountType instanceof PremiumKind) {
            showPremiumHeader((PremiumKind) resolvedAccountType);

            // The username comes from the stored API key. Without a key the username is not
            // updated and no placeholder avatar can be drawn.
            String userName = null;
            ApiKey apiKey = AppStorage.getInstance().getApiKey();

            if (apiKey != null) {
                 userName = apiKey.getUsername();
            }

            if (userName != null) {
                PremiumMenuHeader premiumMenuHeader2 = this.premiumMenuHeader;
                if (premiumMenuHeader2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                    premiumMenuHeader2 = null;
                }
                premiumMenuHeader2.setUsername(userName);
            }

            // Avatar order: a stored avatar URI comes first, then a placeholder built from the
            // username. With no user id, nothing about the avatar is changed.
            Integer userIdMaybe = AppStorage.getInstance().getUserId();
            if (userIdMaybe != null) {
                int userId = userIdMaybe.intValue();
                Uri uri = ServiceLocator.instance.getAnalyticsStore().getAvatarUri(userId);
                if (uri != null) {
                    PremiumMenuHeader premiumMenuHeader3 = this.premiumMenuHeader;
                    if (premiumMenuHeader3 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                        premiumMenuHeader3 = null;
                    }
                    premiumMenuHeader3.setAvatar(uri);
                } else if (userName != null) {
                    // Placeholder avatar: first letter of the username on a color picked by user id
                    String symbol = String.valueOf(StringsKt.first(userName.toUpperCase(Locale.ROOT)));
                    // The color index stays stable for each user id, and Math.abs keeps negative
                    // ids in range. For example, id -7 with a 5-color palette gives -7 % 5 = -2,
                    // so index 2. An empty palette would make the modulo throw
                    // ArithmeticException.
                    int colorIndex = Math.abs(userId % TeamOnlineWidget.Companion.getColors().size());
                    PremiumMenuHeader premiumMenuHeader4 = this.premiumMenuHeader;
                    if (premiumMenuHeader4 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("premiumMenuHeader");
                        premiumMenuHeader4 = null;
                    }
                    premiumMenuHeader4.setAvatarPlaceholder(colorIndex, symbol);
                }
            }
        } else if (resolvedAccountType instanceof TeamKind) {
            // Does the same username and avatar lookups as the premium branch. The team name is
            // set on every call, even when no username is found.
            showTeamHeader();

            String userName = null;
            ApiKey apiKey = AppStorage.getInstance().getApiKey();

            if (apiKey != null) {
                userName = apiKey.getUsername();
            }

            if (userName != null) {
                TeamMenuHeader teamMenuHeader2 = this.teamMenuHeader;
                if (teamMenuHeader2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                    teamMenuHeader2 = null;
                }
                teamMenuHeader2.setUsername(userName);
            }
            TeamMenuHeader teamMenuHeader3 = this.teamMenuHeader;
            if (teamMenuHeader3 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                teamMenuHeader3 = null;
            }
            // The team name is stored as bytes and decoded as UTF-8; a null from storage is
            // replaced by EMPTY_BYTES before decoding.
            byte[] teamNameBytes = AppStorage.getInstance().getTeamNameBytes();
            if (teamNameBytes == null) {
                teamNameBytes = EMPTY_BYTES;
            }
            teamMenuHeader3.setTeamName(new String(teamNameBytes, Charsets.UTF_8));

            Integer userIdMaybe = AppStorage.getInstance().getUserId();
            if (userIdMaybe != null) {
                int userId = userIdMaybe.intValue();
                Uri uri = ServiceLocator.instance.getAnalyticsStore().getAvatarUri(userId);
                if (uri != null) {
                    TeamMenuHeader teamMenuHeader4 = this.teamMenuHeader;
                    if (teamMenuHeader4 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                        teamMenuHeader4 = null;
                    }
                    teamMenuHeader4.setAvatar(uri);
                } else if (userName != null) {
                    // The letter is uppercased in the root locale, so "alice" gives "A". An empty
                    // username would make first throw NoSuchElementException.
                    String symbol = String.valueOf(StringsKt.first(userName.toUpperCase(Locale.ROOT)));
                    int colorIndex = Math.abs(userId % TeamOnlineWidget.Companion.getColors().size());
                    TeamMenuHeader teamMenuHeader4 = this.teamMenuHeader;
                    if (teamMenuHeader4 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("teamMenuHeader");
                        teamMenuHeader4 = null;
                    }
                    teamMenuHeader4.setAvatarPlaceholder(colorIndex, symbol);
                }
            }
        } else {
            // Thrown for any MenuHeaderKind other than the three handled above.
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Has no members; the public constructor that takes a DefaultConstructorMarker only delegates
     * to the private one.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
