/*
 * Shows one step of a setup flow in which the user picks stored entities (hosts, groups, snippets,
 * keys, identities, known hosts, port-forwarding rules) to share, drawn as a Compose list inside a
 * fragment's view. Navigation arguments feed a view-model factory, and the view model's UiState
 * drives ScreenContent: a step header, one collapsible, selectable section per entry of
 * getSections, a footer, and a share button pinned below the list. Item toggles, share clicks,
 * toolbar and system back presses, and retry results all go to the view model. Section expansion
 * is kept locally, in a snapshot map keyed by section index. The view binding exists only between
 * onCreateView and onDestroyView, and the back-press callback only between onAttach and onDetach.
 */
package com.server.auditor.ssh.client.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.foundation.layout.SizeKt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavBackStackEntry;

import androidx.compose.ui.graphics.vector.ImageVector;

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

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.Updater;

import androidx.compose.ui.text.style.TextOverflow;

import androidx.compose.ui.unit.Dp;

import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import androidx.compose.runtime.snapshots.SnapshotStateMap;


import androidx.compose.ui.Modifier;

import androidx.compose.ui.res.ColorResources_androidKt;

import kotlin.TuplesKt;

import androidx.compose.foundation.layout.ColumnKt;

import talmelio.SetupTalmeLioArgs;

import kotlin.collections.SetsKt;

import androidx.compose.foundation.lazy.LazyListScope;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorFilter;
import compose.mangled.Mangled;

/**
 * The row composables are instance methods that call each other through this instance, so each
 * one's skip check includes whether this fragment instance changed.
 */
public final class SetupTalmeLioEntitiesToShareScreen extends Fragment {
    /**
     * A 10 dp size exposed through getIconSize to code outside this class; the list icons drawn in
     * BasicItemContent set their own 25 dp size and do not read it.
     */
    private static final float ICON_SIZE = Mangled.Dp_constructor_impl(10);
    /**
     * Non-null only while the fragment has a view: set in onCreateView and cleared in
     * onDestroyView. Read it through getBinding, which throws outside that window.
     */
    private TeamVaultSetupBinding binding;
    /**
     * Assigned in onAttach and removed in onDetach; onDetach throws an uninitialized-property
     * error if onAttach never set it.
     */
    private androidx.activity.OnBackPressedCallback onBackPressedCallback;
    /**
     * Built eagerly but parsed lazily from this fragment's arguments on the first getNavArgs call;
     * its three values are read when the view-model factory runs.
     */
    private final androidx.navigation.NavArgsLazy navArgs = new androidx.navigation.NavArgsLazy(Reflection.getOrCreateKotlinClass(SetupTalmeLioArgs.class),
            new FragmentArguments(this));
    /**
     * Resolved on the first getViewModel call, not at construction; the constructor only wires up
     * the producers it needs.
     */
    private final kotlin.Lazy viewModel;
    public static final int DEFAULT_SPACING = 8;
    public static final Companion companion = new Companion(null);

