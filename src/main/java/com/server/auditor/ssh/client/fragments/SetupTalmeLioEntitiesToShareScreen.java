package com.server.auditor.ssh.client.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.foundation.layout.e_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.b2_2;
import androidx.core.view.z0_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.t0_2;
import androidx.lifecycle.b1_2;
import androidx.lifecycle.o0_2;
import androidx.navigation.NavBackStackEntry;

import c1.d_2;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType;
import com.server.auditor.ssh.client.viewmodels.SetupTeamVaultEntitiesToShareScreenViewModel;

import databinding.TeamVaultSetupBinding;

import e0.f3_2;
import e0.h2_2;
import e0.j_2;
import e0.p_2;
import e0.t2_2;
import e0.v3_2;

import f2.q_2;

import g2.h_2;

import gq.n0_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import o0.x_2;

import osicons.OsModel;

import q0.g_2;

import r1.b_2;

import sp.b0_2;

import t.f_2;

import talmelio.SetupTalmeLioArgs;

import tp.w0_2;

import u.y_2;

import w.i_2;

import x0.w1_2;
import x0.x1_2;

/**
 * Fragment that lists a user's entities grouped into sections so they can be picked for sharing.
 * Back presses and toolbar back go to the view model. The share button is disabled while a request
 * is in progress.
 */
public final class SetupTalmeLioEntitiesToShareScreen extends Fragment {
    private static final float ICON_SIZE = h_2.j(10);
    private TeamVaultSetupBinding binding;
    private androidx.activity.o_2 onBackPressedCallback;
    private final androidx.navigation.h_2 navArgs = new androidx.navigation.h_2(n0_2.b(SetupTalmeLioArgs.class),
            new SetupTalmeLioEntitiesToShareScreen$ArgumentsProducer(this));
    private final sp.n_2 viewModel;
    public static final int DEFAULT_SPACING = 8;
    public static final Companion companion = new Companion(null);

    /**
     * The view model is created lazily. Its factory reads the navigation arguments, so those
     * arguments must be present before the view model is first used.
     */
    public SetupTalmeLioEntitiesToShareScreen() {
        SetupTalmeLioEntitiesToShareScreen screen = this;
        fq.a_2 factoryProducer = () -> createViewModelFactory(screen);
        SetupTalmeLioEntitiesToShareScreen$OwnerProducer ownerProducer =
                new SetupTalmeLioEntitiesToShareScreen$OwnerProducer(this);
        sp.n_2 storeOwner = sp.o_2.b(sp.r_2.NONE, new SetupTalmeLioEntitiesToShareScreen$StoreOwnerProducer(ownerProducer));
        viewModel = t0_2.b(this, n0_2.b(SetupTeamVaultEntitiesToShareScreenViewModel.class),
                new SetupTalmeLioEntitiesToShareScreen$StoreProducer(storeOwner),
                new SetupTalmeLioEntitiesToShareScreen$ExtrasProducer(null, storeOwner), factoryProducer);
    }

    public static final void access$navigateToInternalErrorScreen(SetupTalmeLioEntitiesToShareScreen screen) {
        screen.navigateToInternalErrorScreen();
    }

    /**
     * The three navigation arguments are handed to the factory in order, so reordering them
     * changes what the view model receives.
     */
    private static final b1_2.c_2 createViewModelFactory(SetupTalmeLioEntitiesToShareScreen screen) {
        return new factories.SetupTalmeLioEntitiesToShareViewModelFactory(screen.getNavArgs().getFirstArgument(),
                screen.getNavArgs().getSecondArgument(), screen.getNavArgs().getThirdArgument());
    }

    /**
     * The list key is the item's hash code alone, so two items in one list with equal hash codes
     * get the same key.
     */
    private static final Object itemKey(int index, SyncableModel item) {
        gq.t_2.f(item, "item");
        return item.hashCode();
    }

    public static Object invokeItemKey(int index, SyncableModel item) {
        return itemKey(index, item);
    }

    public static final SetupTeamVaultEntitiesToShareScreenViewModel access$getViewModel(
            SetupTalmeLioEntitiesToShareScreen screen) {
        return screen.getViewModel();
    }

    private final SetupTalmeLioArgs getNavArgs() {
        return (SetupTalmeLioArgs) this.navArgs.getValue();
    }

