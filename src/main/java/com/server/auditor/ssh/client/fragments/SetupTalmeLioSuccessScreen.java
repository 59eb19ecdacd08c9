package com.server.auditor.ssh.client.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.OnBackPressedDispatcherKt;
import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.ScrollKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.ui.draw.DrawModifierKt;
import androidx.compose.ui.graphics.GraphicsLayerModifierKt;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavArgsLazy;

import buttons.Buttons;

import c1.d_2;

import com.airbnb.lottie.LottieComposition;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType;
import com.server.auditor.ssh.client.viewmodels.SetupTeamVaultSuccessViewModel;

import common.ButtonStyle;
import common.FragmentNavigationState;

import databinding.FragmentSetupTeamVaultSuccessScreenBinding;

import e0.h2_2;
import e0.j_2;
import e0.p_2;
import e0.q3_2;
import e0.t2_2;
import e0.v3_2;
import e0.y_2;

import app.hostmenu.ComposeExtensions;

import factories.SetupTeamVaultSuccessViewModelFactory;

import gq.n0_2;

import insets.InsetsPadding;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import moxy.MvpAppCompatFragment;

import q0.g_2;

import t.u_2;
import t.x_2;

import theme.AppTheme;

import typography.AppTypography;

import v1.b0_2;
import v1.i0_2;

import x0.e1_2;
import x0.m1_2;
import x0.w1_2;

import y6.f_2;

/**
 * Success screen shown after team vault setup: a header with confetti and a gradient title, a
 * description built from the view model's state, per-type counts of shared entities, and a done
 * button that closes the activity.
 */
public final class SetupTalmeLioSuccessScreen extends MvpAppCompatFragment {
    private final sp.n_2 viewModel;
    private OnBackPressedCallback onBackPressedCallback;
    private FragmentSetupTeamVaultSuccessScreenBinding binding;
    private final NavArgsLazy navArgs;

    /**
     * Reads the current animation progress, a Float boxed in the state holder, as a primitive.
     */
    private static final float getConfettiProgress(f_2 progress) {
        return ((Number) progress.getValue()).floatValue();
    }

    private static final float provideConfettiProgress(f_2 progress) {
        return getConfettiProgress(progress);
    }

    /**
     * Returns null while the confetti composition is still loading; the animation call below
     * receives that as it is.
     */
    private static final LottieComposition getComposition(y6.i_2 compositionResult) {
        return (LottieComposition) compositionResult.getValue();
    }