    /**
     * Builds the view-model lazy without touching the arguments or the activity, which a fragment
     * does not have yet while it is being constructed.
     */
    public SetupTalmeLioEntitiesToShareScreen() {
        SetupTalmeLioEntitiesToShareScreen screen = this;
        // The factory lambda reads the navigation arguments only when it is invoked, which happens
        // on first view-model access, after the fragment has its arguments.
        kotlin.jvm.functions.Function0 factoryProducer = () -> createViewModelFactory(screen);
        HostFragmentProvider ownerProducer =
                new HostFragmentProvider(this);
        // LazyThreadSafetyMode.NONE resolves the store owner without locking, so the first read
        // should come from a single thread, as the fragment lifecycle callbacks do.
        kotlin.Lazy storeOwner = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, new ViewModelStoreOwnerProvider(ownerProducer));
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(SetupTeamVaultEntitiesToShareScreenViewModel.class),
                new ViewModelStoreProvider(storeOwner),
                new CreationExtrasProvider(null, storeOwner), factoryProducer);
    }

    /**
     * Static bridge that lets code outside this class reach the private method; the other access$
     * methods below play the same role for their targets.
     */
    public static final void access$navigateToInternalErrorScreen(SetupTalmeLioEntitiesToShareScreen screen) {
        screen.navigateToInternalErrorScreen();
    }

    /**
     * Passes the three navigation arguments, in order, to the factory; calling getNavArgs here is
     * what first parses the arguments bundle.
     */
    private static final ViewModelProvider.Factory createViewModelFactory(SetupTalmeLioEntitiesToShareScreen screen) {
        return new factories.SetupTalmeLioEntitiesToShareViewModelFactory(screen.getNavArgs().getFirstArgument(),
                screen.getNavArgs().getSecondArgument(), screen.getNavArgs().getThirdArgument());
    }

    /**
     * LazyColumn key for a section item. The index is ignored and only the item's hashCode is
     * used, so an item keeps its key, and the state Compose ties to that key, when its position
     * shifts.
     */
    private static final Object itemKey(int index, SyncableModel item) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "item");
        return item.hashCode();
    }

    /**
     * Public entry point for the key lambda built in addSectionItems, which boxes the index and
     * casts the item before calling here.
     */
    public static Object invokeItemKey(int index, SyncableModel item) {
        return itemKey(index, item);
    }

    public static final SetupTeamVaultEntitiesToShareScreenViewModel access$getViewModel(
            SetupTalmeLioEntitiesToShareScreen screen) {
        return screen.getViewModel();
    }

    /**
     * navArgs was created for SetupTalmeLioArgs, so the cast matches what the lazy produces.
     */
    private final SetupTalmeLioArgs getNavArgs() {
        return (SetupTalmeLioArgs) this.navArgs.getValue();
    }

    // Every section starts expanded.
    private static final SnapshotStateMap buildInitialExpandedState(SetupTeamVaultEntitiesToShareScreenViewModel.UiState state) {
        int size = state.getSections().size();
        ArrayList list = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            // Example: three sections give the pairs 0→true, 1→true, 2→true. toMutableStateMap
            // turns them into a snapshot map, so later writes from toggleSectionExpansion are
            // observed by composition.
            list.add(TuplesKt.to(Integer.valueOf(index), Boolean.TRUE));
        }
        return SnapshotStateKt.toMutableStateMap(list);
    }

    /**
     * Maps a section's selected count to the header's tri-state checkbox. Trace with total 4:
     * selected 4 gives On, 1 to 3 gives Indeterminate, 0 gives Off. The equality test runs first,
     * so total 0 with selected 0 gives On, and a count above total falls through to Off.
     */
    private final androidx.compose.ui.state.ToggleableState getCheckboxState(int total, int selected) {
        if (selected == total) {
            return androidx.compose.ui.state.ToggleableState.On;
        }
        boolean partial = false;
        if (1 <= selected && selected < total) {
            partial = true;
        }
        return partial ? androidx.compose.ui.state.ToggleableState.Indeterminate : androidx.compose.ui.state.ToggleableState.Off;
    }

    /**
     * Lets code outside this class compute the header checkbox state from a section's item count
     * and selected count.
     */
    public static final androidx.compose.ui.state.ToggleableState access$getCheckboxState(SetupTalmeLioEntitiesToShareScreen screen, int total,
            int selected) {
        return screen.getCheckboxState(total, selected);
    }

    /**
     * The first call creates or fetches the view model through the lazy built in the constructor;
     * later calls return the same instance.
     */
    private final SetupTeamVaultEntitiesToShareScreenViewModel getViewModel() {
        return (SetupTeamVaultEntitiesToShareScreenViewModel) this.viewModel.getValue();
    }

    /**
     * The result is set before finish() so the caller of the hosting activity receives it.
     * requireActivity throws if the fragment is not attached.
     */
    private final void finishActivityWithResult(int code) {
        Activity activityRequireActivity = requireActivity();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activityRequireActivity, "requireActivity(...)");
        activityRequireActivity.setResult(code);
        activityRequireActivity.finish();
    }

    /**
     * popBackStack returns true when it removed a destination, and navigation then shows the
     * previous screen. False means nothing was popped, so the whole activity is closed with result
     * code 1002 instead.
     */
    private final void finishIfNoBackStack() {
        if (androidx.navigation.fragment.FragmentKt.findNavController(this).popBackStack()) {
            return;
        }
        finishActivityWithResult(1002);
    }

    public static final void access$finishIfNoBackStack(SetupTalmeLioEntitiesToShareScreen screen) {
        screen.finishIfNoBackStack();
    }

    /**
     * Throws IllegalStateException before onCreateView or after onDestroyView rather than
     * returning null, so a late callback fails loudly instead of touching stale views.
     */
    private final TeamVaultSetupBinding getBinding() {
        TeamVaultSetupBinding talmeLioSetupBinding = this.binding;
        if (talmeLioSetupBinding != null) {
            return talmeLioSetupBinding;
        }
        throw new IllegalStateException();
    }

    /**
     * Toolbar back clicks go to the view model, as system back presses do in handleBackPressed, so
     * both paths reach one decision point.
     */
    private final void initToolbar() {
        getBinding().toolbar.title.setText(getString(R.string.team_vault_setup));
        SetupTalmeLioEntitiesToShareScreen screen = this;
        getBinding().toolbar.backButton.setOnClickListener(view -> onToolbarBackClick(screen, view));
    }

    private static final void onToolbarBackClick(SetupTalmeLioEntitiesToShareScreen screen, View view) {
        screen.getViewModel().onBackButtonPressed();
    }

    /**
     * Sets the compose view's content once per created view; the root lambda wraps
     * ComposeRootContent, built with this fragment, in theme.AppTheme.
     */
    private final void initComposeView() {
        getBinding().composeView.setContent((kotlin.jvm.functions.Function2) androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(1704817787, true, new kotlin.jvm.functions.Function2() {
            public final void content(androidx.compose.runtime.Composer composer, int changed) {
                // The lambda has no inputs of its own to compare. When the low two bits of changed
                // equal 2 and the composer allows skipping, the whole body is skipped.
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1704817787, changed, -1,
                                "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.initComposeView.<anonymous> (SetupTalmeLioEntitiesToShareScreen.kt:173)");
                    }
                    theme.AppTheme.apply(null, false, false, false, false, true,
                            (kotlin.jvm.functions.Function2) androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(-1429306228, true,
                            new ComposeRootContent(
                            SetupTalmeLioEntitiesToShareScreen.this), composer, 54),
                            composer, 1769472, 31);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
            }

            // Adapter from the generic Function2 call to content: casts the composer, unboxes the
            // int flags and returns Unit.
            @Override
            public Object invoke(Object first, Object second) {
                content((androidx.compose.runtime.Composer) first, ((Number) second).intValue());
                return kotlin.Unit.INSTANCE;
            }
        }));
    }

    /**
     * Order: toolbar, then Compose content, then result observers. All three need the binding or
     * the view lifecycle owner, so this must run from onViewCreated, after onCreateView has set
     * the binding.
     */
    private final void initViews() {
        initToolbar();
        initComposeView();
        initResultObservers();
    }

    private final void initResultObservers() {
        setupRetryObserver();
    }

    /**
     * Watches the current back-stack entry's saved state for a value under the retry key.
     * Observation is tied to the view lifecycle, so each recreated view registers a fresh observer
     * and the old one stops with the old view. With no current entry nothing is observed.
     */
    private final void setupRetryObserver() {
        NavBackStackEntry entry = androidx.navigation.fragment.FragmentKt.findNavController(this).getCurrentBackStackEntry();
        if (entry != null) {
            SavedStateHandle savedStateHandle = entry.getSavedStateHandle();
            if (savedStateHandle != null) {
                SetupTalmeLioEntitiesToShareScreen screen = this;
                savedStateHandle.getLiveData("SETUP_TEAM_VAULT_INTERNAL_ERROR_SCREEN_RETRY_RESULT_KEY")
                        .observe(getViewLifecycleOwner(), result -> onRetryResult(screen, result));
                savedStateHandle.remove("SETUP_TEAM_VAULT_INTERNAL_ERROR_SCREEN_RETRY_RESULT_KEY");
            }
        }
    }

    /**
     * The emitted value is ignored: any emission, whatever it holds, makes the view model repeat
     * its last request.
     */
    private static final void onRetryResult(SetupTalmeLioEntitiesToShareScreen screen, Object result) {
        screen.getViewModel().retryLastRequest();
    }

    /**
     * Pads the root view for system bars and the on-screen keyboard through insets.InsetsPadding.
     * It reads the binding, so onCreateView calls it only after inflation.
     */
    private final void setupWindowInsets() {
        insets.InsetsPadding insetsPadding = new insets.InsetsPadding(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime());
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().getRoot(), insetsPadding);
    }

    /**
     * Passes the selected count and the sections as a typed array. toArray with a zero-length
     * SetupTalmeLioShareEntitiesSectionType array sizes the result to the list, so a two-entry
     * list gives a two-element array; an element of another type would raise ArrayStoreException.
     */
    private final void navigateToSuccessScreen(int selectedEntitiesCount, List sectionsToShow) {
        SetupTalmeLioEntitiesToShareScreenDirections.SuccessAction actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioSuccessScreen =
                SetupTalmeLioEntitiesToShareScreenDirections.actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioSuccessScreen(
                selectedEntitiesCount,
                (SetupTalmeLioShareEntitiesSectionType[]) sectionsToShow.toArray(new SetupTalmeLioShareEntitiesSectionType[0]));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioSuccessScreen,
                "actionSetupTalmeLioEnti\u2026amVaultSuccessScreen(...)");
        androidx.navigation.fragment.FragmentKt.findNavController(this).navigate(actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioSuccessScreen);
    }

    public static final void access$navigateToSuccessScreen(SetupTalmeLioEntitiesToShareScreen screen,
            int selectedEntitiesCount, List sectionsToShow) {
        screen.navigateToSuccessScreen(selectedEntitiesCount, sectionsToShow);
    }

    /**
     * Uses the action without arguments from the Directions class; the not-null check makes a null
     * action fail before navigate is called.
     */
    private final void navigateToInternalErrorScreen() {
        androidx.navigation.NavDirections actionToInternalErrorScreen =
                SetupTalmeLioEntitiesToShareScreenDirections.actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioInternalErrorScreen();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(actionToInternalErrorScreen, "actionSetupTalmeLioEnti\u2026tInternalErrorScreen(...)");
        androidx.navigation.fragment.FragmentKt.findNavController(this).navigate(actionToInternalErrorScreen);
    }

    // Deselects the selected items of a section; selects all of them when none is selected.
    private static final kotlin.Unit toggleAllSectionItems(Set selected, kotlin.jvm.functions.Function1 onToggleItem,
            SetupTalmeLioShareEntitiesSectionType type) {
        // onToggleItem flips one item through the view model, so calling it on each selected index
        // clears the section. Example: selected {1, 3} in a four-item section toggles 1 and 3 and
        // leaves nothing selected; a partly or fully checked header therefore deselects.
        if (!((Collection) selected).isEmpty()) {
            for (Object item : selected) {
                onToggleItem.invoke(item);
            }
        } else {
            // With nothing selected, the indices from 0 up to the item count, minus the empty set,
            // are toggled. Example: four items toggle 0, 1, 2 and 3, selecting the whole section.
            Iterator iterator = kotlin.collections.CollectionsKt.minus(kotlin.ranges.RangesKt.until(0, type.getItems().size()), (Iterable) selected).iterator();
            while (iterator.hasNext()) {
                onToggleItem.invoke(iterator.next());
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Public route for other classes to end the host activity with a given result code, through
     * finishActivityWithResult.
     */
    public static final void closeWithResult(SetupTalmeLioEntitiesToShareScreen screen, int result) {
        screen.finishActivityWithResult(result);
    }

    /**
     * A section with no items adds neither a header nor rows. It still keeps its position in
     * getSections, so later sections keep their indices in the selection and expansion maps.
     */
    private final void addSection(LazyListScope listScope, int sectionIndex, SetupTalmeLioShareEntitiesSectionType type,
            Set selected, boolean expanded, boolean enabled, kotlin.jvm.functions.Function0 onToggleExpanded, kotlin.jvm.functions.Function1 onToggleItem) {
        if (type.getItems().isEmpty()) {
            return;
        }
        // The header gets the selected count for its checkbox and a select-all toggle bound to
        // this section's current selection set and item list.
        addSectionHeader(listScope, sectionIndex, type, selected.size(), expanded, enabled, onToggleExpanded,
                () -> toggleAllSectionItems(selected, onToggleItem, type));
        addSectionItems(listScope, type, selected, expanded, enabled, onToggleItem);
    }

    /**
     * Adds one list item whose key is the section type's hashCode, so the header keeps its
     * identity while items before it appear or vanish.
     */
    private final void addSectionHeader(LazyListScope listScope, int sectionIndex, SetupTalmeLioShareEntitiesSectionType type,
            int selectedCount, boolean expanded, boolean enabled, kotlin.jvm.functions.Function0 onToggleExpanded, kotlin.jvm.functions.Function0 onToggleAll) {
        Mangled.LazyListScope_item$default(listScope, type.hashCode(), null,
                androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(-1146725252, true,
                new ExpandableSectionHeader(type, sectionIndex, this, selectedCount, expanded,
                enabled, onToggleExpanded, onToggleAll)), 2, null);
    }

    /**
     * Adds one lazy item per entry of the section, keyed through itemKey and typed through
     * ItemContentType. Rows are emitted even when the section is collapsed; expanded is handed to
     * ItemContent along with the selection and the enabled flag.
     */
    private final void addSectionItems(LazyListScope listScope, SetupTalmeLioShareEntitiesSectionType type, Set selected,
            boolean expanded, boolean enabled, kotlin.jvm.functions.Function1 onToggleItem) {
        List items = type.getItems();
        // Adapter from the list's (index, item) key callback to invokeItemKey, unboxing the index
        // and casting the item.
        kotlin.jvm.functions.Function2 keyFactory = (index, item) -> invokeItemKey((Integer) index, (SyncableModel) item);
        listScope.items(items.size(), new IndexedItemKey(keyFactory, items),
                new ItemContentType(items),
                (kotlin.jvm.functions.Function4) androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(-1091073711, true,
                new ItemContent(items, this, type, expanded, selected, enabled,
                onToggleItem)));
    }

    /**
     * Lays out a full-size column on the theme background: a LazyColumn weighted to take the
     * leftover height, then a bottom block with a divider, edge-margin spacers and the share
     * button. Expansion flags live in the map from rememberSavableSnapshotStateMap, while
     * selection and progress come from state.
     */
    private final void ScreenContent(SetupTeamVaultEntitiesToShareScreenViewModel.UiState state,
            androidx.compose.runtime.Composer parentComposer, int changed) {
        int dirty = changed;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(404713835);
        // Each parameter owns a slot of bits in changed. When the caller leaves a slot at 0, the
        // composer is asked and the slot gets 4 for changed or 2 for same; state uses the 0x6 bits
        // and this fragment the 0x30 bits.
        if ((changed & 6) == 0) {
            dirty = (composer.changedInstance(state) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changedInstance(this) ? 32 : 16;
        }
        // (dirty & 0x13) equals 18 only when both slots read same (2 and 16) and bit 0 is clear.
        // Restarts pass changed | 1, which sets bit 0 and forces the body to run.
        if ((dirty & 0x13) == 18 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(404713835, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.ScreenContent (SetupTalmeLioEntitiesToShareScreen.kt:262)");
            }
            // The factory for the initial expansion map is remembered, and rebuilt only when state
            // is a new instance or nothing has been stored yet, before it is handed to the map
            // helper.
            composer.startReplaceGroup(1404527665);
            boolean stateChanged = composer.changedInstance(state);
            Object rememberedInitialState = composer.rememberedValue();
            if (stateChanged || rememberedInitialState == androidx.compose.runtime.Composer.Companion.getEmpty()) {
                rememberedInitialState = (kotlin.jvm.functions.Function0) () -> buildInitialExpandedState(state);
                composer.updateRememberedValue(rememberedInitialState);
            }
            kotlin.jvm.functions.Function0 initialStateFactory = (kotlin.jvm.functions.Function0) rememberedInitialState;
            composer.endReplaceGroup();
            // Expansion flags keyed by section index: read in screenListContent and written by
            // toggleSectionExpansion.
            SnapshotStateMap expandedSections = app.hostmenu.ComposeExtensionsKt.rememberSavableSnapshotStateMap(initialStateFactory, composer, 0);
            Modifier.Companion modifier = Modifier.Companion;
            // fillMaxSize comes before the background, so the colour resolved from the theme
            // attribute covers the whole screen.
            Modifier backgroundModifier = Mangled.BackgroundKt_background_bw27NRU$default(Mangled.SizeKt_fillMaxSize$default(modifier, 0.0F, 1, null),
                    app.hostmenu.ComposeExtensionsKt.colorFromAttr(R.attr.termius_background_foreground, composer, 6), null, 2,
                    null);
            androidx.compose.foundation.layout.Arrangement arrangement = androidx.compose.foundation.layout.Arrangement.INSTANCE;
            androidx.compose.foundation.layout.Arrangement.Vertical verticalArrangement = arrangement.getTop();
            androidx.compose.ui.Alignment.Companion alignment = androidx.compose.ui.Alignment.Companion;
            androidx.compose.ui.layout.MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(verticalArrangement, alignment.getStart(), composer, 0);
            int compositeKey = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
            androidx.compose.runtime.CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
            Modifier materializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(composer, backgroundModifier);
            androidx.compose.ui.node.ComposeUiNode.Companion node = androidx.compose.ui.node.ComposeUiNode.Companion;
            kotlin.jvm.functions.Function0 nodeFactory = node.getConstructor();
            // Checks that the composer's applier is an Applier before a layout node is emitted,
            // and reports an invalid applier otherwise.
            if (!(composer.getApplier() instanceof androidx.compose.runtime.Applier)) {
                ComposablesKt.invalidApplier();
            }
            // Emits the outer column node: it is created on first composition and reused
            // afterwards, and its measure policy, composition locals, key hash and modifier are
            // then written through the updater.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            androidx.compose.runtime.Composer columnUpdater = Mangled.Updater_constructor_impl(composer);
            Mangled.Updater_set_impl(columnUpdater, measurePolicy, node.getSetMeasurePolicy());
            Mangled.Updater_set_impl(columnUpdater, localMap, node.getSetResolvedCompositionLocals());
            kotlin.jvm.functions.Function2 setCompositeKey = node.getSetCompositeKeyHash();
            // The composite key hash is written only on insertion or when it differs from the
            // remembered value, so an unchanged key costs no node update.
            if (columnUpdater.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(columnUpdater.rememberedValue(), compositeKey)) {
                columnUpdater.updateRememberedValue(compositeKey);
                columnUpdater.apply(compositeKey, setCompositeKey);
            }
            Mangled.Updater_set_impl(columnUpdater, materializedModifier, node.getSetModifier());
            // Weight 1 gives the list all the height the bottom block leaves free, so the button
            // stays at the bottom while the list scrolls.
            Modifier listModifier = Mangled.ColumnScope_weight$default(androidx.compose.foundation.layout.ColumnScopeInstance.INSTANCE, modifier, 1.0F, false, 2, null);
            composer.startReplaceGroup(-947062963);
            // The list-content lambda is rebuilt when state, the expansion map or this fragment
            // changes; otherwise LazyColumn receives the same lambda instance.
            boolean listChanged = composer.changedInstance(state) | composer.changed(expandedSections) | composer.changedInstance(this);
            Object rememberedListContent = composer.rememberedValue();
            if (listChanged || rememberedListContent == androidx.compose.runtime.Composer.Companion.getEmpty()) {
                rememberedListContent = (kotlin.jvm.functions.Function1) listScope -> invokeScreenListContent(state, expandedSections, this,
                        (LazyListScope) listScope);
                composer.updateRememberedValue(rememberedListContent);
            }
            kotlin.jvm.functions.Function1 listContent = (kotlin.jvm.functions.Function1) rememberedListContent;
            composer.endReplaceGroup();
            androidx.compose.foundation.lazy.LazyDslKt.LazyColumn(listModifier, null, null, false, null, null, null, false, listContent, composer, 0, 254);
            // Bottom block: a full-width inner column holding, from top to bottom, the divider, a
            // spacer, the button and a spacer.
            Modifier bottomModifier = Mangled.SizeKt_fillMaxWidth$default(modifier, 0.0F, 1, null);
            androidx.compose.ui.layout.MeasurePolicy bottomMeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement.getTop(), alignment.getStart(), composer, 0);
            int bottomCompositeKey = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
            androidx.compose.runtime.CompositionLocalMap bottomLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier bottomMaterializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(composer, bottomModifier);
            kotlin.jvm.functions.Function0 bottomNodeFactory = node.getConstructor();
            if (!(composer.getApplier() instanceof androidx.compose.runtime.Applier)) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(bottomNodeFactory);
            } else {
                composer.useNode();
            }
            androidx.compose.runtime.Composer bottomUpdater = Mangled.Updater_constructor_impl(composer);
            Mangled.Updater_set_impl(bottomUpdater, bottomMeasurePolicy, node.getSetMeasurePolicy());
            Mangled.Updater_set_impl(bottomUpdater, bottomLocalMap, node.getSetResolvedCompositionLocals());
            kotlin.jvm.functions.Function2 setBottomCompositeKey = node.getSetCompositeKeyHash();
            if (bottomUpdater.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(bottomUpdater.rememberedValue(), bottomCompositeKey)) {
                bottomUpdater.updateRememberedValue(bottomCompositeKey);
                bottomUpdater.apply(bottomCompositeKey, setBottomCompositeKey);
            }
            Mangled.Updater_set_impl(bottomUpdater, bottomMaterializedModifier, node.getSetModifier());
            Mangled.DividerKt_HorizontalDivider_9IZ8Weo(null, 0.0F, ColorResources_androidKt.colorResource(R.color.colorDividerAlt, composer, 6), composer, 0, 3);
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, androidx.compose.ui.res.PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, composer, 6)), composer, 0);
            // The share button is disabled while a request is in progress, the same condition that
            // disables the sections in screenListContent.
            boolean buttonEnabled = !state.isInProgress();
            Modifier buttonModifier = Mangled.SizeKt_fillMaxWidth$default(Mangled.PaddingKt_padding_VpY3zN4$default(modifier,
                    androidx.compose.ui.res.PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, composer, 6), 0.0F, 2, null), 0.0F, 1, null);
            // The click lambda is remembered against this fragment only, so a new UiState does not
            // recreate it.
            composer.startReplaceGroup(255137482);
            boolean screenChanged = composer.changedInstance(this);
            Object rememberedShareClick = composer.rememberedValue();
            if (screenChanged || rememberedShareClick == androidx.compose.runtime.Composer.Companion.getEmpty()) {
                SetupTalmeLioEntitiesToShareScreen screen = this;
                rememberedShareClick = (kotlin.jvm.functions.Function0) () -> onShareClicked(screen);
                composer.updateRememberedValue(rememberedShareClick);
            }
            kotlin.jvm.functions.Function0 onShareClick = (kotlin.jvm.functions.Function0) rememberedShareClick;
            composer.endReplaceGroup();
            app.compose.button.ComposeButtonsKt.accentAppButton(onShareClick, buttonModifier, buttonEnabled,
                    androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(-1467751836, true, new ContinueButtonContent(state),
                    composer, 54),
                    composer, 3072, 0);
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, androidx.compose.ui.res.PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, composer, 6)), composer, 0);
            // The first endNode closes the bottom column and the second closes the outer column.
            // They pair with the two startReusableNode calls in reverse order.
            composer.endNode();
            composer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // endRestartGroup returns a scope when this call can be recomposed on its own; the stored
        // lambda calls ScreenContent again with the same state and with changed | 1.
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((updated, force) -> invokeRestartScreenContent(this, state, changed, (androidx.compose.runtime.Composer) updated,
                    (Integer) force));
        }
    }

    /**
     * Builds the lazy list: a step-info item first, then each section's header and rows through
     * addSection, then the footer item. The index counts every entry of getSections, including
     * empty ones that addSection drops, so it matches the keys of getSelectedItems and of the
     * expansion map.
     */
    private static final kotlin.Unit screenListContent(SetupTeamVaultEntitiesToShareScreenViewModel.UiState state,
            SnapshotStateMap expandedSections, SetupTalmeLioEntitiesToShareScreen screen, LazyListScope listScope) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listScope, "$this$LazyColumn");
        Mangled.LazyListScope_item$default(listScope, null, null, androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(1887573109, true, new StepInfoContent(state)),
                3, null);
        Iterator iterator = state.getSections().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            int nextIndex = index + 1;
            // An index that has wrapped below zero throws here rather than being used as a key in
            // the maps.
            if (index < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
            }
            SetupTalmeLioShareEntitiesSectionType type = (SetupTalmeLioShareEntitiesSectionType) next;
            // A missing entry, for example for a section that was not in the state used to seed
            // the map, counts as expanded.
            Boolean storedExpanded = (Boolean) expandedSections.get(index);
            boolean expanded;
            if (storedExpanded != null) {
                expanded = storedExpanded;
            } else {
                expanded = true;
            }
            // Copies for the lambdas. sectionIndex pins this iteration's index, and wasExpanded
            // the value read now, so a toggle writes its negation: true becomes false.
            int sectionIndex = index;
            boolean wasExpanded = expanded;
            // Sections absent from getSelectedItems get an empty set, and every section is
            // disabled while isInProgress is true.
            screen.addSection(listScope, index, type,
                    (Set) state.getSelectedItems().getOrDefault(index, SetsKt.emptySet()), expanded, !state.isInProgress(),
                    () -> toggleSectionExpansion(expandedSections, sectionIndex, wasExpanded),
                    item -> invokeToggleSectionItemSelection(screen, sectionIndex, (Integer) item));
            index = nextIndex;
        }
        // The footer item comes after all sections, whether or not any section was emitted.
        Mangled.LazyListScope_item$default(listScope, null, null, talmelio.SetupTalmeLioComposableSingletons.INSTANCE.getFooterItem(), 3, null);
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeScreenListContent(SetupTeamVaultEntitiesToShareScreenViewModel.UiState state,
            SnapshotStateMap expandedSections, SetupTalmeLioEntitiesToShareScreen screen, LazyListScope listScope) {
        return screenListContent(state, expandedSections, screen, listScope);
    }

    /**
     * Writes the negation of the value captured when the list was built, not of a fresh read.
     * expandedSections is snapshot state, so the write is observed by the composition that reads
     * it.
     */
    private static final kotlin.Unit toggleSectionExpansion(SnapshotStateMap expandedSections, int sectionIndex, boolean expanded) {
        expandedSections.put(sectionIndex, !expanded);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Passes the section position and item index to the view model, which owns selection; the rows
     * show the change only once a new UiState carries it back through getSelectedItems.
     */
    private static final kotlin.Unit toggleSectionItemSelection(SetupTalmeLioEntitiesToShareScreen screen,
            int sectionIndex, int itemIndex) {
        screen.getViewModel().toggleSectionItemSelection(sectionIndex, itemIndex);
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeToggleSectionItemSelection(SetupTalmeLioEntitiesToShareScreen screen,
            int sectionIndex, int itemIndex) {
        return toggleSectionItemSelection(screen, sectionIndex, itemIndex);
    }

    /**
     * A share click carries no data; the selection is already held by the view model.
     */
    private static final kotlin.Unit onShareClicked(SetupTalmeLioEntitiesToShareScreen screen) {
        screen.getViewModel().onShareButtonClicked();
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Re-entry point for recomposing ScreenContent alone; changed | 1 sets the force bit, and the
     * flags pass through updateChangedFlags before the call.
     */
    private static final kotlin.Unit restartScreenContent(SetupTalmeLioEntitiesToShareScreen screen,
            SetupTeamVaultEntitiesToShareScreenViewModel.UiState state, int changed, androidx.compose.runtime.Composer composer,
            int updateFlags) {
        screen.ScreenContent(state, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartScreenContent(SetupTalmeLioEntitiesToShareScreen screen,
            SetupTeamVaultEntitiesToShareScreenViewModel.UiState state, int changed, androidx.compose.runtime.Composer composer,
            int updateFlags) {
        return restartScreenContent(screen, state, changed, composer, updateFlags);
    }

    public static final void access$ScreenContent(SetupTalmeLioEntitiesToShareScreen screen,
            SetupTeamVaultEntitiesToShareScreenViewModel.UiState state, androidx.compose.runtime.Composer composer, int changed) {
        screen.ScreenContent(state, composer, changed);
    }

    /**
     * Host row: an icon chosen by the host's OS model type, and the title, or the address when the
     * title is blank; a title of three spaces shows the address. A null title fails checkNotNull,
     * and so does a null address behind a blank title.
     */
    private final void HostItemContent(androidx.compose.foundation.layout.RowScope rowScope, HostDBModel hostDBModel, androidx.compose.runtime.Composer parentComposer, int changed) {
        int dirty;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(-1332396141);
        if ((changed & 6) == 0) {
            dirty = (composer.changed(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changedInstance(hostDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.changedInstance(this) ? 256 : 128;
        }
        // ((dirty & 147) ^ 146) == 0 holds only when all three slots read same (2, 16 and 128) and
        // bit 0 is clear; only then may the body be skipped.
        if (((dirty & 147) ^ 146) == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1332396141, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.HostItemContent (SetupTalmeLioEntitiesToShareScreen.kt:715)");
            }
            ImageVector.Companion vectorCompanion = ImageVector.Companion;
            // forOsModel maps the stored OS type to an object that supplies the icon resource id
            // read below.
            app.icons.OsIconProvider.OsModelType osModelType = app.icons.OsIconProvider.forOsModel(hostDBModel.getOsModelType());
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(osModelType, "getOsModelType(...)");
            ImageVector icon = androidx.compose.ui.res.VectorResources_androidKt.vectorResource(vectorCompanion, osModelType.getIconRes(), composer, 6);
            String title = hostDBModel.getTitle();
            kotlin.jvm.internal.Intrinsics.checkNotNull(title);
            if (!(!kotlin.text.StringsKt.isBlank(title))) {
                title = null;
            }
            String mainText = title == null ? hostDBModel.getAddress() : title;
            kotlin.jvm.internal.Intrinsics.checkNotNull(mainText);
            // 0L with defaults 2 makes BasicItemContent replace the colour with its default. The
            // flags passed here have bit 0 cleared, so that replacement happens on this call.
            BasicItemContent(rowScope, icon, 0L, mainText, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // The restart lambda re-runs this row with the same model and the original changed flags,
        // which the restart function ORs with 1 to force the body.
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((updated, force) -> invokeRestartHostItemContent(this, rowScope, hostDBModel, changed,
                    (androidx.compose.runtime.Composer) updated, (Integer) force));
        }
    }

    private static final kotlin.Unit restartHostItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            HostDBModel hostDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        screen.HostItemContent(rowScope, hostDBModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartHostItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            HostDBModel hostDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        return restartHostItemContent(screen, rowScope, hostDBModel, changed, composer, updateFlags);
    }

    public static final void access$HostItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            HostDBModel hostDBModel, androidx.compose.runtime.Composer composer, int changed) {
        screen.HostItemContent(rowScope, hostDBModel, composer, changed);
    }

    /**
     * Shared row body for every entity type: a 25 dp rounded tile in iconBackgroundColor with the
     * white-tinted vector inside, a 10 dp gap, then one ellipsized 14 sp line of mainText filling
     * the remaining width. Bit 2 of defaults marks the colour as defaulted; every caller in this
     * class sets it.
     */
    private final void BasicItemContent(androidx.compose.foundation.layout.RowScope rowScope, ImageVector painter, long iconBackgroundColor, String mainText,
            androidx.compose.runtime.Composer parentComposer, int changed, int defaults) {
        int dirty = changed;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(-1925894636);
        // The high bit and bits 1 and 4 of defaults give the row scope, icon and text fixed slot
        // values without asking the composer.
        if ((defaults & 0x80000000) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (composer.changed(rowScope) ? 4 : 2) | changed;
        }
        if ((defaults & 1) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= composer.changed(painter) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            int colorDirty;
            // The colour slot reads changed only when the colour was supplied by the caller and
            // differs; a defaulted colour always reads same here and is resolved below.
            if ((defaults & 2) == 0 && composer.changed(iconBackgroundColor)) {
                colorDirty = 256;
            } else {
                colorDirty = 128;
            }
            dirty |= colorDirty;
        }
        if ((defaults & 4) != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= composer.changed(mainText) ? 2048 : 1024;
        }
        if ((dirty & 0x493) == 1170 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // On a forced restart (bit 0 of changed set) with valid defaults, the stored values
            // are kept and the defaults group is skipped; otherwise a defaulted colour is read
            // from the palette resource. Either way the colour slot is cleared from dirty, because
            // the final colour is no longer the caller's argument.
            composer.startDefaults();
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
                if ((defaults & 2) != 0) {
                    dirty &= ~0x380;
                }
            } else if ((defaults & 2) != 0) {
                // The icon background defaults to the palette's dark blue.
                iconBackgroundColor = ColorResources_androidKt.colorResource(R.color.palette_dark_blue_solid, composer, 6);
                dirty &= ~0x380;
            }
            composer.endDefaults();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1925894636, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.BasicItemContent (SetupTalmeLioEntitiesToShareScreen.kt:681)");
            }
            // The white tint recolours the whole vector, so each icon resource supplies only its
            // shape here.
            ColorFilter whiteTint = Mangled.ColorFilter_Companion_tint_xETnrds$default(ColorFilter.Companion, Mangled.Color_Companion_getWhite_0d7_KjU(Color.Companion), 0, 2, null);
            Modifier.Companion modifier = Modifier.Companion;
            Modifier iconSizeModifier = Mangled.SizeKt_size_3ABfNKs(modifier, Mangled.Dp_constructor_impl(25));
            float iconPadding = 5;
            // Modifier order: size 25 dp, then a background with 5 dp rounded corners, then 5 dp
            // padding, so the image gets 25 − 2×5 = 15 dp inside a 25 dp tile.
            androidx.compose.foundation.ImageKt.Image(painter, null,
                    Mangled.PaddingKt_padding_3ABfNKs(Mangled.BackgroundKt_background_bw27NRU(iconSizeModifier,
                    iconBackgroundColor, Mangled.RoundedCornerShapeKt_RoundedCornerShape_0680j_4(Mangled.Dp_constructor_impl(iconPadding))), Mangled.Dp_constructor_impl(iconPadding)),
                    null, null, 0.0F, whiteTint, composer, dirty >> 3 & 0xe | 0x180030, 56);
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_width_3ABfNKs(modifier, Mangled.Dp_constructor_impl(10)), composer, 6);
            long fontSize = androidx.compose.ui.unit.TextUnitKt.getSp(14);
            int overflow = Mangled.TextOverflow_Companion_getEllipsis_gIe3tQ8(TextOverflow.Companion);
            // Weight 1 in the row lets the text take the width left after the tile and the gap;
            // softWrap false with maxLines 1 and ellipsis keeps long names to one shortened line.
            Mangled.TextKt_Text__4IGK_g(mainText, Mangled.RowScope_weight$default(rowScope, modifier, 1.0F, false, 2, null), 0L, fontSize, null, null, null, 0L,
                    null, null, 0L, overflow, false, 1, 0, null, null, composer, dirty >> 9 & 0xe | 0xc00, 3120,
                    120820);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // Captures the resolved colour rather than the 0L argument, so a restart passes it
            // back with the force bit and keeps it without reading the resource again.
            long backgroundColor = iconBackgroundColor;
            scope.updateScope((updated, force) -> invokeRestartBasicItemContent(this, rowScope, painter, backgroundColor,
                    mainText, changed, defaults, (androidx.compose.runtime.Composer) updated, (Integer) force));
        }
    }

    private static final kotlin.Unit restartBasicItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            ImageVector painter, long iconBackgroundColor, String mainText, int changed, int defaults, androidx.compose.runtime.Composer composer,
            int updateFlags) {
        screen.BasicItemContent(rowScope, painter, iconBackgroundColor, mainText, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1),
                defaults);
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartBasicItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            ImageVector painter, long iconBackgroundColor, String mainText, int changed, int defaults, androidx.compose.runtime.Composer composer,
            int updateFlags) {
        return restartBasicItemContent(screen, rowScope, painter, iconBackgroundColor, mainText, changed, defaults,
                composer, updateFlags);
    }

    /**
     * Group row: a fixed group icon and the title as it is. A null title fails the not-null check;
     * unlike hosts, a blank title has no fallback and is shown blank.
     */
    private final void GroupItemContent(androidx.compose.foundation.layout.RowScope rowScope, GroupDBModel groupDBModel, androidx.compose.runtime.Composer parentComposer,
            int changed) {
        int dirty;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(1145200479);
        if ((changed & 6) == 0) {
            dirty = (composer.changed(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changedInstance(groupDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.changedInstance(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1145200479, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.GroupItemContent (SetupTalmeLioEntitiesToShareScreen.kt:707)");
            }
            ImageVector icon = androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_group, composer, 54);
            String title = groupDBModel.getTitle();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(title, "getTitle(...)");
            BasicItemContent(rowScope, icon, 0L, title, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((updated, force) -> invokeRestartGroupItemContent(this, rowScope, groupDBModel, changed,
                    (androidx.compose.runtime.Composer) updated, (Integer) force));
        }
    }

    private static final kotlin.Unit restartGroupItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            GroupDBModel groupDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        // Forces GroupItemContent's body to run again for the same group when its scope is
        // invalidated.
        screen.GroupItemContent(rowScope, groupDBModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartGroupItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            GroupDBModel groupDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        return restartGroupItemContent(screen, rowScope, groupDBModel, changed, composer, updateFlags);
    }

    public static final void access$GroupItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            GroupDBModel groupDBModel, androidx.compose.runtime.Composer composer, int changed) {
        screen.GroupItemContent(rowScope, groupDBModel, composer, changed);
    }

    /**
     * Snippet row with the fixed snippets icon; the text falls back from the title to the
     * expression.
     */
    private final void SnippetItemContent(androidx.compose.foundation.layout.RowScope rowScope, SnippetDBModel snippetDBModel, androidx.compose.runtime.Composer parentComposer,
            int changed) {
        int dirty;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(302088159);
        if ((changed & 6) == 0) {
            dirty = (composer.changed(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changedInstance(snippetDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.changedInstance(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(302088159, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.SnippetItemContent (SetupTalmeLioEntitiesToShareScreen.kt:735)");
            }
            ImageVector icon = androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_snippets, composer, 54);
            String title = snippetDBModel.getTitle();
            kotlin.jvm.internal.Intrinsics.checkNotNull(title);
            // A blank or whitespace-only title is dropped, so an untitled snippet shows its
            // expression; a null expression then fails the check below.
            if (!(!kotlin.text.StringsKt.isBlank(title))) {
                title = null;
            }
            String mainText = title == null ? snippetDBModel.getExpression() : title;
            kotlin.jvm.internal.Intrinsics.checkNotNull(mainText);
            BasicItemContent(rowScope, icon, 0L, mainText, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((updated, force) -> invokeRestartSnippetItemContent(this, rowScope, snippetDBModel, changed,
                    (androidx.compose.runtime.Composer) updated, (Integer) force));
        }
    }

    private static final kotlin.Unit restartSnippetItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, SnippetDBModel snippetDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        screen.SnippetItemContent(rowScope, snippetDBModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartSnippetItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, SnippetDBModel snippetDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        return restartSnippetItemContent(screen, rowScope, snippetDBModel, changed, composer, updateFlags);
    }

    public static final void access$SnippetItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            SnippetDBModel snippetDBModel, androidx.compose.runtime.Composer composer, int changed) {
        screen.SnippetItemContent(rowScope, snippetDBModel, composer, changed);
    }

    /**
     * Package row: a fixed package icon and the label passed straight through, with no fallback
     * and no explicit not-null check before BasicItemContent.
     */
    private final void SnippetPackageItemContent(androidx.compose.foundation.layout.RowScope rowScope, SnippetPackageDBModel snippetPackageDBModel,
            androidx.compose.runtime.Composer parentComposer, int changed) {
        int dirty;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(-1488724267);
        if ((changed & 6) == 0) {
            dirty = (composer.changed(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changedInstance(snippetPackageDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.changedInstance(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1488724267, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.SnippetPackageItemContent (SetupTalmeLioEntitiesToShareScreen.kt:727)");
            }
            BasicItemContent(rowScope, androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_snippet_package, composer, 54), 0L,
                    snippetPackageDBModel.getLabel(), composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((updated, force) -> invokeRestartSnippetPackageItemContent(this, rowScope, snippetPackageDBModel,
                    changed, (androidx.compose.runtime.Composer) updated, (Integer) force));
        }
    }

    private static final kotlin.Unit restartSnippetPackageItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, SnippetPackageDBModel snippetPackageDBModel, int changed, androidx.compose.runtime.Composer composer,
            int updateFlags) {
        screen.SnippetPackageItemContent(rowScope, snippetPackageDBModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartSnippetPackageItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, SnippetPackageDBModel snippetPackageDBModel, int changed, androidx.compose.runtime.Composer composer,
            int updateFlags) {
        return restartSnippetPackageItemContent(screen, rowScope, snippetPackageDBModel, changed, composer,
                updateFlags);
    }

    public static final void access$SnippetPackageItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, SnippetPackageDBModel snippetPackageDBModel, androidx.compose.runtime.Composer composer, int changed) {
        screen.SnippetPackageItemContent(rowScope, snippetPackageDBModel, composer, changed);
    }

    /**
     * Key row: a fixed key icon and the label, which must be non-null or the check throws.
     */
    private final void SshKeyItemContent(androidx.compose.foundation.layout.RowScope rowScope, SshKeyDBModel sshKeyDBModel, androidx.compose.runtime.Composer parentComposer,
            int changed) {
        int dirty;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(-665320719);
        if ((changed & 6) == 0) {
            dirty = (composer.changed(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changedInstance(sshKeyDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.changedInstance(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-665320719, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.SshKeyItemContent (SetupTalmeLioEntitiesToShareScreen.kt:768)");
            }
            ImageVector icon = androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_key, composer, 54);
            String label = sshKeyDBModel.getLabel();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(label, "getLabel(...)");
            BasicItemContent(rowScope, icon, 0L, label, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((updated, force) -> invokeRestartSshKeyItemContent(this, rowScope, sshKeyDBModel, changed,
                    (androidx.compose.runtime.Composer) updated, (Integer) force));
        }
    }

    private static final kotlin.Unit restartSshKeyItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            SshKeyDBModel sshKeyDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        screen.SshKeyItemContent(rowScope, sshKeyDBModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartSshKeyItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, SshKeyDBModel sshKeyDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        return restartSshKeyItemContent(screen, rowScope, sshKeyDBModel, changed, composer, updateFlags);
    }

    public static final void access$SshKeyItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            SshKeyDBModel sshKeyDBModel, androidx.compose.runtime.Composer composer, int changed) {
        screen.SshKeyItemContent(rowScope, sshKeyDBModel, composer, changed);
    }

    /**
     * Identity row: a fixed identity icon, with the title or, when the title is blank, the
     * username.
     */
    private final void IdentityItemContent(androidx.compose.foundation.layout.RowScope rowScope, IdentityDBModel identityDBModel, androidx.compose.runtime.Composer parentComposer,
            int changed) {
        int dirty;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(351266495);
        if ((changed & 6) == 0) {
            dirty = (composer.changed(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changedInstance(identityDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.changedInstance(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(351266495, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.IdentityItemContent (SetupTalmeLioEntitiesToShareScreen.kt:760)");
            }
            ImageVector icon = androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_identity, composer, 54);
            String title = identityDBModel.getTitle();
            kotlin.jvm.internal.Intrinsics.checkNotNull(title);
            if (!(!kotlin.text.StringsKt.isBlank(title))) {
                title = null;
            }
            // Example: an identity titled "" shows its username, while a non-blank title is shown
            // even when a username exists.
            String mainText = title == null ? identityDBModel.getUsername() : title;
            kotlin.jvm.internal.Intrinsics.checkNotNull(mainText);
            BasicItemContent(rowScope, icon, 0L, mainText, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((updated, force) -> invokeRestartIdentityItemContent(this, rowScope, identityDBModel, changed,
                    (androidx.compose.runtime.Composer) updated, (Integer) force));
        }
    }

    private static final kotlin.Unit restartIdentityItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, IdentityDBModel identityDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        screen.IdentityItemContent(rowScope, identityDBModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartIdentityItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, IdentityDBModel identityDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        return restartIdentityItemContent(screen, rowScope, identityDBModel, changed, composer, updateFlags);
    }

    public static final void access$IdentityItemContent(SetupTalmeLioEntitiesToShareScreen screen, androidx.compose.foundation.layout.RowScope rowScope,
            IdentityDBModel identityDBModel, androidx.compose.runtime.Composer composer, int changed) {
        screen.IdentityItemContent(rowScope, identityDBModel, composer, changed);
    }

    /**
     * Known-host row: the gradient host icon and the hostname, which must be non-null.
     */
    private final void KnownHostItemContent(androidx.compose.foundation.layout.RowScope rowScope, KnownHostsDBModel knownHostsDBModel,
            androidx.compose.runtime.Composer parentComposer, int changed) {
        int dirty;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(127128650);
        if ((changed & 6) == 0) {
            dirty = (composer.changed(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changedInstance(knownHostsDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.changedInstance(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(127128650, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.KnownHostItemContent (SetupTalmeLioEntitiesToShareScreen.kt:776)");
            }
            ImageVector icon = androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_gradient_host, composer, 54);
            String hostname = knownHostsDBModel.getHostname();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hostname, "getHostname(...)");
            BasicItemContent(rowScope, icon, 0L, hostname, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((updated, force) -> invokeRestartKnownHostItemContent(this, rowScope, knownHostsDBModel, changed,
                    (androidx.compose.runtime.Composer) updated, (Integer) force));
        }
    }

    private static final kotlin.Unit restartKnownHostItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, KnownHostsDBModel knownHostsDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        screen.KnownHostItemContent(rowScope, knownHostsDBModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartKnownHostItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, KnownHostsDBModel knownHostsDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        return restartKnownHostItemContent(screen, rowScope, knownHostsDBModel, changed, composer, updateFlags);
    }

    public static final void access$KnownHostItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, KnownHostsDBModel knownHostsDBModel, androidx.compose.runtime.Composer composer, int changed) {
        screen.KnownHostItemContent(rowScope, knownHostsDBModel, composer, changed);
    }

    /**
     * Port-forwarding row: the icon depends on the rule's type string and the text is the rule
     * label.
     */
    private final void PortForwardingItemContent(androidx.compose.foundation.layout.RowScope rowScope, RuleDBModel ruleDBModel, androidx.compose.runtime.Composer parentComposer,
            int changed) {
        int dirty;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(748794013);
        if ((changed & 6) == 0) {
            dirty = (composer.changed(rowScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changedInstance(ruleDBModel) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.changedInstance(this) ? 256 : 128;
        }
        if (((dirty & 147) ^ 146) == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(748794013, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.PortForwardingItemContent (SetupTalmeLioEntitiesToShareScreen.kt:745)");
            }
            ImageVector.Companion vectorCompanion = ImageVector.Companion;
            String type = ruleDBModel.getType();
            // Exact, case-sensitive matches on the dynamic, local and remote type strings pick
            // their icons; a null type or any other text gets the generic port-forward icon.
            ImageVector icon = androidx.compose.ui.res.VectorResources_androidKt.vectorResource(vectorCompanion, type != null ? type.equals("Dynamic Rule") ? R.drawable.ic_pf_dynamic
                    : type.equals("Local Rule") ? R.drawable.ic_pf_local
                    : type.equals("Remote Rule") ? R.drawable.ic_pf_remote : R.drawable.menu_portforward
                    : R.drawable.menu_portforward, composer, 6);
            String label = ruleDBModel.getLabel();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(label, "getLabel(...)");
            BasicItemContent(rowScope, icon, 0L, label, composer, dirty & 0xe | dirty << 6 & 0xe000, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((updated, force) -> invokeRestartPortForwardingItemContent(this, rowScope, ruleDBModel, changed,
                    (androidx.compose.runtime.Composer) updated, (Integer) force));
        }
    }

    private static final kotlin.Unit restartPortForwardingItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, RuleDBModel ruleDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        screen.PortForwardingItemContent(rowScope, ruleDBModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartPortForwardingItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, RuleDBModel ruleDBModel, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        return restartPortForwardingItemContent(screen, rowScope, ruleDBModel, changed, composer, updateFlags);
    }

    public static final void access$PortForwardingItemContent(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.compose.foundation.layout.RowScope rowScope, RuleDBModel ruleDBModel, androidx.compose.runtime.Composer composer, int changed) {
        screen.PortForwardingItemContent(rowScope, ruleDBModel, composer, changed);
    }

    /**
     * Animated wrapper for one selectable row: visible drives AnimatedVisibility, fading and
     * expanding in, fading and shrinking out, each over a 450 ms tween. Drawing the row, its
     * checkbox and its click goes to SelectionCheckboxContent, with selected, enabled, onClick,
     * content and whether this is the last row.
     */
    private final void SelectableSectionContainer(int itemCount, int index, boolean visible, boolean selected,
            boolean enabled, kotlin.jvm.functions.Function0 onClick, kotlin.jvm.functions.Function3 content, androidx.compose.runtime.Composer parentComposer, int changed) {
        int dirty = changed;
        androidx.compose.runtime.Composer composer = parentComposer.startRestartGroup(-1632459972);
        if ((changed & 6) == 0) {
            dirty = (composer.changed(itemCount) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changed(visible) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changed(selected) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composer.changed(enabled) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            dirty |= composer.changedInstance(onClick) ? 131072 : 65536;
        }
        if ((0x180000 & changed) == 0) {
            dirty |= composer.changedInstance(content) ? 1048576 : 524288;
        }
        // 0x92493 picks the low bit of each of the seven slots plus bit 0; equality with 599186
        // means every slot holds the same value 2 and the call is not forced.
        if ((0x92493 & dirty) == 599186 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1632459972, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.SelectableSectionContainer (SetupTalmeLioEntitiesToShareScreen.kt:619)");
            }
            // Example: with itemCount 3, index 2 is the last row. With itemCount 0 the target is
            // -1, which no row index matches.
            boolean isLast = index == itemCount - 1;
            androidx.compose.animation.AnimatedVisibilityKt.AnimatedVisibility(visible, null,
                    Mangled.EnterExitTransitionKt_fadeIn$default(Mangled.AnimationSpecKt_tween$default(450, 0, null, 6, null), 0.0F, 2, null)
                    .plus(Mangled.EnterExitTransitionKt_expandVertically$default(Mangled.AnimationSpecKt_tween$default(450, 0, null, 6, null), null, false, null, 14, null)),
                    Mangled.EnterExitTransitionKt_fadeOut$default(Mangled.AnimationSpecKt_tween$default(450, 0, null, 6, null), 0.0F, 2, null)
                    .plus(Mangled.EnterExitTransitionKt_shrinkVertically$default(Mangled.AnimationSpecKt_tween$default(450, 0, null, 6, null), null, false, null, 14, null)),
                    null,
                    (kotlin.jvm.functions.Function3) androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(-1058680300, true,
                    new SelectionCheckboxContent(isLast, enabled, onClick, content,
                    selected), composer, 54),
                    composer, dirty >> 6 & 0xe | 0x30d80, 18);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((updated, force) -> invokeRestartSelectableSectionContainer(this, itemCount, index, visible,
                    selected, enabled, onClick, content, changed, (androidx.compose.runtime.Composer) updated, (Integer) force));
        }
    }

    /**
     * Forces SelectableSectionContainer's body to run again with the captured arguments when its
     * scope is invalidated.
     */
    private static final kotlin.Unit restartSelectableSectionContainer(SetupTalmeLioEntitiesToShareScreen screen,
            int itemCount, int index, boolean visible, boolean selected, boolean enabled, kotlin.jvm.functions.Function0 onClick,
            kotlin.jvm.functions.Function3 content, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        screen.SelectableSectionContainer(itemCount, index, visible, selected, enabled, onClick, content, composer,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeRestartSelectableSectionContainer(SetupTalmeLioEntitiesToShareScreen screen,
            int itemCount, int index, boolean visible, boolean selected, boolean enabled, kotlin.jvm.functions.Function0 onClick,
            kotlin.jvm.functions.Function3 content, int changed, androidx.compose.runtime.Composer composer, int updateFlags) {
        return restartSelectableSectionContainer(screen, itemCount, index, visible, selected, enabled, onClick,
                content, changed, composer, updateFlags);
    }

    public static final void access$SelectableSectionContainer(SetupTalmeLioEntitiesToShareScreen screen,
            int itemCount, int index, boolean visible, boolean selected, boolean enabled, kotlin.jvm.functions.Function0 onClick,
            kotlin.jvm.functions.Function3 content, androidx.compose.runtime.Composer composer, int changed) {
        screen.SelectableSectionContainer(itemCount, index, visible, selected, enabled, onClick, content, composer,
                changed);
    }

    /**
     * Returns the 10 dp ICON_SIZE to callers outside this class.
     */
    public static final float getIconSize() {
        return ICON_SIZE;
    }

    /**
     * System back is handed to the view model, which decides what happens. The callback stays
     * enabled, so default back handling does not run while this fragment's lifecycle is at least
     * started.
     */
    private static final kotlin.Unit handleBackPressed(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.activity.OnBackPressedCallback callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$this$addCallback");
        screen.getViewModel().onBackButtonPressed();
        return kotlin.Unit.INSTANCE;
    }

    public static kotlin.Unit invokeHandleBackPressed(SetupTalmeLioEntitiesToShareScreen screen,
            androidx.activity.OnBackPressedCallback callback) {
        return handleBackPressed(screen, callback);
    }

    /**
     * Registers the back callback with this fragment as its lifecycle owner, created disabled by
     * the false argument and then enabled. The null check after the assignment only guards against
     * a null return from addCallback.
     */
    @Override
    public void onAttach(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        androidx.activity.OnBackPressedDispatcher onBackPressedDispatcher = requireActivity().getOnBackPressedDispatcher();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(onBackPressedDispatcher, "<get-onBackPressedDispatcher>(...)");
        // The lambda receives the callback itself, which handleBackPressed checks for null and
        // otherwise ignores.
        androidx.activity.OnBackPressedCallback callback = Mangled.OnBackPressedDispatcherKt_addCallback$default(onBackPressedDispatcher, this, false,
                addedCallback -> invokeHandleBackPressed(this, (androidx.activity.OnBackPressedCallback) addedCallback), 2, null);
        this.onBackPressedCallback = callback;
        if (callback == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("onBackPressedCallback");
            callback = null;
        }
        callback.setEnabled(true);
    }

    /**
     * Inflates without attaching to container (the false argument), since the fragment manager
     * attaches the returned root; insets are set up on the root before it is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        this.binding = TeamVaultSetupBinding.inflate(inflater, container, false);
        setupWindowInsets();
        ConstraintLayout root = getBinding().getRoot();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding lets the old views be freed while the fragment itself lives on, for
        // example on the back stack, and makes getBinding throw until the next onCreateView.
        super.onDestroyView();
        this.binding = null;
    }

    /**
     * Removes the back callback before the fragment detaches, so back presses no longer reach
     * handleBackPressed; it throws if onAttach never set the field.
     */
    @Override
    public void onDetach() {
        androidx.activity.OnBackPressedCallback onBackPressedCallback = this.onBackPressedCallback;
        if (onBackPressedCallback == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("onBackPressedCallback");
            onBackPressedCallback = null;
        }
        onBackPressedCallback.remove();
        super.onDetach();
    }

    /**
     * All view setup waits until here, where the binding exists and getViewLifecycleOwner is valid
     * for the observer that initViews registers.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Holder type for the static companion instance; it declares no members of its own.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Overload taking a marker argument, used by the companion field initializer with null; it
         * only delegates to the private constructor.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