    // Every section starts expanded.
    private static final x_2 buildInitialExpandedState(SetupTeamVaultEntitiesToShareScreenViewModel.UiState state) {
        int size = state.getSections().size();
        ArrayList list = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            list.add(b0_2.a(Integer.valueOf(index), Boolean.TRUE));
        }
        return f3_2.o(list);
    }

    /**
     * The result is On when every item is selected, Indeterminate when some but not all are, and
     * Off otherwise. With total 5, selected 2 gives Indeterminate, 5 gives On and 0 gives Off.
     * With total 0 and selected 0 the first check matches, so an empty count reads as On. A
     * selected count above total falls through to Off.
     */
    private final u1.a_2 getCheckboxState(int total, int selected) {
        if (selected == total) {
            return u1.a_2.On;
        }
        boolean partial = false;
        if (1 <= selected && selected < total) {
            partial = true;
        }
        return partial ? u1.a_2.Indeterminate : u1.a_2.Off;
    }

    public static final u1.a_2 access$getCheckboxState(SetupTalmeLioEntitiesToShareScreen screen, int total,
            int selected) {
        return screen.getCheckboxState(total, selected);
    }

    private final SetupTeamVaultEntitiesToShareScreenViewModel getViewModel() {
        return (SetupTeamVaultEntitiesToShareScreenViewModel) this.viewModel.getValue();
    }

    /**
     * The result must be set before finish so that the calling activity receives it.
     */
    private final void finishActivityWithResult(int code) {
        Activity activityRequireActivity = requireActivity();
        gq.t_2.e(activityRequireActivity, "requireActivity(...)");
        activityRequireActivity.setResult(code);
        activityRequireActivity.finish();
    }

    /**
     * When the navigation call returns false, the activity is closed with result 1002 instead of
     * staying on a screen with nothing to return to.
     */
    private final void finishIfNoBackStack() {
        if (androidx.navigation.fragment.c_2.a(this).Z()) {
            return;
        }
        finishActivityWithResult(1002);
    }

    public static final void access$finishIfNoBackStack(SetupTalmeLioEntitiesToShareScreen screen) {
        screen.finishIfNoBackStack();
    }

    /**
     * The binding exists only between onCreateView and onDestroyView. Calling this outside that
     * window throws IllegalStateException.
     */
    private final TeamVaultSetupBinding getBinding() {
        TeamVaultSetupBinding talmeLioSetupBinding = this.binding;
        if (talmeLioSetupBinding != null) {
            return talmeLioSetupBinding;
        }
        throw new IllegalStateException();
    }

    private final void initToolbar() {
        getBinding().toolbar.title.setText(getString(R.string.team_vault_setup));
        SetupTalmeLioEntitiesToShareScreen screen = this;
        getBinding().toolbar.backButton.setOnClickListener(view -> onToolbarBackClick(screen, view));
    }

    private static final void onToolbarBackClick(SetupTalmeLioEntitiesToShareScreen screen, View view) {
        screen.getViewModel().onBackButtonPressed();
    }

    private final void initComposeView() {
        getBinding().composeView.setContent(m0.c_2.c(1704817787, true, new fq.p_2() {
            public final void content(e0.m_2 composer, int changed) {
                if ((changed & 3) == 2 && composer.j()) {
                    composer.I();
                } else {
                    if (p_2.H()) {
                        p_2.Q(1704817787, changed, -1,
                                "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.initComposeView.<anonymous> (SetupTalmeLioEntitiesToShareScreen.kt:173)");
                    }
                    theme.AppThemeKt.AppTheme(null, false, false, false, false, true,
                            m0.c_2.e(-1429306228, true,
                            new SetupTalmeLioEntitiesToShareScreen$ComposeRoot$Content(
                            SetupTalmeLioEntitiesToShareScreen.this), composer, 54),
                            composer, 1769472, 31);
                    if (p_2.H()) {
                        p_2.P();
                    }
                }
            }

            @Override
            public Object invoke(Object first, Object second) {
                content((e0.m_2) first, ((Number) second).intValue());
                return sp.n0_2.a;
            }
        }));
    }

    private final void initViews() {
        initToolbar();
        initComposeView();
        initResultObservers();
    }

    private final void initResultObservers() {
        setupRetryObserver();
    }

    /**
     * A retry result posted under this key by the internal error screen triggers retryLastRequest.
     * The observer is tied to the view lifecycle, so it stops when the view is destroyed. Both
     * calls use the same key string, which must match the one the error screen writes.
     */
    private final void setupRetryObserver() {
        NavBackStackEntry entry = androidx.navigation.fragment.c_2.a(this).C();
        if (entry != null) {
            o0_2 savedStateHandle = entry.h();
            if (savedStateHandle != null) {
                SetupTalmeLioEntitiesToShareScreen screen = this;
                savedStateHandle.f("SETUP_TEAM_VAULT_INTERNAL_ERROR_SCREEN_RETRY_RESULT_KEY")
                        .j(getViewLifecycleOwner(), result -> onRetryResult(screen, result));
                savedStateHandle.i("SETUP_TEAM_VAULT_INTERNAL_ERROR_SCREEN_RETRY_RESULT_KEY");
            }
        }
    }

    private static final void onRetryResult(SetupTalmeLioEntitiesToShareScreen screen, Object result) {
        screen.getViewModel().retryLastRequest();
    }

    private final void setupWindowInsets() {
        insets.InsetsPadding insetsPadding = new insets.InsetsPadding(b2_2.m_2.h(), b2_2.m_2.c());
        z0_2.G0(getBinding().getRoot(), insetsPadding);
    }

    /**
     * The section list is copied into an array because the navigation action takes an array
     * argument.
     */
    private final void navigateToSuccessScreen(int selectedEntitiesCount, List sectionsToShow) {
        SetupTalmeLioEntitiesToShareScreenDirections.SuccessAction actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioSuccessScreen =
                SetupTalmeLioEntitiesToShareScreenDirections.actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioSuccessScreen(
                selectedEntitiesCount,
                (SetupTalmeLioShareEntitiesSectionType[]) sectionsToShow.toArray(new SetupTalmeLioShareEntitiesSectionType[0]));
        gq.t_2.e(actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioSuccessScreen,
                "actionSetupTalmeLioEnti\u2026amVaultSuccessScreen(...)");
        androidx.navigation.fragment.c_2.a(this).V(actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioSuccessScreen);
    }

    public static final void access$navigateToSuccessScreen(SetupTalmeLioEntitiesToShareScreen screen,
            int selectedEntitiesCount, List sectionsToShow) {
        screen.navigateToSuccessScreen(selectedEntitiesCount, sectionsToShow);
    }

    /**
     * Retry results from this destination come back through setupRetryObserver.
     */
    private final void navigateToInternalErrorScreen() {
        androidx.navigation.r_2 actionToInternalErrorScreen =
                SetupTalmeLioEntitiesToShareScreenDirections.actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioInternalErrorScreen();
        gq.t_2.e(actionToInternalErrorScreen, "actionSetupTalmeLioEnti\u2026tInternalErrorScreen(...)");
        androidx.navigation.fragment.c_2.a(this).V(actionToInternalErrorScreen);
    }

    // Deselects the selected items of a section; selects all of them when none is selected.
    private static final sp.n0_2 toggleAllSectionItems(Set selected, fq.l_2 onToggleItem,
            SetupTalmeLioShareEntitiesSectionType type) {
        // Each currently selected item is passed to the toggle, which deselects the whole section
        // in one tap.
        if (!((Collection) selected).isEmpty()) {
            for (Object item : selected) {
                onToggleItem.invoke(item);
            }
        } else {
            // This branch runs only when the selection is empty, so it toggles every index from 0
            // up to the item count. For example, four items give indices 0, 1, 2 and 3.
            Iterator iterator = tp.s_2.u0(mq.m_2.q(0, type.getItems().size()), (Iterable) selected).iterator();
            while (iterator.hasNext()) {
                onToggleItem.invoke(iterator.next());
            }
        }
        return sp.n0_2.a;
    }

    public static final void closeWithResult(SetupTalmeLioEntitiesToShareScreen screen, int result) {
        screen.finishActivityWithResult(result);
    }

    /**
     * A section with no items adds neither a header nor rows. Its index is still consumed, so
     * later sections keep their original indices.
     */
    private final void addSection(y_2 listScope, int sectionIndex, SetupTalmeLioShareEntitiesSectionType type,
            Set selected, boolean expanded, boolean enabled, fq.a_2 onToggleExpanded, fq.l_2 onToggleItem) {
        if (type.getItems().isEmpty()) {
            return;
        }
        // The header receives only the count of selected items; the checkbox state is worked out
        // from that count.
        addSectionHeader(listScope, sectionIndex, type, selected.size(), expanded, enabled, onToggleExpanded,
                () -> toggleAllSectionItems(selected, onToggleItem, type));
        addSectionItems(listScope, type, selected, expanded, enabled, onToggleItem);
    }

    private final void addSectionHeader(y_2 listScope, int sectionIndex, SetupTalmeLioShareEntitiesSectionType type,
            int selectedCount, boolean expanded, boolean enabled, fq.a_2 onToggleExpanded, fq.a_2 onToggleAll) {
        // The header key is the section type's hash code, so two sections of the same type would
        // share a key.
        y_2.a(listScope, type.hashCode(), null,
                m0.c_2.c(-1146725252, true,
                new SetupTalmeLioEntitiesToShareScreen$SectionHeader(type, sectionIndex, this, selectedCount, expanded,
                enabled, onToggleExpanded, onToggleAll)), 2, null);
    }

    private final void addSectionItems(y_2 listScope, SetupTalmeLioShareEntitiesSectionType type, Set selected,
            boolean expanded, boolean enabled, fq.l_2 onToggleItem) {
        List items = type.getItems();
        fq.p_2 keyFactory = (index, item) -> invokeItemKey((Integer) index, (SyncableModel) item);
        listScope.b(items.size(), new SetupTalmeLioEntitiesToShareScreen$ItemKeyFactory(keyFactory, items),
                new SetupTalmeLioEntitiesToShareScreen$ItemContentTypeFactory(items),
                m0.c_2.c(-1091073711, true,
                new SetupTalmeLioEntitiesToShareScreen$SectionItem(items, this, type, expanded, selected, enabled,
                onToggleItem)));
    }

    /**
     * Lays out a full-size column: the lazy list takes the remaining height, and a bottom block
     * below it holds a divider, the share button and edge spacing. Because the list takes up the
     * space, the button stays at the bottom.
     */
    private final void ScreenContent(SetupTeamVaultEntitiesToShareScreenViewModel.UiState state,
            e0.m_2 parentComposer, int changed) {
        int dirty = changed;
        e0.m_2 composer = parentComposer.i(404713835);
        if ((changed & 6) == 0) {
            dirty = (composer.A(state) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.A(this) ? 32 : 16;
        }
        // 0x13 is 19 and 18 is 0x12, so this is true only when those masked bits equal 18 exactly.
        if ((dirty & 0x13) == 18 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(404713835, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.ScreenContent (SetupTalmeLioEntitiesToShareScreen.kt:262)");
            }
            composer.R(1404527665);
            // The factory is remembered again whenever the state changes, so a new section list
            // yields a fresh all-expanded map.
            boolean stateChanged = composer.A(state);
            Object rememberedInitialState = composer.y();
            if (stateChanged || rememberedInitialState == e0.m_2.a.a()) {
                rememberedInitialState = (fq.a_2) () -> buildInitialExpandedState(state);
                composer.p(rememberedInitialState);
            }
            fq.a_2 initialStateFactory = (fq.a_2) rememberedInitialState;
            composer.L();
            x_2 expandedSections = composeutils.ComposeUtils.rememberStateMap(initialStateFactory, composer, 0);
            g_2.a_2 modifier = g_2.a_5;
            g_2 backgroundModifier = androidx.compose.foundation.b_2.d(e_2.d(modifier, 0.0F, 1, null),
                    composeutils.ComposeUtils.attrColor(R.attr.termius_background_foreground, composer, 6), null, 2,
                    null);
            t.a_2 arrangement = t.a_2.a;
            t.a_2.k_2 verticalArrangement = arrangement.e();
            q0.b_2.a_2 alignment = q0.b_2.a;
            m1.w_2 measurePolicy = f_2.a(verticalArrangement, alignment.j(), composer, 0);
            int compositeKey = j_2.a(composer, 0);
            e0.y_2 localMap = composer.n();
            g_2 materializedModifier = q0.f_2.e(composer, backgroundModifier);
            androidx.compose.ui.node.c_2.a_2 node = androidx.compose.ui.node.c_2.g_4;
            fq.a_2 nodeFactory = node.a();
            if (!(composer.k() instanceof e0.f_2)) {
                j_2.b();
            }
            composer.E();
            if (composer.g()) {
                composer.H(nodeFactory);
            } else {
                composer.o();
            }
            e0.m_2 columnUpdater = v3_2.a(composer);
            v3_2.b(columnUpdater, measurePolicy, node.c());
            v3_2.b(columnUpdater, localMap, node.e());
            fq.p_2 setCompositeKey = node.b();
            if (columnUpdater.g() || !gq.t_2.a(columnUpdater.y(), compositeKey)) {
                columnUpdater.p(compositeKey);
                columnUpdater.F(compositeKey, setCompositeKey);
            }
            v3_2.b(columnUpdater, materializedModifier, node.d());
            // A weight of 1.0 makes the list fill the height left over by the bottom block.
            g_2 listModifier = t.h_2.b(t.i_2.a, modifier, 1.0F, false, 2, null);
            composer.R(-947062963);
            // The list content lambda is rebuilt when the state, the expansion map or this screen
            // changes, so none of them is captured stale.
            boolean listChanged = composer.A(state) | composer.Q(expandedSections) | composer.A(this);
            Object rememberedListContent = composer.y();
            if (listChanged || rememberedListContent == e0.m_2.a.a()) {
                rememberedListContent = (fq.l_2) listScope -> invokeScreenListContent(state, expandedSections, this,
                        (y_2) listScope);
                composer.p(rememberedListContent);
            }
            fq.l_2 listContent = (fq.l_2) rememberedListContent;
            composer.L();
            u.b_2.a(listModifier, null, null, false, null, null, null, false, listContent, composer, 0, 254);
            g_2 bottomModifier = e_2.f(modifier, 0.0F, 1, null);
            m1.w_2 bottomMeasurePolicy = f_2.a(arrangement.e(), alignment.j(), composer, 0);
            int bottomCompositeKey = j_2.a(composer, 0);
            e0.y_2 bottomLocalMap = composer.n();
            g_2 bottomMaterializedModifier = q0.f_2.e(composer, bottomModifier);
            fq.a_2 bottomNodeFactory = node.a();
            if (!(composer.k() instanceof e0.f_2)) {
                j_2.b();
            }
            composer.E();
            if (composer.g()) {
                composer.H(bottomNodeFactory);
            } else {
                composer.o();
            }
            e0.m_2 bottomUpdater = v3_2.a(composer);
            v3_2.b(bottomUpdater, bottomMeasurePolicy, node.c());
            v3_2.b(bottomUpdater, bottomLocalMap, node.e());
            fq.p_2 setBottomCompositeKey = node.b();
            if (bottomUpdater.g() || !gq.t_2.a(bottomUpdater.y(), bottomCompositeKey)) {
                bottomUpdater.p(bottomCompositeKey);
                bottomUpdater.F(bottomCompositeKey, setBottomCompositeKey);
            }
            v3_2.b(bottomUpdater, bottomMaterializedModifier, node.d());
            b0.j_2.a(null, 0.0F, b_2.a(R.color.colorDividerAlt, composer, 6), composer, 0, 3);
            t.y_2.a(e_2.g(modifier, r1.f_2.a(R.dimen.default_screen_edge_margin, composer, 6)), composer, 0);
            // The button is disabled while a request is in progress, which blocks a second share.
            boolean buttonEnabled = !state.isInProgress();
            g_2 buttonModifier = e_2.f(androidx.compose.foundation.layout.b_2.j(modifier,
                    r1.f_2.a(R.dimen.default_screen_edge_margin, composer, 6), 0.0F, 2, null), 0.0F, 1, null);
            composer.R(255137482);
            boolean screenChanged = composer.A(this);
            Object rememberedShareClick = composer.y();
            if (screenChanged || rememberedShareClick == e0.m_2.a.a()) {
                SetupTalmeLioEntitiesToShareScreen screen = this;
                rememberedShareClick = (fq.a_2) () -> onShareClicked(screen);
                composer.p(rememberedShareClick);
            }
            fq.a_2 onShareClick = (fq.a_2) rememberedShareClick;
            composer.L();
            app.compose.button.ComposeButtons.primaryButton(onShareClick, buttonModifier, buttonEnabled,
                    m0.c_2.e(-1467751836, true, new SetupTalmeLioEntitiesToShareScreen$ShareButtonContent(state),
                    composer, 54),
                    composer, 3072, 0);
            t.y_2.a(e_2.g(modifier, r1.f_2.a(R.dimen.default_screen_edge_margin, composer, 6)), composer, 0);
            composer.r();
            composer.r();
            if (p_2.H()) {
                p_2.P();
            }
        }
        // The restart lambda calls this function again with the same state when the scope is
        // recomposed.
        t2_2 scope = composer.l();
        if (scope != null) {
            scope.a((updated, force) -> invokeRestartScreenContent(this, state, changed, (e0.m_2) updated,
                    (Integer) force));
        }
    }

    /**
     * Items are added in a fixed order: the list header, then one block per section in list order,
     * then the footer. Section indices here must match the indices used by the view model and by
     * the expansion map.
     */
    private static final sp.n0_2 screenListContent(SetupTeamVaultEntitiesToShareScreenViewModel.UiState state,
            x_2 expandedSections, SetupTalmeLioEntitiesToShareScreen screen, y_2 listScope) {
        gq.t_2.f(listScope, "$this$LazyColumn");
        y_2.a(listScope, null, null, m0.c_2.c(1887573109, true, new SetupTalmeLioEntitiesToShareScreen$ListHeader(state)),
                3, null);
        Iterator iterator = state.getSections().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            int nextIndex = index + 1;
            // This guards against the index counter overflowing past Integer.MAX_VALUE.
            if (index < 0) {
                tp.s_2.u();
            }
            SetupTalmeLioShareEntitiesSectionType type = (SetupTalmeLioShareEntitiesSectionType) next;
            // A section with no stored entry is shown expanded.
            Boolean storedExpanded = (Boolean) expandedSections.get(index);
            boolean expanded;
            if (storedExpanded != null) {
                expanded = storedExpanded;
            } else {
                expanded = true;
            }
            // These copies are captured by the lambdas below, so each lambda keeps the values of
            // its own section.
            int sectionIndex = index;
            boolean wasExpanded = expanded;
            screen.addSection(listScope, index, type,
                    (Set) state.getSelectedItems().getOrDefault(index, w0_2.d()), expanded, !state.isInProgress(),
                    () -> toggleSectionExpansion(expandedSections, sectionIndex, wasExpanded),
                    item -> invokeToggleSectionItemSelection(screen, sectionIndex, (Integer) item));
            index = nextIndex;
        }
        y_2.a(listScope, null, null, talmelio.SetupTalmeLioComposableSingletons.INSTANCE.getFooterItem(), 3, null);
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeScreenListContent(SetupTeamVaultEntitiesToShareScreenViewModel.UiState state,
            x_2 expandedSections, SetupTalmeLioEntitiesToShareScreen screen, y_2 listScope) {
        return screenListContent(state, expandedSections, screen, listScope);
    }

    /**
     * The stored value is the negation of the value captured when the list was built, not of the
     * value currently in the map.
     */
    private static final sp.n0_2 toggleSectionExpansion(x_2 expandedSections, int sectionIndex, boolean expanded) {
        expandedSections.put(sectionIndex, !expanded);
        return sp.n0_2.a;
    }

    private static final sp.n0_2 toggleSectionItemSelection(SetupTalmeLioEntitiesToShareScreen screen,
            int sectionIndex, int itemIndex) {
        screen.getViewModel().toggleSectionItemSelection(sectionIndex, itemIndex);
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeToggleSectionItemSelection(SetupTalmeLioEntitiesToShareScreen screen,
            int sectionIndex, int itemIndex) {
        return toggleSectionItemSelection(screen, sectionIndex, itemIndex);
    }

    private static final sp.n0_2 onShareClicked(SetupTalmeLioEntitiesToShareScreen screen) {
        screen.getViewModel().onShareButtonClicked();
        return sp.n0_2.a;
    }

    private static final sp.n0_2 restartScreenContent(SetupTalmeLioEntitiesToShareScreen screen,
            SetupTeamVaultEntitiesToShareScreenViewModel.UiState state, int changed, e0.m_2 composer,
            int updateFlags) {
        // OR-ing 1 into changed sets the lowest bit before the call is repeated.
        screen.ScreenContent(state, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartScreenContent(SetupTalmeLioEntitiesToShareScreen screen,
            SetupTeamVaultEntitiesToShareScreenViewModel.UiState state, int changed, e0.m_2 composer,
            int updateFlags) {
        return restartScreenContent(screen, state, changed, composer, updateFlags);
    }

    public static final void access$ScreenContent(SetupTalmeLioEntitiesToShareScreen screen,
            SetupTeamVaultEntitiesToShareScreenViewModel.UiState state, e0.m_2 composer, int changed) {
        screen.ScreenContent(state, composer, changed);
    }

    /**
     * Row for a host. It shows an icon for the host's OS type and the title, falling back to the
     * address at 558.
     */
    private final void HostItemContent(t.w_2 rowScope, HostDBModel hostDBModel, e0.m_2 parentComposer, int changed) {
        int dirty;
        e0.m_2 composer = parentComposer.i(-1332396141);
        if ((changed & 6) == 0) {
            dirty = (composer.Q(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.A(hostDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.A(this) ? 256 : 128;
        }
        // This is the same as (dirty & 147) == 146. 147 is 0x93 and 146 is 0x92.
        if (((dirty & 147) ^ 146) == 0 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(-1332396141, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.HostItemContent (SetupTalmeLioEntitiesToShareScreen.kt:715)");
            }
            d_2.b_2 vectorCompanion = d_2.k;
            osicons.OsIconMapper.Companion iconMapper = osicons.OsIconMapper.Companion;
            OsModel.Type osModelType = hostDBModel.getOsModelType();
            gq.t_2.e(osModelType, "getOsModelType(...)");
            d_2 icon = r1.k_2.b(vectorCompanion, iconMapper.getIconRes(osModelType), composer, 6);
            String title = hostDBModel.getTitle();
            gq.t_2.c(title);
            if (!(!pq.n_2.a0(title))) {
                title = null;
            }
            String mainText = title == null ? hostDBModel.getAddress() : title;
            gq.t_2.c(mainText);
            // The mask keeps bits 1 to 3 for the row scope and moves the model's bits up by six
            // into the 0xe000 range. Passing defaults 2 means the 0L color is ignored and replaced
            // by the default.
            BasicItemContent(rowScope, icon, 0L, mainText, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = composer.l();
        if (scope != null) {
            scope.a((updated, force) -> invokeRestartHostItemContent(this, rowScope, hostDBModel, changed,
                    (e0.m_2) updated, (Integer) force));
        }
    }

    private static final sp.n0_2 restartHostItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            HostDBModel hostDBModel, int changed, e0.m_2 composer, int updateFlags) {
        screen.HostItemContent(rowScope, hostDBModel, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartHostItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            HostDBModel hostDBModel, int changed, e0.m_2 composer, int updateFlags) {
        return restartHostItemContent(screen, rowScope, hostDBModel, changed, composer, updateFlags);
    }

    public static final void access$HostItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            HostDBModel hostDBModel, e0.m_2 composer, int changed) {
        screen.HostItemContent(rowScope, hostDBModel, composer, changed);
    }

    /**
     * Shared row content: a 25 dp tinted icon on a rounded background, a 10 dp gap and a single
     * line of 14 sp text filling the rest of the row. Bit 2 of defaults means use the default icon
     * background color.
     */
    private final void BasicItemContent(t.w_2 rowScope, d_2 painter, long iconBackgroundColor, String mainText,
            e0.m_2 parentComposer, int changed, int defaults) {
        int dirty = changed;
        e0.m_2 composer = parentComposer.i(-1925894636);
        // The sign bit of defaults marks the row scope as already settled.
        if ((defaults & 0x80000000) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (composer.Q(rowScope) ? 4 : 2) | changed;
        }
        if ((defaults & 1) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= composer.Q(painter) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            int colorDirty;
            if ((defaults & 2) == 0 && composer.e(iconBackgroundColor)) {
                colorDirty = 256;
            } else {
                colorDirty = 128;
            }
            dirty |= colorDirty;
        }
        if ((defaults & 4) != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= composer.Q(mainText) ? 2048 : 1024;
        }
        if ((dirty & 0x493) == 1170 && composer.j()) {
            composer.I();
        } else {
            composer.C();
            if ((changed & 1) != 0 && !composer.K()) {
                composer.I();
                // Clearing 0x380 drops the color's change bits once the default color is in use.
                if ((defaults & 2) != 0) {
                    dirty &= ~0x380;
                }
            } else if ((defaults & 2) != 0) {
                // The icon background defaults to the palette's dark blue.
                iconBackgroundColor = b_2.a(R.color.palette_dark_blue_solid, composer, 6);
                dirty &= ~0x380;
            }
            composer.t();
            if (p_2.H()) {
                p_2.Q(-1925894636, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.BasicItemContent (SetupTalmeLioEntitiesToShareScreen.kt:681)");
            }
            x1_2 whiteTint = x1_2.a_2.b(x1_2.b, w1_2.b.f(), 0, 2, null);
            g_2.a_2 modifier = g_2.a_5;
            g_2 iconSizeModifier = e_2.h(modifier, h_2.j(25));
            // The same 5 dp value is used for both the corner radius and the inner padding, so the
            // 25 dp box leaves 15 dp for the glyph.
            float iconPadding = 5;
            q.a0_2.b(painter, null,
                    androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.b_2.c(iconSizeModifier,
                    iconBackgroundColor, i_2.c(h_2.j(iconPadding))), h_2.j(iconPadding)),
                    null, null, 0.0F, whiteTint, composer, dirty >> 3 & 0xe | 0x180030, 56);
            t.y_2.a(e_2.j(modifier, h_2.j(10)), composer, 6);
            long fontSize = g2.w_2.g(14);
            int overflow = q_2.a.b();
            // The text is limited to one line, and overflow is handled with the mode read at 648.
            b0.x_2.b(mainText, t.w_2.b(rowScope, modifier, 1.0F, false, 2, null), 0L, fontSize, null, null, null, 0L,
                    null, null, 0L, overflow, false, 1, 0, null, null, composer, dirty >> 9 & 0xe | 0xc00, 3120,
                    120820);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = composer.l();
        if (scope != null) {
            long backgroundColor = iconBackgroundColor;
            scope.a((updated, force) -> invokeRestartBasicItemContent(this, rowScope, painter, backgroundColor,
                    mainText, changed, defaults, (e0.m_2) updated, (Integer) force));
        }
    }

    private static final sp.n0_2 restartBasicItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            d_2 painter, long iconBackgroundColor, String mainText, int changed, int defaults, e0.m_2 composer,
            int updateFlags) {
        screen.BasicItemContent(rowScope, painter, iconBackgroundColor, mainText, composer, h2_2.a(changed | 1),
                defaults);
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartBasicItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            d_2 painter, long iconBackgroundColor, String mainText, int changed, int defaults, e0.m_2 composer,
            int updateFlags) {
        return restartBasicItemContent(screen, rowScope, painter, iconBackgroundColor, mainText, changed, defaults,
                composer, updateFlags);
    }

    private final void GroupItemContent(t.w_2 rowScope, GroupDBModel groupDBModel, e0.m_2 parentComposer,
            int changed) {
        int dirty;
        e0.m_2 composer = parentComposer.i(1145200479);
        if ((changed & 6) == 0) {
            dirty = (composer.Q(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.A(groupDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.A(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(1145200479, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.GroupItemContent (SetupTalmeLioEntitiesToShareScreen.kt:707)");
            }
            // The group title is passed on without any fallback text.
            d_2 icon = r1.k_2.b(d_2.k, R.drawable.ic_group, composer, 54);
            String title = groupDBModel.getTitle();
            gq.t_2.e(title, "getTitle(...)");
            BasicItemContent(rowScope, icon, 0L, title, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = composer.l();
        if (scope != null) {
            scope.a((updated, force) -> invokeRestartGroupItemContent(this, rowScope, groupDBModel, changed,
                    (e0.m_2) updated, (Integer) force));
        }
    }

    private static final sp.n0_2 restartGroupItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            GroupDBModel groupDBModel, int changed, e0.m_2 composer, int updateFlags) {
        screen.GroupItemContent(rowScope, groupDBModel, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartGroupItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            GroupDBModel groupDBModel, int changed, e0.m_2 composer, int updateFlags) {
        return restartGroupItemContent(screen, rowScope, groupDBModel, changed, composer, updateFlags);
    }

    public static final void access$GroupItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            GroupDBModel groupDBModel, e0.m_2 composer, int changed) {
        screen.GroupItemContent(rowScope, groupDBModel, composer, changed);
    }

    private final void SnippetItemContent(t.w_2 rowScope, SnippetDBModel snippetDBModel, e0.m_2 parentComposer,
            int changed) {
        int dirty;
        e0.m_2 composer = parentComposer.i(302088159);
        if ((changed & 6) == 0) {
            dirty = (composer.Q(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.A(snippetDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.A(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(302088159, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.SnippetItemContent (SetupTalmeLioEntitiesToShareScreen.kt:735)");
            }
            d_2 icon = r1.k_2.b(d_2.k, R.drawable.ic_snippets, composer, 54);
            String title = snippetDBModel.getTitle();
            gq.t_2.c(title);
            // A rejected snippet title falls back to the snippet's expression.
            if (!(!pq.n_2.a0(title))) {
                title = null;
            }
            String mainText = title == null ? snippetDBModel.getExpression() : title;
            gq.t_2.c(mainText);
            BasicItemContent(rowScope, icon, 0L, mainText, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = composer.l();
        if (scope != null) {
            scope.a((updated, force) -> invokeRestartSnippetItemContent(this, rowScope, snippetDBModel, changed,
                    (e0.m_2) updated, (Integer) force));
        }
    }

    private static final sp.n0_2 restartSnippetItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, SnippetDBModel snippetDBModel, int changed, e0.m_2 composer, int updateFlags) {
        screen.SnippetItemContent(rowScope, snippetDBModel, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartSnippetItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, SnippetDBModel snippetDBModel, int changed, e0.m_2 composer, int updateFlags) {
        return restartSnippetItemContent(screen, rowScope, snippetDBModel, changed, composer, updateFlags);
    }

    public static final void access$SnippetItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            SnippetDBModel snippetDBModel, e0.m_2 composer, int changed) {
        screen.SnippetItemContent(rowScope, snippetDBModel, composer, changed);
    }

    private final void SnippetPackageItemContent(t.w_2 rowScope, SnippetPackageDBModel snippetPackageDBModel,
            e0.m_2 parentComposer, int changed) {
        int dirty;
        e0.m_2 composer = parentComposer.i(-1488724267);
        if ((changed & 6) == 0) {
            dirty = (composer.Q(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.A(snippetPackageDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.A(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(-1488724267, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.SnippetPackageItemContent (SetupTalmeLioEntitiesToShareScreen.kt:727)");
            }
            // The package label is passed on as is, without a fallback.
            BasicItemContent(rowScope, r1.k_2.b(d_2.k, R.drawable.ic_snippet_package, composer, 54), 0L,
                    snippetPackageDBModel.getLabel(), composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = composer.l();
        if (scope != null) {
            scope.a((updated, force) -> invokeRestartSnippetPackageItemContent(this, rowScope, snippetPackageDBModel,
                    changed, (e0.m_2) updated, (Integer) force));
        }
    }

    private static final sp.n0_2 restartSnippetPackageItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, SnippetPackageDBModel snippetPackageDBModel, int changed, e0.m_2 composer,
            int updateFlags) {
        screen.SnippetPackageItemContent(rowScope, snippetPackageDBModel, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartSnippetPackageItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, SnippetPackageDBModel snippetPackageDBModel, int changed, e0.m_2 composer,
            int updateFlags) {
        return restartSnippetPackageItemContent(screen, rowScope, snippetPackageDBModel, changed, composer,
                updateFlags);
    }

    public static final void access$SnippetPackageItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, SnippetPackageDBModel snippetPackageDBModel, e0.m_2 composer, int changed) {
        screen.SnippetPackageItemContent(rowScope, snippetPackageDBModel, composer, changed);
    }

    private final void SshKeyItemContent(t.w_2 rowScope, SshKeyDBModel sshKeyDBModel, e0.m_2 parentComposer,
            int changed) {
        int dirty;
        e0.m_2 composer = parentComposer.i(-665320719);
        if ((changed & 6) == 0) {
            dirty = (composer.Q(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.A(sshKeyDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.A(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(-665320719, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.SshKeyItemContent (SetupTalmeLioEntitiesToShareScreen.kt:768)");
            }
            d_2 icon = r1.k_2.b(d_2.k, R.drawable.ic_key, composer, 54);
            String label = sshKeyDBModel.getLabel();
            gq.t_2.e(label, "getLabel(...)");
            BasicItemContent(rowScope, icon, 0L, label, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = composer.l();
        if (scope != null) {
            scope.a((updated, force) -> invokeRestartSshKeyItemContent(this, rowScope, sshKeyDBModel, changed,
                    (e0.m_2) updated, (Integer) force));
        }
    }

    private static final sp.n0_2 restartSshKeyItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            SshKeyDBModel sshKeyDBModel, int changed, e0.m_2 composer, int updateFlags) {
        screen.SshKeyItemContent(rowScope, sshKeyDBModel, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartSshKeyItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, SshKeyDBModel sshKeyDBModel, int changed, e0.m_2 composer, int updateFlags) {
        return restartSshKeyItemContent(screen, rowScope, sshKeyDBModel, changed, composer, updateFlags);
    }

    public static final void access$SshKeyItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            SshKeyDBModel sshKeyDBModel, e0.m_2 composer, int changed) {
        screen.SshKeyItemContent(rowScope, sshKeyDBModel, composer, changed);
    }

    private final void IdentityItemContent(t.w_2 rowScope, IdentityDBModel identityDBModel, e0.m_2 parentComposer,
            int changed) {
        int dirty;
        e0.m_2 composer = parentComposer.i(351266495);
        if ((changed & 6) == 0) {
            dirty = (composer.Q(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.A(identityDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.A(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(351266495, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.IdentityItemContent (SetupTalmeLioEntitiesToShareScreen.kt:760)");
            }
            d_2 icon = r1.k_2.b(d_2.k, R.drawable.ic_identity, composer, 54);
            String title = identityDBModel.getTitle();
            gq.t_2.c(title);
            // A rejected identity title falls back to the username.
            if (!(!pq.n_2.a0(title))) {
                title = null;
            }
            String mainText = title == null ? identityDBModel.getUsername() : title;
            gq.t_2.c(mainText);
            BasicItemContent(rowScope, icon, 0L, mainText, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = composer.l();
        if (scope != null) {
            scope.a((updated, force) -> invokeRestartIdentityItemContent(this, rowScope, identityDBModel, changed,
                    (e0.m_2) updated, (Integer) force));
        }
    }

    private static final sp.n0_2 restartIdentityItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, IdentityDBModel identityDBModel, int changed, e0.m_2 composer, int updateFlags) {
        screen.IdentityItemContent(rowScope, identityDBModel, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartIdentityItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, IdentityDBModel identityDBModel, int changed, e0.m_2 composer, int updateFlags) {
        return restartIdentityItemContent(screen, rowScope, identityDBModel, changed, composer, updateFlags);
    }

    public static final void access$IdentityItemContent(SetupTalmeLioEntitiesToShareScreen screen, t.w_2 rowScope,
            IdentityDBModel identityDBModel, e0.m_2 composer, int changed) {
        screen.IdentityItemContent(rowScope, identityDBModel, composer, changed);
    }

    private final void KnownHostItemContent(t.w_2 rowScope, KnownHostsDBModel knownHostsDBModel,
            e0.m_2 parentComposer, int changed) {
        int dirty;
        e0.m_2 composer = parentComposer.i(127128650);
        if ((changed & 6) == 0) {
            dirty = (composer.Q(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.A(knownHostsDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.A(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(127128650, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.KnownHostItemContent (SetupTalmeLioEntitiesToShareScreen.kt:776)");
            }
            d_2 icon = r1.k_2.b(d_2.k, R.drawable.ic_gradient_host, composer, 54);
            String hostname = knownHostsDBModel.getHostname();
            gq.t_2.e(hostname, "getHostname(...)");
            BasicItemContent(rowScope, icon, 0L, hostname, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = composer.l();
        if (scope != null) {
            scope.a((updated, force) -> invokeRestartKnownHostItemContent(this, rowScope, knownHostsDBModel, changed,
                    (e0.m_2) updated, (Integer) force));
        }
    }

    private static final sp.n0_2 restartKnownHostItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, KnownHostsDBModel knownHostsDBModel, int changed, e0.m_2 composer, int updateFlags) {
        screen.KnownHostItemContent(rowScope, knownHostsDBModel, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartKnownHostItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, KnownHostsDBModel knownHostsDBModel, int changed, e0.m_2 composer, int updateFlags) {
        return restartKnownHostItemContent(screen, rowScope, knownHostsDBModel, changed, composer, updateFlags);
    }

    public static final void access$KnownHostItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, KnownHostsDBModel knownHostsDBModel, e0.m_2 composer, int changed) {
        screen.KnownHostItemContent(rowScope, knownHostsDBModel, composer, changed);
    }

    private final void PortForwardingItemContent(t.w_2 rowScope, RuleDBModel ruleDBModel, e0.m_2 parentComposer,
            int changed) {
        int dirty;
        e0.m_2 composer = parentComposer.i(748794013);
        if ((changed & 6) == 0) {
            dirty = (composer.Q(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.A(ruleDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.A(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(748794013, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.PortForwardingItemContent (SetupTalmeLioEntitiesToShareScreen.kt:745)");
            }
            d_2.b_2 vectorCompanion = d_2.k;
            String type = ruleDBModel.getType();
            // The icon depends on the rule type string. "Dynamic Rule", "Local Rule" and "Remote
            // Rule" get their own icons, while a null or any other type gets the generic port
            // forwarding icon. The match is exact and case-sensitive.
            d_2 icon = r1.k_2.b(vectorCompanion, type != null ? type.equals("Dynamic Rule") ? R.drawable.ic_pf_dynamic
                    : type.equals("Local Rule") ? R.drawable.ic_pf_local
                    : type.equals("Remote Rule") ? R.drawable.ic_pf_remote : R.drawable.menu_portforward
                    : R.drawable.menu_portforward, composer, 6);
            String label = ruleDBModel.getLabel();
            gq.t_2.e(label, "getLabel(...)");
            BasicItemContent(rowScope, icon, 0L, label, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = composer.l();
        if (scope != null) {
            scope.a((updated, force) -> invokeRestartPortForwardingItemContent(this, rowScope, ruleDBModel, changed,
                    (e0.m_2) updated, (Integer) force));
        }
    }

    private static final sp.n0_2 restartPortForwardingItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, RuleDBModel ruleDBModel, int changed, e0.m_2 composer, int updateFlags) {
        screen.PortForwardingItemContent(rowScope, ruleDBModel, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartPortForwardingItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, RuleDBModel ruleDBModel, int changed, e0.m_2 composer, int updateFlags) {
        return restartPortForwardingItemContent(screen, rowScope, ruleDBModel, changed, composer, updateFlags);
    }

    public static final void access$PortForwardingItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            t.w_2 rowScope, RuleDBModel ruleDBModel, e0.m_2 composer, int changed) {
        screen.PortForwardingItemContent(rowScope, ruleDBModel, composer, changed);
    }

    /**
     * Wraps one item row in an animated show and hide driven by visible. isLast marks the row at
     * index itemCount - 1.
     */
    private final void SelectableSectionContainer(int itemCount, int index, boolean visible, boolean selected,
            boolean enabled, fq.a_2 onClick, fq.q_2 content, e0.m_2 parentComposer, int changed) {
        int dirty = changed;
        e0.m_2 composer = parentComposer.i(-1632459972);
        if ((changed & 6) == 0) {
            dirty = (composer.d(itemCount) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.d(index) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.a(visible) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.a(selected) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composer.a(enabled) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            dirty |= composer.A(onClick) ? 131072 : 65536;
        }
        if ((0x180000 & changed) == 0) {
            dirty |= composer.A(content) ? 1048576 : 524288;
        }
        // 0x92493 is the mask for the seven parameters, and 599186 is 0x92492, which is that mask
        // without its lowest bit.
        if ((0x92493 & dirty) == 599186 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(-1632459972, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.SelectableSectionContainer (SetupTalmeLioEntitiesToShareScreen.kt:619)");
            }
            boolean isLast = index == itemCount - 1;
            // Showing and hiding each combine two 450 ms transitions, so expanding or collapsing a
            // section animates instead of jumping.
            o.c_2.d(visible, null,
                    androidx.compose.animation.a_2.m(p.j_2.j(450, 0, null, 6, null), 0.0F, 2, null)
                    .c(androidx.compose.animation.a_2.k(p.j_2.j(450, 0, null, 6, null), null, false, null, 14, null)),
                    androidx.compose.animation.a_2.o(p.j_2.j(450, 0, null, 6, null), 0.0F, 2, null)
                    .c(androidx.compose.animation.a_2.s(p.j_2.j(450, 0, null, 6, null), null, false, null, 14, null)),
                    null,
                    m0.c_2.e(-1058680300, true,
                    new SetupTalmeLioEntitiesToShareScreen$SectionContainerContent(isLast, enabled, onClick, content,
                    selected), composer, 54),
                    composer, dirty >> 6 & 0xe | 0x30d80, 18);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = composer.l();
        if (scope != null) {
            scope.a((updated, force) -> invokeRestartSelectableSectionContainer(this, itemCount, index, visible,
                    selected, enabled, onClick, content, changed, (e0.m_2) updated, (Integer) force));
        }
    }

    private static final sp.n0_2 restartSelectableSectionContainer(SetupTalmeLioEntitiesToShareScreen screen,
            int itemCount, int index, boolean visible, boolean selected, boolean enabled, fq.a_2 onClick,
            fq.q_2 content, int changed, e0.m_2 composer, int updateFlags) {
        screen.SelectableSectionContainer(itemCount, index, visible, selected, enabled, onClick, content, composer,
                h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeRestartSelectableSectionContainer(SetupTalmeLioEntitiesToShareScreen screen,
            int itemCount, int index, boolean visible, boolean selected, boolean enabled, fq.a_2 onClick,
            fq.q_2 content, int changed, e0.m_2 composer, int updateFlags) {
        return restartSelectableSectionContainer(screen, itemCount, index, visible, selected, enabled, onClick,
                content, changed, composer, updateFlags);
    }

    public static final void access$SelectableSectionContainer(SetupTalmeLioEntitiesToShareScreen screen,
            int itemCount, int index, boolean visible, boolean selected, boolean enabled, fq.a_2 onClick,
            fq.q_2 content, e0.m_2 composer, int changed) {
        screen.SelectableSectionContainer(itemCount, index, visible, selected, enabled, onClick, content, composer,
                changed);
    }

    public static final float getIconSize() {
        return ICON_SIZE;
    }

    private static final sp.n0_2 handleBackPressed(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.activity.o_2 callback) {
        gq.t_2.f(callback, "$this$addCallback");
        screen.getViewModel().onBackButtonPressed();
        return sp.n0_2.a;
    }

    public static sp.n0_2 invokeHandleBackPressed(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.activity.o_2 callback) {
        return handleBackPressed(screen, callback);
    }

    /**
     * The back callback is tied to this fragment's lifecycle. It is created disabled and then
     * enabled, and it sends back presses to the view model rather than popping straight away.
     */
    @Override
    public void onAttach(Context context) {
        gq.t_2.f(context, "context");
        super.onAttach(context);
        androidx.activity.p_2 onBackPressedDispatcher = requireActivity().getOnBackPressedDispatcher();
        gq.t_2.e(onBackPressedDispatcher, "<get-onBackPressedDispatcher>(...)");
        androidx.activity.o_2 callback = androidx.activity.r_2.b(onBackPressedDispatcher, this, false,
                addedCallback -> invokeHandleBackPressed(this, (androidx.activity.o_2) addedCallback), 2, null);
        this.onBackPressedCallback = callback;
        // The callback was just assigned, so this null branch is not taken here.
        if (callback == null) {
            gq.t_2.w("onBackPressedCallback");
            callback = null;
        }
        callback.j(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gq.t_2.f(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view itself.
        this.binding = TeamVaultSetupBinding.inflate(inflater, container, false);
        // Insets are applied as padding on the root view so the content stays clear of the system
        // bars.
        setupWindowInsets();
        ConstraintLayout root = getBinding().getRoot();
        gq.t_2.e(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped here so the destroyed view is not kept while the fragment lives
        // on.
        this.binding = null;
    }

    @Override
    public void onDetach() {
        // onDetach depends on onAttach having run; the callback is removed before detaching.
        androidx.activity.o_2 onBackPressedCallback = this.onBackPressedCallback;
        if (onBackPressedCallback == null) {
            gq.t_2.w("onBackPressedCallback");
            onBackPressedCallback = null;
        }
        onBackPressedCallback.h();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gq.t_2.f(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Views are set up only once the view exists, because the retry observer needs the view
        // lifecycle owner.
        initViews();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(gq.k_2 marker) {
            this();
        }
    }
}