    /**
     * Restart entry for recomposition: re-runs screenContent with the caller's changed bits,
     * forcing bit 0 so the call is treated as changed.
     */
    private static final sp.n0_2 screenContentRestart(SetupTalmeLioSuccessScreen screen,
            SetupTeamVaultSuccessViewModel.UiState uiState, int changed, e0.m_2 composer, int force) {
        screen.screenContent(uiState, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    /**
     * Restart registered on the early return when no section has items; it re-runs the same
     * section, which may now draw rows.
     */
    private static final sp.n0_2 sharedEntitiesSectionEmptyRestart(SetupTalmeLioSuccessScreen screen,
            List<? extends SetupTalmeLioShareEntitiesSectionType> list, int changed, e0.m_2 composer, int force) {
        screen.sharedEntitiesSection(list, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    private static final sp.n0_2 sharedEntitiesSectionRestart(SetupTalmeLioSuccessScreen screen,
            List<? extends SetupTalmeLioShareEntitiesSectionType> list, int changed, e0.m_2 composer, int force) {
        screen.sharedEntitiesSection(list, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    /**
     * Builds the draw step once per cache scope, so the gradient brush is not rebuilt on every
     * frame.
     */
    private static final u0.g_2 gradientDrawCache(m1_2 brush, u0.c_2 cacheScope) {
        return cacheScope.m(drawScope -> drawGradientContentLambda(brush, (z0.c_2) drawScope));
    }

    /**
     * Draws the icon content first, then paints the brush over it with the blend mode taken from
     * e1_2. The alpha layer set on the icon modifier gives the gradient its own layer, so only the
     * icon's pixels are tinted.
     */
    private static final sp.n0_2 drawGradientContent(m1_2 brush, z0.c_2 drawScope) {
        drawScope.k1();
        z0.f_2.a0(drawScope, brush, 0L, 0L, 0.0F, null, null, e1_2.a.y(), 62, null);
        return sp.n0_2.a;
    }

    private static final sp.n0_2 invokeSectionItem(SetupTalmeLioSuccessScreen screen, d_2 icon, String title,
            int count, int changed, e0.m_2 composer, int force) {
        screen.sectionItem(icon, title, count, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    /**
     * Result code 1000 tells the calling activity that setup finished; the activity then closes.
     */
    private static final sp.n0_2 onDoneClicked(SetupTalmeLioSuccessScreen screen) {
        screen.finishWithResult(1000);
        return sp.n0_2.a;
    }

    private static final sp.n0_2 footerRestart(SetupTalmeLioSuccessScreen screen, int changed, e0.m_2 composer,
            int force) {
        screen.footer(composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    private static final sp.n0_2 headerRestart(SetupTalmeLioSuccessScreen screen, int changed, e0.m_2 composer,
            int force) {
        screen.header(composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    private static final sp.n0_2 descriptionTextRestart(SetupTalmeLioSuccessScreen screen, String text,
            g_2 modifier, int changed, e0.m_2 composer, int force) {
        screen.descriptionText(text, modifier, composer, h2_2.a(changed | 1));
        return sp.n0_2.a;
    }

    public static sp.n0_2 footerRestartLambda(SetupTalmeLioSuccessScreen screen, int changed, e0.m_2 composer,
            int force) {
        return footerRestart(screen, changed, composer, force);
    }

    public static sp.n0_2 screenContentRestartLambda(SetupTalmeLioSuccessScreen screen,
            SetupTeamVaultSuccessViewModel.UiState uiState, int changed, e0.m_2 composer, int force) {
        return screenContentRestart(screen, uiState, changed, composer, force);
    }

    public static sp.n0_2 invokeSectionItemLambda(SetupTalmeLioSuccessScreen screen, d_2 icon, String title,
            int count, int changed, e0.m_2 composer, int force) {
        return invokeSectionItem(screen, icon, title, count, changed, composer, force);
    }

    public static sp.n0_2 sharedEntitiesSectionEmptyRestartLambda(SetupTalmeLioSuccessScreen screen,
            List<? extends SetupTalmeLioShareEntitiesSectionType> list, int changed, e0.m_2 composer, int force) {
        return sharedEntitiesSectionEmptyRestart(screen, list, changed, composer, force);
    }

    public static sp.n0_2 descriptionTextRestartLambda(SetupTalmeLioSuccessScreen screen, String text,
            g_2 modifier, int changed, e0.m_2 composer, int force) {
        return descriptionTextRestart(screen, text, modifier, changed, composer, force);
    }

    public static sp.n0_2 ignoreBackPressedLambda(OnBackPressedCallback callback) {
        return ignoreBackPressed(callback);
    }

    public static sp.n0_2 headerRestartLambda(SetupTalmeLioSuccessScreen screen, int changed, e0.m_2 composer,
            int force) {
        return headerRestart(screen, changed, composer, force);
    }

    public static sp.n0_2 drawGradientContentLambda(m1_2 brush, z0.c_2 drawScope) {
        return drawGradientContent(brush, drawScope);
    }

    public static sp.n0_2 sharedEntitiesSectionRestartLambda(SetupTalmeLioSuccessScreen screen,
            List<? extends SetupTalmeLioShareEntitiesSectionType> list, int changed, e0.m_2 composer, int force) {
        return sharedEntitiesSectionRestart(screen, list, changed, composer, force);
    }

    public static u0.g_2 gradientDrawCacheLambda(m1_2 brush, u0.c_2 cacheScope) {
        return gradientDrawCache(brush, cacheScope);
    }

    /**
     * Nav args and the view model are both lazy. The factory reads the nav args only when the view
     * model is first requested, which must happen after the arguments are attached.
     */
    public SetupTalmeLioSuccessScreen() {
        this.navArgs = new NavArgsLazy(n0_2.b(FragmentNavigationState.class), new FragmentArguments(this));
        SetupTalmeLioSuccessScreen screen = this;
        fq.a_2 factoryProducer = () -> createViewModelFactory(screen);
        HostFragmentProvider hostFragmentProvider = new HostFragmentProvider(this);
        // The owner lambda runs at most once and takes no lock (NONE), so it should be resolved on
        // the main thread.
        sp.n_2 owner = sp.o_2.b(sp.r_2.NONE, new ViewModelStoreOwnerProvider(hostFragmentProvider));
        this.viewModel = FragmentViewModelLazyKt.b(this, n0_2.b(SetupTeamVaultSuccessViewModel.class),
                new ViewModelStoreProvider(owner), new CreationExtrasProvider(null, owner), factoryProducer);
    }

    private final SetupTeamVaultSuccessViewModel getViewModel() {
        return (SetupTeamVaultSuccessViewModel) this.viewModel.getValue();
    }

    public static final SetupTeamVaultSuccessViewModel accessViewModel(SetupTalmeLioSuccessScreen screen) {
        return screen.getViewModel();
    }

    public static final void accessScreenContent(SetupTalmeLioSuccessScreen screen,
            SetupTeamVaultSuccessViewModel.UiState uiState, e0.m_2 composer, int changed) {
        screen.screenContent(uiState, composer, changed);
    }

    /**
     * The invited count and the shared entities come from the navigation arguments. The array is
     * turned into a list before it is passed to the factory.
     */
    private static final ViewModelProvider.Factory createViewModelFactory(SetupTalmeLioSuccessScreen screen) {
        int invitedCount = screen.getNavArgs().getInvitedCount();
        SetupTalmeLioShareEntitiesSectionType[] sharedEntities = screen.getNavArgs().getSharedEntities();
        List sharedEntitiesList = tp.l_2.S0(sharedEntities);
        return new SetupTeamVaultSuccessViewModelFactory(invitedCount, sharedEntitiesList);
    }

    /**
     * Valid only between onCreateView and onDestroyView; at any other time it throws.
     */
    private final FragmentSetupTeamVaultSuccessScreenBinding getBinding() {
        FragmentSetupTeamVaultSuccessScreenBinding fragmentSetupTalmeLioSuccessScreenBinding = this.binding;
        if (fragmentSetupTalmeLioSuccessScreenBinding == null) {
            throw new IllegalStateException();
        }
        return fragmentSetupTalmeLioSuccessScreenBinding;
    }

    private final FragmentNavigationState getNavArgs() {
        return (FragmentNavigationState) this.navArgs.getValue();
    }

    /**
     * The activity is finished right after its result is set, so the result reaches the caller.
     */
    private final void finishWithResult(int resultCode) {
        Activity activity = requireActivity();
        activity.setResult(resultCode);
        activity.finish();
    }

    /**
     * Registers a back callback tied to this fragment's lifecycle and enables it, so the system
     * back press cannot leave the success screen.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        OnBackPressedDispatcher onBackPressedDispatcher = requireActivity().getOnBackPressedDispatcher();
        OnBackPressedCallback it = OnBackPressedDispatcherKt.b(onBackPressedDispatcher, this, false,
                callback -> ignoreBackPressedLambda((OnBackPressedCallback) callback), 2, null);
        this.onBackPressedCallback = it;
        it.j(true);
    }

    private static final sp.n0_2 ignoreBackPressed(OnBackPressedCallback callback) {
        // Consumes back presses without leaving the screen.
        return sp.n0_2.a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.binding = FragmentSetupTeamVaultSuccessScreenBinding.inflate(inflater, container, false);
        setupWindowInsets();
        ConstraintLayout it = getBinding().getRoot();
        return it;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    /**
     * Removes the callback here so it does not outlive the fragment. This assumes onAttach ran
     * first; otherwise the field is null.
     */
    @Override
    public void onDetach() {
        OnBackPressedCallback onBackPressedCallback2 = this.onBackPressedCallback;
        onBackPressedCallback2.h();
        super.onDetach();
    }

    /**
     * The root is padded by the two inset types, so content avoids the system bars.
     */
    private final void setupWindowInsets() {
        InsetsPadding insetsPadding = new InsetsPadding(WindowInsetsCompat.Type.h(), WindowInsetsCompat.Type.c());
        ViewCompat.G0(getBinding().getRoot(), insetsPadding);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private final void initViews() {
        // Composition entry point. The group key must stay stable across recompositions for state
        // to be kept.
        getBinding().composeView.setContent(m0.c_2.c(-1462235118, true, new fq.p_2() {
            public static final SetupTeamVaultSuccessViewModel.UiState accessUiState(q3_2 uiState) {
                return uiStateValue(uiState);
            }

            private static final SetupTeamVaultSuccessViewModel.UiState uiStateValue(q3_2 uiState) {
                return (SetupTeamVaultSuccessViewModel.UiState) uiState.getValue();
            }

            public final void content(e0.m_2 composer, int changed) {
                // Skips when nothing changed and the composer allows skipping.
                if ((changed & 3) == 2 && composer.j()) {
                    composer.I();
                } else {
                    if (p_2.H()) {
                        p_2.Q(-1462235118, changed, -1,
                                "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.initViews.<anonymous> (SetupTalmeLioSuccessScreen.kt:134)");
                    }
                    // Collects the view model's UI state as Compose state, so every new value
                    // recomposes the content below.
                    q3_2 uiState = m3.a_2.b(
                            SetupTalmeLioSuccessScreen.accessViewModel(SetupTalmeLioSuccessScreen.this).getUiState(),
                            null, null, null, composer, 0, 7);
                    AppTheme.apply(null, false, false, false, false, true,
                            m0.c_2.e(340558563, true, new fq.p_2() {
                                @Override
                                public Object invoke(Object o1, Object o2) {
                                    e0.m_2 innerComposer = (e0.m_2) o1;
                                    if ((((Number) o2).intValue() & 3) == 2 && innerComposer.j()) {
                                        innerComposer.I();
                                    } else {
                                        SetupTalmeLioSuccessScreen.accessScreenContent(SetupTalmeLioSuccessScreen.this,
                                                accessUiState(uiState), innerComposer, 0);
                                    }
                                    return sp.n0_2.a;
                                }
                            }, composer, 54), composer,
                            1769472, 31);
                    if (p_2.H()) {
                        p_2.P();
                    }
                }
            }

            @Override
            public Object invoke(Object o1, Object o2) {
                content((e0.m_2) o1, ((Number) o2).intValue());
                return sp.n0_2.a;
            }
        }));
    }

    /**
     * The dirty bits record whether uiState (bits 1-2) and this fragment (bits 4-5) changed; the
     * body is skipped only when neither did.
     */
    private final void screenContent(SetupTeamVaultSuccessViewModel.UiState uiState, e0.m_2 composer, int changed) {
        int dirty = changed;
        e0.m_2 startedComposer = composer.i(1310022808);
        if ((changed & 6) == 0) {
            dirty = (startedComposer.Q(uiState) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= startedComposer.A(this) ? 32 : 16;
        }
        if ((dirty & 0x13) == 18 && startedComposer.j()) {
            startedComposer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(1310022808, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.ScreenContent (SetupTalmeLioSuccessScreen.kt:149)");
            }
            // The outer column fills the screen. Its inner column takes weight 1 and scrolls, so
            // the footer stays pinned at the bottom.
            ScrollState scrollState = ScrollKt.a(0, startedComposer, 0, 1);
            g_2.a_2 modifier = g_2.a_5;
            g_2 screenModifier = BackgroundKt.d(SizeKt.d(modifier, 0.0F, 1, null),
                    ComposeExtensions.colorFromAttr(R.attr.termius_background_foreground, startedComposer, 6), null,
                    2, null);
            t.a_2 arrangement = t.a_2.a;
            t.a_2.k_2 verticalArrangement = arrangement.e();
            q0.b_2.a_2 alignment = q0.b_2.a;
            m1.w_2 columnMeasurePolicy = t.f_2.a(verticalArrangement, alignment.j(), startedComposer, 0);
            int keyHash = j_2.a(startedComposer, 0);
            y_2 localMap = startedComposer.n();
            g_2 materializedModifier = q0.f_2.e(startedComposer, screenModifier);
            ComposeUiNode.Companion node = ComposeUiNode.g_4;
            fq.a_2 nodeFactory = node.a();
            if (!(startedComposer.k() instanceof e0.f_2)) {
                j_2.b();
            }
            startedComposer.E();
            if (startedComposer.g()) {
                startedComposer.H(nodeFactory);
            } else {
                startedComposer.o();
            }
            e0.m_2 updater = v3_2.a(startedComposer);
            v3_2.b(updater, columnMeasurePolicy, node.c());
            v3_2.b(updater, localMap, node.e());
            fq.p_2 setKeyHash = node.b();
            if (updater.g() || !gq.t_2.a(updater.y(), keyHash)) {
                updater.p(keyHash);
                updater.F(keyHash, setKeyHash);
            }
            v3_2.b(updater, materializedModifier, node.d());
            t.h_2 columnScope = t.i_2.a;
            g_2 scrollModifier = ScrollKt.d(t.h_2.b(columnScope, modifier, 1.0F, false, 2, null), scrollState,
                    false, null, false, 14, null);
            m1.w_2 scrollMeasurePolicy = t.f_2.a(arrangement.e(), alignment.j(), startedComposer, 0);
            int scrollKeyHash = j_2.a(startedComposer, 0);
            y_2 scrollLocalMap = startedComposer.n();
            g_2 scrollMaterializedModifier = q0.f_2.e(startedComposer, scrollModifier);
            fq.a_2 scrollNodeFactory = node.a();
            if (!(startedComposer.k() instanceof e0.f_2)) {
                j_2.b();
            }
            startedComposer.E();
            if (startedComposer.g()) {
                startedComposer.H(scrollNodeFactory);
            } else {
                startedComposer.o();
            }
            e0.m_2 scrollUpdater = v3_2.a(startedComposer);
            v3_2.b(scrollUpdater, scrollMeasurePolicy, node.c());
            v3_2.b(scrollUpdater, scrollLocalMap, node.e());
            fq.p_2 scrollSetKeyHash = node.b();
            if (scrollUpdater.g() || !gq.t_2.a(scrollUpdater.y(), scrollKeyHash)) {
                scrollUpdater.p(scrollKeyHash);
                scrollUpdater.F(scrollKeyHash, scrollSetKeyHash);
            }
            v3_2.b(scrollUpdater, scrollMaterializedModifier, node.d());
            // Moves this fragment's changed bits from position 4-5 down to 1-2, the slot header
            // and footer expect. For example, 0x20 >> 3 & 0xe gives 4.
            int thisChanged = dirty >> 3 & 0xe;
            header(startedComposer, thisChanged);
            // Empty state shows only the header and footer, with no description.
            if (gq.t_2.a(uiState, SetupTeamVaultSuccessViewModel.UiState.Empty.INSTANCE)) {
                startedComposer.R(795682720);
                startedComposer.L();
            } else if (uiState instanceof SetupTeamVaultSuccessViewModel.UiState.Invited) {
                startedComposer.R(795887785);
                Object[] formatArgs = new Object[1];
                SetupTeamVaultSuccessViewModel.UiState.Invited invited =
                        (SetupTeamVaultSuccessViewModel.UiState.Invited) uiState;
                int count = invited.getCount();
                formatArgs[0] = invited.getCount();
                descriptionText(r1.j_2.a(R.plurals.n_person_have_been_invited_to_join_your_team_vault, count,
                        formatArgs, startedComposer, 6), columnScope.c(modifier, alignment.g()), startedComposer,
                        dirty << 3 & 0x380);
                t.y_2.a(SizeKt.g(modifier, g2.h_2.j(20)), startedComposer, 6);
                startedComposer.L();
            } else {
                // UiState is expected to be Empty, Invited or Moved; any other type throws.
                if (!(uiState instanceof SetupTeamVaultSuccessViewModel.UiState.Moved)) {
                    startedComposer.R(1688233353);
                    startedComposer.L();
                    throw new sp.s_2();
                }
                startedComposer.R(796612782);
                SetupTeamVaultSuccessViewModel.UiState.Moved moved = (SetupTeamVaultSuccessViewModel.UiState.Moved) uiState;
                // Sums the items across all sections. For example, 2 hosts plus 3 keys gives 5,
                // which selects the plural for "5 items".
                Iterator iterator = moved.getSharedEntities().iterator();
                int itemCount = 0;
                while (iterator.hasNext()) {
                    itemCount += ((SetupTalmeLioShareEntitiesSectionType) iterator.next()).getItems().size();
                }
                startedComposer.R(1688268876);
                // With zero items the moved text and its spacer are left out, but the sections
                // block is still called; it returns early when every section is empty.
                if (itemCount > 0) {
                    String movedText = r1.j_2.a(R.plurals.n_items_have_been_moved_to_team_vault_successfully,
                            itemCount, new Object[]{itemCount}, startedComposer, 6);
                    g_2.a_2 movedModifier = g_2.a_5;
                    descriptionText(movedText, columnScope.c(movedModifier, q0.b_2.a.g()), startedComposer,
                            dirty << 3 & 0x380);
                    t.y_2.a(SizeKt.g(movedModifier, g2.h_2.j(20)), startedComposer, 6);
                }
                startedComposer.L();
                sharedEntitiesSection(moved.getSharedEntities(), startedComposer, dirty & 0x70);
                startedComposer.L();
            }
            t.y_2.a(SizeKt.g(g_2.a_5, r1.f_2.a(R.dimen.default_screen_edge_margin, startedComposer, 6)),
                    startedComposer, 0);
            startedComposer.r();
            footer(startedComposer, thisChanged);
            startedComposer.r();
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scopeUpdateScope = startedComposer.l();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.a((nextComposer, force) -> screenContentRestartLambda(this, uiState, changed,
                    (e0.m_2) nextComposer, (Integer) force));
        }
    }

    /**
     * Draws one rounded card with a row per non-empty section type. An empty list, or one where
     * every section is empty, draws nothing.
     */
    private final void sharedEntitiesSection(final List<? extends SetupTalmeLioShareEntitiesSectionType> list,
            e0.m_2 composer, final int changed) {
        int dirty = changed;
        e0.m_2 startedComposer = composer.i(141051217);
        if ((changed & 6) == 0) {
            dirty = (startedComposer.A(list) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= startedComposer.A(this) ? 32 : 16;
        }
        if ((dirty & 0x13) == 18 && startedComposer.j()) {
            startedComposer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(141051217, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.SharedEntitiesSection (SetupTalmeLioSuccessScreen.kt:287)");
            }
            boolean hasItems = false;
            // Short-circuits for an empty collection, which leaves hasItems false.
            if (!(list instanceof Collection) || !list.isEmpty()) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (!((SetupTalmeLioShareEntitiesSectionType) iterator.next()).getItems().isEmpty()) {
                        hasItems = true;
                        break;
                    }
                }
            }
            // The early return still closes the trace and registers a restart, so recomposition
            // stays balanced.
            if (!hasItems) {
                if (p_2.H()) {
                    p_2.P();
                }
                t2_2 scopeUpdateScope = startedComposer.l();
                if (scopeUpdateScope != null) {
                    scopeUpdateScope.a((nextComposer, force) -> sharedEntitiesSectionEmptyRestartLambda(this, list,
                            changed, (e0.m_2) nextComposer, (Integer) force));
                }
                return;
            }
            g_2 sectionModifier = BackgroundKt.c(PaddingKt.j(g_2.a_5,
                    r1.f_2.a(R.dimen.default_screen_edge_margin, startedComposer, 6), 0.0F, 2, null),
                    ComposeExtensions.colorFromAttr(R.attr.termius_background_background, startedComposer, 6),
                    w.i_2.c(g2.h_2.j(10)));
            t.a_2.k_2 verticalArrangement = t.a_2.a.e();
            q0.b_2.b_3 horizontalAlignment = q0.b_2.a.j();
            int index = 0;
            m1.w_2 columnMeasurePolicy = t.f_2.a(verticalArrangement, horizontalAlignment, startedComposer, 0);
            int keyHash = j_2.a(startedComposer, 0);
            y_2 localMap = startedComposer.n();
            g_2 materializedModifier = q0.f_2.e(startedComposer, sectionModifier);
            ComposeUiNode.Companion node = ComposeUiNode.g_4;
            fq.a_2 nodeFactory = node.a();
            if (!(startedComposer.k() instanceof e0.f_2)) {
                j_2.b();
            }
            startedComposer.E();
            if (startedComposer.g()) {
                startedComposer.H(nodeFactory);
            } else {
                startedComposer.o();
            }
            e0.m_2 updater = v3_2.a(startedComposer);
            v3_2.b(updater, columnMeasurePolicy, node.c());
            v3_2.b(updater, localMap, node.e());
            fq.p_2 setKeyHash = node.b();
            if (updater.g() || !gq.t_2.a(updater.y(), keyHash)) {
                updater.p(keyHash);
                updater.F(keyHash, setKeyHash);
            }
            v3_2.b(updater, materializedModifier, node.d());
            t.i_2 columnScope = t.i_2.a;
            startedComposer.R(336113632);
            // index counts every section, empty ones included, so dividers depend on position in
            // the full list.
            for (Object item : list) {
                int nextIndex = index + 1;
                // Guards against index overflow, which throws through the library helper.
                if (index < 0) {
                    tp.s_2.u();
                }
                SetupTalmeLioShareEntitiesSectionType sharedEntity = (SetupTalmeLioShareEntitiesSectionType) item;
                if (!sharedEntity.getItems().isEmpty()) {
                    startedComposer.R(336114135);
                    // A divider is drawn before every non-empty row except the one at position 0.
                    // If the first section is empty, the first visible row still gets a divider
                    // above it.
                    if (1 <= index && index <= tp.s_2.n(list)) {
                        b0.j_2.a(null, 0.0F,
                                ComposeExtensions.colorFromAttr(R.attr.termius_background_foreground, startedComposer, 6),
                                startedComposer, 0, 3);
                    }
                    startedComposer.L();
                    if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.Groups) {
                        startedComposer.R(755291979);
                        sectionItem(r1.k_2.b(d_2.k, R.drawable.ic_group, startedComposer, 54),
                                r1.j_2.b(R.string.expandable_section_groups, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.Groups) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.L();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.Hosts) {
                        startedComposer.R(755692964);
                        sectionItem(r1.k_2.b(d_2.k, R.drawable.ic_gradient_host, startedComposer, 54),
                                r1.j_2.b(R.string.expandable_section_hosts, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.Hosts) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.L();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.Snippets) {
                        startedComposer.R(756103590);
                        sectionItem(r1.k_2.b(d_2.k, R.drawable.ic_snippets, startedComposer, 54),
                                r1.j_2.b(R.string.expandable_section_snippets, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.Snippets) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.L();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.SnippetPackages) {
                        startedComposer.R(756519703);
                        sectionItem(r1.k_2.b(d_2.k, R.drawable.ic_snippet_package, startedComposer, 54),
                                r1.j_2.b(R.string.expandable_section_snippet_packages, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.SnippetPackages) sharedEntity).getItems()
                                .size(), startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.L();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.PortForwardings) {
                        startedComposer.R(756950169);
                        sectionItem(r1.k_2.b(d_2.k, R.drawable.menu_portforward, startedComposer, 54),
                                r1.j_2.b(R.string.expandable_section_port_forwardings, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.PortForwardings) sharedEntity).getItems()
                                .size(), startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.L();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.Identities) {
                        startedComposer.R(757373412);
                        sectionItem(r1.k_2.b(d_2.k, R.drawable.ic_identity, startedComposer, 54),
                                r1.j_2.b(R.string.expandable_section_identities, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.Identities) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.L();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.SshKeys) {
                        startedComposer.R(757782891);
                        sectionItem(r1.k_2.b(d_2.k, R.drawable.ic_key, startedComposer, 54),
                                r1.j_2.b(R.string.expandable_section_ssh_keys, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.SshKeys) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.L();
                    } else {
                        // Each known section subtype maps to an icon and a title; an unknown
                        // subtype throws.
                        if (!(sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.KnownHosts)) {
                            startedComposer.R(1825479767);
                            startedComposer.L();
                            throw new sp.s_2();
                        }
                        startedComposer.R(758189022);
                        sectionItem(r1.k_2.b(d_2.k, R.drawable.ic_gradient_host, startedComposer, 54),
                                r1.j_2.b(R.string.expandable_section_known_hosts, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.KnownHosts) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.L();
                    }
                }
                index = nextIndex;
            }
            startedComposer.L();
            startedComposer.r();
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scopeUpdateScope = startedComposer.l();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.a((nextComposer, force) -> sharedEntitiesSectionRestartLambda(this, list, changed,
                    (e0.m_2) nextComposer, (Integer) force));
        }
    }

    /**
     * Row layout: gradient icon, title, flexible spacer, then the count pushed to the right edge.
     */
    private final void sectionItem(final d_2 icon, final String title, final int count, e0.m_2 composer,
            final int changed) {
        int dirty = changed;
        e0.m_2 startedComposer = composer.i(868160262);
        if ((changed & 6) == 0) {
            dirty = (startedComposer.Q(icon) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= startedComposer.Q(title) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= startedComposer.d(count) ? 256 : 128;
        }
        // 0x93 masks the changed bits of all three parameters; 146 means none of them changed.
        if ((dirty & 0x93) == 146 && startedComposer.j()) {
            startedComposer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(868160262, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.SectionItem (SetupTalmeLioSuccessScreen.kt:424)");
            }
            final m1_2 brush = m1_2.a_2.b(m1_2.b,
                    tp.s_2.o(new w1_2[]{w1_2.g(r1.b_2.a(R.color.palette_blue, startedComposer, 6)),
                    w1_2.g(r1.b_2.a(R.color.palette_green, startedComposer, 6))}), 0L, 0L, 0, 14, null);
            g_2.a_2 modifier = g_2.a_5;
            g_2 rowModifier = PaddingKt.h(modifier, g2.h_2.j(15));
            m1.w_2 rowMeasurePolicy = u_2.b(t.a_2.a.d(), q0.b_2.a.k(), startedComposer, 0);
            int keyHash = j_2.a(startedComposer, 0);
            y_2 localMap = startedComposer.n();
            g_2 materializedModifier = q0.f_2.e(startedComposer, rowModifier);
            ComposeUiNode.Companion node = ComposeUiNode.g_4;
            fq.a_2 nodeFactory = node.a();
            if (!(startedComposer.k() instanceof e0.f_2)) {
                j_2.b();
            }
            startedComposer.E();
            if (startedComposer.g()) {
                startedComposer.H(nodeFactory);
            } else {
                startedComposer.o();
            }
            e0.m_2 updater = v3_2.a(startedComposer);
            v3_2.b(updater, rowMeasurePolicy, node.c());
            v3_2.b(updater, localMap, node.e());
            fq.p_2 setKeyHash = node.b();
            if (updater.g() || !gq.t_2.a(updater.y(), keyHash)) {
                updater.p(keyHash);
                updater.F(keyHash, setKeyHash);
            }
            v3_2.b(updater, materializedModifier, node.d());
            x_2 rowScope = x_2.a;
            // Sets alpha to 0.99 so the icon gets its own layer; the gradient blend in
            // drawGradientContent relies on that layer.
            g_2 iconModifier = GraphicsLayerModifierKt.c(SizeKt.h(modifier, g2.h_2.j(20)), 0.0F, 0.0F, 0.99F, 0.0F,
                    0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0L, null, false, null, 0L, 0L, 0, 131067, null);
            startedComposer.R(871057896);
            // The cached draw lambda is rebuilt only when the brush instance changes.
            boolean brushChanged = startedComposer.Q(brush);
            Object cached = startedComposer.y();
            if (brushChanged || cached == e0.m_2.a.a()) {
                cached = (fq.l_2) cacheScope -> gradientDrawCacheLambda(brush, (u0.c_2) cacheScope);
                startedComposer.p(cached);
            }
            fq.l_2 drawWithCache = (fq.l_2) cached;
            startedComposer.L();
            q.a0_2.b(icon, null, DrawModifierKt.b(iconModifier, drawWithCache), null, null, 0.0F, null,
                    startedComposer, dirty & 0xe | 0x30, 120);
            t.y_2.a(SizeKt.j(modifier, g2.h_2.j(10)), startedComposer, 6);
            b0.x_2.b(title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    AppTypography.get().getBodyText(), startedComposer, dirty >> 3 & 0xe, 1572864, 65534);
            t.y_2.a(t.w_2.b(rowScope, modifier, 1.0F, false, 2, null), startedComposer, 0);
            String countText = String.valueOf(count);
            i0_2 countStyle = AppTypography.get().getBodyText();
            b0.x_2.b(countText, null,
                    ComposeExtensions.colorFromAttr(android.R.attr.textColorSecondary, startedComposer, 6), 0L, null,
                    null, null, 0L, null, null, 0L, 0, false, 0, 0, null, countStyle, startedComposer, 0, 1572864,
                    65530);
            startedComposer.r();
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scopeUpdateScope = startedComposer.l();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.a((nextComposer, force) -> invokeSectionItemLambda(this, icon, title, count, changed,
                    (e0.m_2) nextComposer, (Integer) force));
        }
    }

    private final void descriptionText(final String text, final g_2 modifier, e0.m_2 composer, final int changed) {
        int dirty = changed;
        e0.m_2 startedComposer = composer.i(-634469823);
        if ((changed & 6) == 0) {
            dirty = (startedComposer.Q(text) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= startedComposer.Q(modifier) ? 32 : 16;
        }
        if ((dirty & 0x13) == 18 && startedComposer.j()) {
            startedComposer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(-634469823, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.DescriptionText (SetupTalmeLioSuccessScreen.kt:276)");
            }
            long secondaryColor = ComposeExtensions.colorFromAttr(android.R.attr.textColorSecondary, startedComposer, 6);
            i0_2 textStyle = AppTypography.get().getBodyText();
            b0.x_2.b(text, modifier, secondaryColor, 0L, null, null, null, 0L, null, f2.i_2.h(f2.i_2.b.a()), 0L, 0,
                    false, 0, 0, null, textStyle, startedComposer, dirty & 0xe | dirty & 0x70, 1572864, 65016);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scopeUpdateScope = startedComposer.l();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.a((nextComposer, force) -> descriptionTextRestartLambda(this, text, modifier, changed,
                    (e0.m_2) nextComposer, (Integer) force));
        }
    }

    /**
     * Unlike the other blocks, this skips when bit 0 of changed is clear, because it has no
     * parameters to compare.
     */
    private final void header(e0.m_2 composer, final int changed) {
        e0.m_2 startedComposer = composer.i(1691378233);
        if ((changed & 1) == 0 && startedComposer.j()) {
            startedComposer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(1691378233, changed, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.Header (SetupTalmeLioSuccessScreen.kt:216)");
            }
            // Loads the raw confetti animation asynchronously and plays it from the progress
            // state.
            y6.i_2 compositionResult = y6.m_2.s(y6.k_2.a_2.a(y6.k_2.a_2.b(R.raw.confetti)), null, null, null, null,
                    null, startedComposer, 6, 62);
            f_2 progress = y6.a_2.c(getComposition(compositionResult), false, false, false, null, 0.0F, 0, null,
                    false, false, startedComposer, 0, 1022);
            g_2.a_2 modifier = g_2.a_5;
            g_2 columnModifier = SizeKt.f(modifier, 0.0F, 1, null);
            t.a_2.k_2 verticalArrangement = t.a_2.a.e();
            q0.b_2.a_2 alignment = q0.b_2.a;
            m1.w_2 columnMeasurePolicy = t.f_2.a(verticalArrangement, alignment.j(), startedComposer, 0);
            int keyHash = j_2.a(startedComposer, 0);
            y_2 localMap = startedComposer.n();
            g_2 materializedModifier = q0.f_2.e(startedComposer, columnModifier);
            ComposeUiNode.Companion node = ComposeUiNode.g_4;
            fq.a_2 nodeFactory = node.a();
            if (!(startedComposer.k() instanceof e0.f_2)) {
                j_2.b();
            }
            startedComposer.E();
            if (startedComposer.g()) {
                startedComposer.H(nodeFactory);
            } else {
                startedComposer.o();
            }
            e0.m_2 updater = v3_2.a(startedComposer);
            v3_2.b(updater, columnMeasurePolicy, node.c());
            v3_2.b(updater, localMap, node.e());
            fq.p_2 setKeyHash = node.b();
            if (updater.g() || !gq.t_2.a(updater.y(), keyHash)) {
                updater.p(keyHash);
                updater.F(keyHash, setKeyHash);
            }
            v3_2.b(updater, materializedModifier, node.d());
            t.h_2 columnScope = t.i_2.a;
            t.y_2.a(SizeKt.g(modifier, g2.h_2.j(46)), startedComposer, 6);
            q0.b_2 contentAlignment = alignment.e();
            // A 124x120 box centers the 72 dp checkmark, with the confetti drawn over it.
            g_2 boxModifier = SizeKt.i(columnScope.c(modifier, alignment.g()), g2.h_2.j(124), g2.h_2.j(120));
            m1.w_2 boxMeasurePolicy = t.c_2.h(contentAlignment, false);
            int boxKeyHash = j_2.a(startedComposer, 0);
            y_2 boxLocalMap = startedComposer.n();
            g_2 boxMaterializedModifier = q0.f_2.e(startedComposer, boxModifier);
            fq.a_2 boxNodeFactory = node.a();
            if (!(startedComposer.k() instanceof e0.f_2)) {
                j_2.b();
            }
            startedComposer.E();
            if (startedComposer.g()) {
                startedComposer.H(boxNodeFactory);
            } else {
                startedComposer.o();
            }
            e0.m_2 boxUpdater = v3_2.a(startedComposer);
            v3_2.b(boxUpdater, boxMeasurePolicy, node.c());
            v3_2.b(boxUpdater, boxLocalMap, node.e());
            fq.p_2 boxSetKeyHash = node.b();
            if (boxUpdater.g() || !gq.t_2.a(boxUpdater.y(), boxKeyHash)) {
                boxUpdater.p(boxKeyHash);
                boxUpdater.F(boxKeyHash, boxSetKeyHash);
            }
            v3_2.b(boxUpdater, boxMaterializedModifier, node.d());
            t.e_2 boxScope = t.e_2.a;
            q.a0_2.b(r1.k_2.b(d_2.k, R.drawable.ic_gradient_checkmark, startedComposer, 54), null,
                    SizeKt.h(modifier, g2.h_2.j(72)), null, null, 0.0F, null, startedComposer, 432, 120);
            LottieComposition composition = getComposition(compositionResult);
            startedComposer.R(1820367990);
            // The progress provider is re-created only when the progress state object changes; it
            // reads the current value lazily at draw time.
            boolean progressChanged = startedComposer.Q(progress);
            Object cached = startedComposer.y();
            if (progressChanged || cached == e0.m_2.a.a()) {
                cached = (fq.a_2) () -> provideConfettiProgress(progress);
                startedComposer.p(cached);
            }
            fq.a_2 progressProvider = (fq.a_2) cached;
            startedComposer.L();
            w1_2[] gradientColors = new w1_2[2];
            y6.e_2.a(composition, progressProvider, null, false, false, false, null, false, null, null, null, false,
                    null, null, startedComposer, 0, 0, 16380);
            startedComposer.r();
            float spacing = 20;
            t.y_2.a(SizeKt.g(modifier, g2.h_2.j(spacing)), startedComposer, 6);
            m1_2.a_2 brushCompanion = m1_2.b;
            gradientColors[0] = w1_2.g(r1.b_2.a(R.color.palette_blue, startedComposer, 6));
            gradientColors[1] = w1_2.g(r1.b_2.a(R.color.palette_green, startedComposer, 6));
            m1_2 brush = m1_2.a_2.b(brushCompanion, tp.s_2.o(gradientColors), 0L, 0L, 0, 14, null);
            startedComposer.R(-1055129120);
            v1.d_2.a_2 builder = new v1.d_2.a_2(0, 1, null);
            String mainString = r1.j_2.b(R.string.your_team_vault_has_been_configured, startedComposer, 6);
            String highlightString = r1.j_2.b(R.string.your_team_vault_has_been_configured_highlight_helper,
                    startedComposer, 6);
            builder.f(mainString);
            // Paints the highlighted phrase inside the title with the gradient brush.
            int highlightStart = pq.n_2.Y(mainString, highlightString, 0, false, 6, null);
            builder.b(new b0_2(brush, 0.0F, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null,
                    null, null, 131070, null), highlightStart, highlightStart + highlightString.length());
            v1.d_2 annotatedText = builder.i();
            startedComposer.L();
            i0_2 titleStyle = AppTypography.get().getTitleText();
            int centerAlign = f2.i_2.b.a();
            b0.x_2.c(annotatedText, columnScope.c(modifier, alignment.g()), 0L, 0L, null, null, null, 0L, null,
                    f2.i_2.h(centerAlign), 0L, 0, false, 0, 0, null, null, titleStyle, startedComposer, 0, 12582912,
                    130556);
            t.y_2.a(SizeKt.g(modifier, g2.h_2.j(spacing)), startedComposer, 6);
            startedComposer.r();
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scopeUpdateScope = startedComposer.l();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.a((nextComposer, force) -> headerRestartLambda(this, changed, (e0.m_2) nextComposer,
                    (Integer) force));
        }
    }

    /**
     * Divider, margin, and a full-width done button that finishes the activity with result 1000.
     */
    private final void footer(e0.m_2 composer, final int changed) {
        int dirty = changed;
        e0.m_2 startedComposer = composer.i(-772914361);
        if ((changed & 6) == 0) {
            dirty = (startedComposer.A(this) ? 4 : 2) | changed;
        }
        if ((dirty & 3) == 2 && startedComposer.j()) {
            startedComposer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(-772914361, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.Footer (SetupTalmeLioSuccessScreen.kt:378)");
            }
            g_2.a_2 modifier = g_2.a_5;
            g_2 footerModifier = BackgroundKt.d(SizeKt.f(modifier, 0.0F, 1, null),
                    ComposeExtensions.colorFromAttr(R.attr.termius_background_foreground, startedComposer, 6), null,
                    2, null);
            m1.w_2 columnMeasurePolicy = t.f_2.a(t.a_2.a.e(), q0.b_2.a.j(), startedComposer, 0);
            int keyHash = j_2.a(startedComposer, 0);
            y_2 localMap = startedComposer.n();
            g_2 materializedModifier = q0.f_2.e(startedComposer, footerModifier);
            ComposeUiNode.Companion node = ComposeUiNode.g_4;
            fq.a_2 nodeFactory = node.a();
            if (!(startedComposer.k() instanceof e0.f_2)) {
                j_2.b();
            }
            startedComposer.E();
            if (startedComposer.g()) {
                startedComposer.H(nodeFactory);
            } else {
                startedComposer.o();
            }
            e0.m_2 updater = v3_2.a(startedComposer);
            v3_2.b(updater, columnMeasurePolicy, node.c());
            v3_2.b(updater, localMap, node.e());
            fq.p_2 setKeyHash = node.b();
            if (updater.g() || !gq.t_2.a(updater.y(), keyHash)) {
                updater.p(keyHash);
                updater.F(keyHash, setKeyHash);
            }
            v3_2.b(updater, materializedModifier, node.d());
            t.i_2 columnScope = t.i_2.a;
            b0.j_2.a(null, 0.0F, r1.b_2.a(R.color.colorDividerAlt, startedComposer, 6), startedComposer, 0, 3);
            t.y_2.a(SizeKt.g(modifier, r1.f_2.a(R.dimen.default_screen_edge_margin, startedComposer, 6)),
                    startedComposer, 0);
            startedComposer.R(-988061535);
            // The click lambda is cached per fragment instance, so it is not reallocated on every
            // recomposition.
            boolean screenChanged = startedComposer.A(this);
            Object cached = startedComposer.y();
            if (screenChanged || cached == e0.m_2.a.a()) {
                SetupTalmeLioSuccessScreen screen = this;
                cached = (fq.a_2) () -> onDoneClicked(screen);
                startedComposer.p(cached);
            }
            fq.a_2 onClick = (fq.a_2) cached;
            startedComposer.L();
            Buttons.actionButton(onClick,
                    SizeKt.f(PaddingKt.j(modifier,
                    r1.f_2.a(R.dimen.default_screen_edge_margin, startedComposer, 6), 0.0F, 2, null), 0.0F, 1, null),
                    false, ButtonStyle.Companion.getDefault(), startedComposer, 3072, 4);
            t.y_2.a(SizeKt.g(modifier, r1.f_2.a(R.dimen.default_screen_edge_margin, startedComposer, 6)),
                    startedComposer, 0);
            startedComposer.r();
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scopeUpdateScope = startedComposer.l();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.a((nextComposer, force) -> footerRestartLambda(this, changed, (e0.m_2) nextComposer,
                    (Integer) force));
        }
    }
}
