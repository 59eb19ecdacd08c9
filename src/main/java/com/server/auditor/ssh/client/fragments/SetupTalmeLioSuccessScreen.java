/*
 * Shows the success screen that follows the team vault setup, built in Compose inside a
 * view-binding layout. The constructor prepares two lazies, one for the navigation arguments and
 * one for the view model. The view model's factory reads invitedCount and sharedEntities from
 * those arguments, so the arguments must be present before the view model is first read. initViews
 * collects the view model's UiState and passes it down through screenContent to header,
 * descriptionText, sharedEntitiesSection (which draws sectionItem rows) and footer. Each
 * composable method opens a restart group, works out dirty flags, skips when nothing changed, and
 * registers a restart lambda through the public static forwarders. onAttach registers a back
 * callback that swallows back presses and onDetach removes it; the footer's button finishes the
 * activity with a result code.
 */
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
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavArgsLazy;

import buttons.Buttons;

import androidx.compose.ui.graphics.vector.ImageVector;

import com.airbnb.lottie.LottieComposition;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType;
import com.server.auditor.ssh.client.viewmodels.SetupTeamVaultSuccessViewModel;

import common.ButtonStyle;
import common.FragmentNavigationState;

import databinding.FragmentSetupTeamVaultSuccessScreenBinding;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.CompositionLocalMap;

import app.hostmenu.ComposeExtensionsKt;

import factories.SetupTeamVaultSuccessViewModelFactory;

import kotlin.jvm.internal.Reflection;

import insets.InsetsPadding;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import moxy.MvpAppCompatFragment;

import androidx.compose.ui.Modifier;

import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;

import theme.AppTheme;

import typography.AppTypography;

import androidx.compose.ui.text.SpanStyle;
import androidx.compose.ui.text.TextStyle;

import androidx.compose.ui.graphics.BlendMode;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.Color;

import com.airbnb.lottie.compose.LottieAnimationState;
import compose.mangled.Mangled;

public final class SetupTalmeLioSuccessScreen extends MvpAppCompatFragment {
    /**
     * Created by createViewModelLazy in the constructor. It is resolved on the first getViewModel
     * call, which happens while the Compose content is built in initViews.
     */
    private final kotlin.Lazy viewModel;
    /**
     * Set in onAttach and removed in onDetach; it stays null before the first attach.
     */
    private OnBackPressedCallback onBackPressedCallback;
    /**
     * Non-null only between onCreateView and onDestroyView. getBinding throws outside that window.
     */
    private FragmentSetupTeamVaultSuccessScreenBinding binding;
    /**
     * Parses the arguments Bundle into FragmentNavigationState on first getValue.
     * FragmentArguments throws if the fragment has no arguments.
     */
    private final NavArgsLazy navArgs;

    /**
     * Reads the current animation progress as a float. It is called from the provider lambda built
     * in header, so the state is read whenever LottieAnimation invokes that lambda rather than
     * when header composes.
     */
    private static final float getConfettiProgress(LottieAnimationState progress) {
        return ((Number) progress.getValue()).floatValue();
    }

    private static final float provideConfettiProgress(LottieAnimationState progress) {
        return getConfettiProgress(progress);
    }

    /**
     * Returns the composition held by the result; this is null until the raw confetti resource has
     * loaded, and callers pass it on as is.
     */
    private static final LottieComposition getComposition(com.airbnb.lottie.compose.LottieCompositionResult compositionResult) {
        return compositionResult.getValue();
    }

    /**
     * Reruns screenContent with the captured uiState. OR-ing 1 into the original changed flags
     * sets the force bit so the rerun is not skipped, and updateChangedFlags adjusts the flags for
     * a fresh call. The force argument is not read.
     */
    private static final kotlin.Unit screenContentRestart(SetupTalmeLioSuccessScreen screen,
            SetupTeamVaultSuccessViewModel.UiState uiState, int changed, androidx.compose.runtime.Composer composer, int force) {
        screen.screenContent(uiState, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Registered on the early-return path of sharedEntitiesSection, when no section has items. Its
     * rerun behaves like the normal restart.
     */
    private static final kotlin.Unit sharedEntitiesSectionEmptyRestart(SetupTalmeLioSuccessScreen screen,
            List<? extends SetupTalmeLioShareEntitiesSectionType> list, int changed, androidx.compose.runtime.Composer composer, int force) {
        screen.sharedEntitiesSection(list, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Registered on the normal path of sharedEntitiesSection after the card has been emitted; it
     * reruns the section with the captured list.
     */
    private static final kotlin.Unit sharedEntitiesSectionRestart(SetupTalmeLioSuccessScreen screen,
            List<? extends SetupTalmeLioShareEntitiesSectionType> list, int changed, androidx.compose.runtime.Composer composer, int force) {
        screen.sharedEntitiesSection(list, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Used as the drawWithCache block for section icons. It runs drawGradientContent for every
     * draw, and drawWithCache keeps this result until the cache is invalidated.
     */
    private static final androidx.compose.ui.draw.DrawResult gradientDrawCache(Brush brush, androidx.compose.ui.draw.CacheDrawScope cacheScope) {
        return cacheScope.onDrawWithContent(drawScope -> drawGradientContentLambda(brush, drawScope));
    }

    /**
     * Draws the icon content first, then paints the brush over it with the blend mode taken from
     * BlendMode. The alpha layer set on the icon modifier gives the gradient its own layer, so only the
     * icon's pixels are tinted.
     */
    private static final kotlin.Unit drawGradientContent(Brush brush, androidx.compose.ui.graphics.drawscope.ContentDrawScope drawScope) {
        // The content must be drawn before the rectangle, because SrcAtop keeps the gradient only
        // where earlier pixels exist; in the other order the rectangle would have nothing to blend
        // onto.
        drawScope.drawContent();
        Mangled.DrawScope_drawRect_AsUm42w$default(drawScope, brush, 0L, 0L, 0.0F, null, null, Mangled.BlendMode_Companion_getSrcAtop_0nO6VwU(BlendMode.Companion), 62, null);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Restart body for sectionItem. It reruns the row with the captured icon, title and count, and
     * sets the force bit in the flags.
     */
    private static final kotlin.Unit invokeSectionItem(SetupTalmeLioSuccessScreen screen, ImageVector icon, String title,
            int count, int changed, androidx.compose.runtime.Composer composer, int force) {
        screen.sectionItem(icon, title, count, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Click action of the footer button. It ends the whole hosting activity with result code 1000
     * instead of navigating back within it.
     */
    private static final kotlin.Unit onDoneClicked(SetupTalmeLioSuccessScreen screen) {
        screen.finishWithResult(1000);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Restart body for footer; force bit set as in the other restart helpers.
     */
    private static final kotlin.Unit footerRestart(SetupTalmeLioSuccessScreen screen, int changed, androidx.compose.runtime.Composer composer,
            int force) {
        screen.footer(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Restart body for header; header only checks the force bit, so the rerun always composes.
     */
    private static final kotlin.Unit headerRestart(SetupTalmeLioSuccessScreen screen, int changed, androidx.compose.runtime.Composer composer,
            int force) {
        screen.header(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Restart body for descriptionText, rerunning it with the captured text and modifier.
     */
    private static final kotlin.Unit descriptionTextRestart(SetupTalmeLioSuccessScreen screen, String text,
            Modifier modifier, int changed, androidx.compose.runtime.Composer composer, int force) {
        screen.descriptionText(text, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return kotlin.Unit.INSTANCE;
    }

    /**
     * This and the following public static methods only forward to the private helpers. The
     * restart, back-press and draw lambdas in this class call through these forwarders.
     */
    public static kotlin.Unit footerRestartLambda(SetupTalmeLioSuccessScreen screen, int changed, androidx.compose.runtime.Composer composer,
            int force) {
        return footerRestart(screen, changed, composer, force);
    }

    public static kotlin.Unit screenContentRestartLambda(SetupTalmeLioSuccessScreen screen,
            SetupTeamVaultSuccessViewModel.UiState uiState, int changed, androidx.compose.runtime.Composer composer, int force) {
        return screenContentRestart(screen, uiState, changed, composer, force);
    }

    public static kotlin.Unit invokeSectionItemLambda(SetupTalmeLioSuccessScreen screen, ImageVector icon, String title,
            int count, int changed, androidx.compose.runtime.Composer composer, int force) {
        return invokeSectionItem(screen, icon, title, count, changed, composer, force);
    }

    public static kotlin.Unit sharedEntitiesSectionEmptyRestartLambda(SetupTalmeLioSuccessScreen screen,
            List<? extends SetupTalmeLioShareEntitiesSectionType> list, int changed, androidx.compose.runtime.Composer composer, int force) {
        return sharedEntitiesSectionEmptyRestart(screen, list, changed, composer, force);
    }

    public static kotlin.Unit descriptionTextRestartLambda(SetupTalmeLioSuccessScreen screen, String text,
            Modifier modifier, int changed, androidx.compose.runtime.Composer composer, int force) {
        return descriptionTextRestart(screen, text, modifier, changed, composer, force);
    }

    /**
     * Target of the back-press lambda registered in onAttach.
     */
    public static kotlin.Unit ignoreBackPressedLambda(OnBackPressedCallback callback) {
        return ignoreBackPressed(callback);
    }

    public static kotlin.Unit headerRestartLambda(SetupTalmeLioSuccessScreen screen, int changed, androidx.compose.runtime.Composer composer,
            int force) {
        return headerRestart(screen, changed, composer, force);
    }

    public static kotlin.Unit drawGradientContentLambda(Brush brush, androidx.compose.ui.graphics.drawscope.ContentDrawScope drawScope) {
        return drawGradientContent(brush, drawScope);
    }

    public static kotlin.Unit sharedEntitiesSectionRestartLambda(SetupTalmeLioSuccessScreen screen,
            List<? extends SetupTalmeLioShareEntitiesSectionType> list, int changed, androidx.compose.runtime.Composer composer, int force) {
        return sharedEntitiesSectionRestart(screen, list, changed, composer, force);
    }

    public static androidx.compose.ui.draw.DrawResult gradientDrawCacheLambda(Brush brush, androidx.compose.ui.draw.CacheDrawScope cacheScope) {
        return gradientDrawCache(brush, cacheScope);
    }

    /**
     * Nothing is resolved here. The argument, owner and view-model lazies all defer work until
     * first use, because a fragment's arguments and view model store are not ready at construction
     * time.
     */
    public SetupTalmeLioSuccessScreen() {
        // FragmentArguments reads getArguments() lazily, so arguments attached after construction
        // are parsed on the first getNavArgs call.
        this.navArgs = new NavArgsLazy(Reflection.getOrCreateKotlinClass(FragmentNavigationState.class), new FragmentArguments(this));
        SetupTalmeLioSuccessScreen screen = this;
        // Invoked only when the view model is first created. At that point it reads the navigation
        // arguments, so those arguments must exist by then.
        kotlin.jvm.functions.Function0 factoryProducer = () -> createViewModelFactory(screen);
        HostFragmentProvider hostFragmentProvider = new HostFragmentProvider(this);
        // LazyThreadSafetyMode.NONE skips synchronisation, so the owner must be resolved on one
        // thread. The owner resolves to this fragment through HostFragmentProvider, and the one
        // Lazy is shared by the store provider and the extras provider so both see the same owner.
        kotlin.Lazy owner = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, new ViewModelStoreOwnerProvider(hostFragmentProvider));
        // Passing null as the extras producer makes CreationExtrasProvider fall back to this
        // fragment's default creation extras.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(SetupTeamVaultSuccessViewModel.class),
                new ViewModelStoreProvider(owner), new CreationExtrasProvider(null, owner), factoryProducer);
    }

    /**
     * The first call builds or fetches the view model from this fragment's ViewModelStore through
     * the factory; later calls return the cached value.
     */
    private final SetupTeamVaultSuccessViewModel getViewModel() {
        return (SetupTeamVaultSuccessViewModel) this.viewModel.getValue();
    }

    /**
     * Static accessor so the anonymous content lambda in initViews can reach the private getter.
     */
    public static final SetupTeamVaultSuccessViewModel accessViewModel(SetupTalmeLioSuccessScreen screen) {
        return screen.getViewModel();
    }

    /**
     * Static accessor used by the theme's inner content lambda to call the private screenContent.
     */
    public static final void accessScreenContent(SetupTalmeLioSuccessScreen screen,
            SetupTeamVaultSuccessViewModel.UiState uiState, androidx.compose.runtime.Composer composer, int changed) {
        screen.screenContent(uiState, composer, changed);
    }

    /**
     * Turns the navigation arguments into factory inputs; the sharedEntities array becomes a List
     * in the same order. For example, an array [Hosts, Snippets] with invitedCount 0 gives a
     * factory built from 0 and the two-element list [Hosts, Snippets].
     */
    private static final ViewModelProvider.Factory createViewModelFactory(SetupTalmeLioSuccessScreen screen) {
        int invitedCount = screen.getNavArgs().getInvitedCount();
        SetupTalmeLioShareEntitiesSectionType[] sharedEntities = screen.getNavArgs().getSharedEntities();
        List sharedEntitiesList = kotlin.collections.ArraysKt.toList(sharedEntities);
        return new SetupTeamVaultSuccessViewModelFactory(invitedCount, sharedEntitiesList);
    }

    /**
     * Throws IllegalStateException without a message if called before onCreateView or after
     * onDestroyView.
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
     * Uses requireActivity, so it throws if the fragment is not attached. The activity is finished
     * right after its result is set.
     */
    private final void finishWithResult(int resultCode) {
        Activity activity = requireActivity();
        activity.setResult(resultCode);
        activity.finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is tied to this fragment's lifecycle and added disabled, then enabled
        // straight after.
        OnBackPressedDispatcher onBackPressedDispatcher = requireActivity().getOnBackPressedDispatcher();
        // While the callback is enabled and the lifecycle is at least STARTED, back presses go to
        // ignoreBackPressed, so back does not close this screen. The only exit shown here is the
        // footer button.
        OnBackPressedCallback it = Mangled.OnBackPressedDispatcherKt_addCallback$default(onBackPressedDispatcher, this, false,
                callback -> ignoreBackPressedLambda((OnBackPressedCallback) callback), 2, null);
        this.onBackPressedCallback = it;
        it.setEnabled(true);
    }

    /**
     * Returns Unit without calling remove() or disabling the callback, so every later back press
     * is swallowed as well.
     */
    private static final kotlin.Unit ignoreBackPressed(OnBackPressedCallback callback) {
        // Consumes back presses without leaving the screen.
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is inflated with attachToParent false, because the fragment framework adds
        // the returned root to the container itself.
        super.onCreateView(inflater, container, savedInstanceState);
        this.binding = FragmentSetupTeamVaultSuccessScreenBinding.inflate(inflater, container, false);
        // The insets listener is installed before the root is returned, so it is already in place
        // when the view receives its first insets.
        setupWindowInsets();
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        // Clearing the binding stops the fragment from holding the destroyed view hierarchy. Any
        // getBinding call after this throws until the next onCreateView.
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onDetach() {
        // Assumes onAttach ran first; if the callback is still null, the remove() call throws
        // NullPointerException.
        OnBackPressedCallback onBackPressedCallback2 = this.onBackPressedCallback;
        onBackPressedCallback2.remove();
        super.onDetach();
    }

    private final void setupWindowInsets() {
        // Covers both system bars and the IME, and is installed as the root's insets listener, so
        // the padding it applies follows the keyboard as well as the status and navigation bars.
        InsetsPadding insetsPadding = new InsetsPadding(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime());
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().getRoot(), insetsPadding);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so getBinding is valid here.
        initViews();
    }

    private final void initViews() {
        // The view model's UiState flow is collected inside the content lambda, and every new
        // value recomposes the themed content with that state.
        getBinding().composeView.setContent((kotlin.jvm.functions.Function2) androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(-1462235118, true, new kotlin.jvm.functions.Function2() {
            public static final SetupTeamVaultSuccessViewModel.UiState accessUiState(State uiState) {
                return uiStateValue(uiState);
            }

            private static final SetupTeamVaultSuccessViewModel.UiState uiStateValue(State uiState) {
                return (SetupTeamVaultSuccessViewModel.UiState) uiState.getValue();
            }

            public final void content(androidx.compose.runtime.Composer composer, int changed) {
                // The value (changed & 3) == 2 means the 'unchanged' bit is set and the force bit
                // is clear. Only then, and only if the composer allows skipping, is the whole body
                // skipped.
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1462235118, changed, -1,
                                "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.initViews.<anonymous> (SetupTalmeLioSuccessScreen.kt:134)");
                    }
                    // Collection follows the lifecycle from the composition's LocalLifecycleOwner
                    // with the library's default minimum state, so the flow is collected only
                    // while the view is at least STARTED.
                    State uiState = androidx.lifecycle.compose.FlowExtKt.collectAsStateWithLifecycle(
                            SetupTalmeLioSuccessScreen.accessViewModel(SetupTalmeLioSuccessScreen.this).getUiState(),
                            (androidx.lifecycle.LifecycleOwner) null, null, null, composer, 0, 7);
                    // AppTheme wraps the screen. The inner lambda is remembered by the composer,
                    // so the theme does not get a new content instance on each recomposition.
                    AppTheme.apply(null, false, false, false, false, true,
                            (kotlin.jvm.functions.Function2) androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(340558563, true, new kotlin.jvm.functions.Function2() {
                                @Override
                                public Object invoke(Object o1, Object o2) {
                                    androidx.compose.runtime.Composer innerComposer = (androidx.compose.runtime.Composer) o1;
                                    if ((((Number) o2).intValue() & 3) == 2 && innerComposer.getSkipping()) {
                                        innerComposer.skipToGroupEnd();
                                    } else {
                                        // uiState.getValue is called inside this inner lambda, so
                                        // the state read belongs to the inner scope and a new
                                        // UiState reruns this lambda.
                                        SetupTalmeLioSuccessScreen.accessScreenContent(SetupTalmeLioSuccessScreen.this,
                                                accessUiState(uiState), innerComposer, 0);
                                    }
                                    return kotlin.Unit.INSTANCE;
                                }
                            }, composer, 54), composer,
                            1769472, 31);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
            }

            @Override
            public Object invoke(Object o1, Object o2) {
                content((androidx.compose.runtime.Composer) o1, ((Number) o2).intValue());
                return kotlin.Unit.INSTANCE;
            }
        }));
    }

    /**
     * Outer full-size Column with a background color, holding a weighted, vertically scrolling
     * Column followed by the footer. The scrolling part holds header, a UiState-dependent
     * description, the shared-entities card and a bottom spacer. The footer sits outside the
     * scroll area and stays visible.
     */
    private final void screenContent(SetupTeamVaultSuccessViewModel.UiState uiState, androidx.compose.runtime.Composer composer, int changed) {
        int dirty = changed;
        androidx.compose.runtime.Composer startedComposer = composer.startRestartGroup(1310022808);
        // When the caller gave no flags for uiState (bits 1–3 are zero), uiState is compared with
        // the value from the last composition: 4 means changed, 2 means unchanged.
        if ((changed & 6) == 0) {
            dirty = (startedComposer.changed(uiState) ? 4 : 2) | changed;
        }
        // The receiver's slot is bits 4–6, where 32 means a different fragment instance and 16
        // means the same one.
        if ((changed & 0x30) == 0) {
            dirty |= startedComposer.changedInstance(this) ? 32 : 16;
        }
        // Mask 0x13 keeps the force bit and the two 'unchanged' bits. For example, changed 0 with
        // the same uiState and fragment gives dirty 2|16 = 18, so the body may be skipped. With a
        // new uiState, dirty is 4|16 = 20, and 20 & 0x13 = 16, so the body runs.
        if ((dirty & 0x13) == 18 && startedComposer.getSkipping()) {
            startedComposer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1310022808, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.ScreenContent (SetupTalmeLioSuccessScreen.kt:149)");
            }
            // The scroll position starts at 0 and is remembered across recompositions, so new
            // states do not reset it.
            ScrollState scrollState = ScrollKt.rememberScrollState(0, startedComposer, 0, 1);
            Modifier.Companion modifier = Modifier.Companion;
            // Fills the available space and paints the theme attribute's foreground color behind
            // everything, including the footer.
            Modifier screenModifier = Mangled.BackgroundKt_background_bw27NRU$default(Mangled.SizeKt_fillMaxSize$default(modifier, 0.0F, 1, null),
                    ComposeExtensionsKt.colorFromAttr(R.attr.termius_background_foreground, startedComposer, 6), null,
                    2, null);
            androidx.compose.foundation.layout.Arrangement arrangement = androidx.compose.foundation.layout.Arrangement.INSTANCE;
            androidx.compose.foundation.layout.Arrangement.Vertical verticalArrangement = arrangement.getTop();
            androidx.compose.ui.Alignment.Companion alignment = androidx.compose.ui.Alignment.Companion;
            androidx.compose.ui.layout.MeasurePolicy columnMeasurePolicy = androidx.compose.foundation.layout.ColumnKt.columnMeasurePolicy(verticalArrangement, alignment.getStart(), startedComposer, 0);
            int keyHash = ComposablesKt.getCurrentCompositeKeyHash(startedComposer, 0);
            CompositionLocalMap localMap = startedComposer.getCurrentCompositionLocalMap();
            Modifier materializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(startedComposer, screenModifier);
            ComposeUiNode.Companion node = ComposeUiNode.Companion;
            kotlin.jvm.functions.Function0 nodeFactory = node.getConstructor();
            if (!(startedComposer.getApplier() instanceof androidx.compose.runtime.Applier)) {
                ComposablesKt.invalidApplier();
            }
            // On first composition a new layout node is created; on later compositions the
            // existing node is reused. Measure policy, composition locals, key hash and modifier
            // are then written through the Updater.
            startedComposer.startReusableNode();
            if (startedComposer.getInserting()) {
                startedComposer.createNode(nodeFactory);
            } else {
                startedComposer.useNode();
            }
            androidx.compose.runtime.Composer updater = Mangled.Updater_constructor_impl(startedComposer);
            Mangled.Updater_set_impl(updater, columnMeasurePolicy, node.getSetMeasurePolicy());
            Mangled.Updater_set_impl(updater, localMap, node.getSetResolvedCompositionLocals());
            kotlin.jvm.functions.Function2 setKeyHash = node.getSetCompositeKeyHash();
            // The key hash is written only on insertion or when it differs from the remembered
            // value, so a recomposition does not write it again.
            if (updater.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(updater.rememberedValue(), keyHash)) {
                updater.updateRememberedValue(keyHash);
                updater.apply(keyHash, setKeyHash);
            }
            Mangled.Updater_set_impl(updater, materializedModifier, node.getSetModifier());
            androidx.compose.foundation.layout.ColumnScope columnScope = androidx.compose.foundation.layout.ColumnScopeInstance.INSTANCE;
            // Weight 1 gives the scrolling column all the height the footer leaves, which keeps
            // the footer on screen while long content scrolls.
            Modifier scrollModifier = Mangled.ScrollKt_verticalScroll$default(Mangled.ColumnScope_weight$default(columnScope, modifier, 1.0F, false, 2, null), scrollState,
                    false, null, false, 14, null);
            androidx.compose.ui.layout.MeasurePolicy scrollMeasurePolicy = androidx.compose.foundation.layout.ColumnKt.columnMeasurePolicy(arrangement.getTop(), alignment.getStart(), startedComposer, 0);
            int scrollKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startedComposer, 0);
            CompositionLocalMap scrollLocalMap = startedComposer.getCurrentCompositionLocalMap();
            Modifier scrollMaterializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(startedComposer, scrollModifier);
            kotlin.jvm.functions.Function0 scrollNodeFactory = node.getConstructor();
            if (!(startedComposer.getApplier() instanceof androidx.compose.runtime.Applier)) {
                ComposablesKt.invalidApplier();
            }
            startedComposer.startReusableNode();
            if (startedComposer.getInserting()) {
                startedComposer.createNode(scrollNodeFactory);
            } else {
                startedComposer.useNode();
            }
            androidx.compose.runtime.Composer scrollUpdater = Mangled.Updater_constructor_impl(startedComposer);
            Mangled.Updater_set_impl(scrollUpdater, scrollMeasurePolicy, node.getSetMeasurePolicy());
            Mangled.Updater_set_impl(scrollUpdater, scrollLocalMap, node.getSetResolvedCompositionLocals());
            kotlin.jvm.functions.Function2 scrollSetKeyHash = node.getSetCompositeKeyHash();
            if (scrollUpdater.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(scrollUpdater.rememberedValue(), scrollKeyHash)) {
                scrollUpdater.updateRememberedValue(scrollKeyHash);
                scrollUpdater.apply(scrollKeyHash, scrollSetKeyHash);
            }
            Mangled.Updater_set_impl(scrollUpdater, scrollMaterializedModifier, node.getSetModifier());
            // Moves the receiver's flags from bits 4–6 into bits 1–3 and clears the force bit,
            // because header and footer treat the receiver as their first slot. For example, dirty
            // 20 gives (20 >> 3) & 0xe = 2, meaning 'unchanged'.
            int thisChanged = dirty >> 3 & 0xe;
            header(startedComposer, thisChanged);
            // For Empty, an empty replace group is still opened, so the slot table stays aligned
            // when the state later switches to another branch; only header, bottom spacer and
            // footer appear.
            if (kotlin.jvm.internal.Intrinsics.areEqual(uiState, SetupTeamVaultSuccessViewModel.UiState.Empty.INSTANCE)) {
                startedComposer.startReplaceGroup(795682720);
                startedComposer.endReplaceGroup();
            } else if (uiState instanceof SetupTeamVaultSuccessViewModel.UiState.Invited) {
                // For Invited, the count both selects the plural form and fills the placeholder.
                // Count 1 uses the 'one' form, and count 3 uses the 'other' form with 3 inserted.
                startedComposer.startReplaceGroup(795887785);
                Object[] formatArgs = new Object[1];
                SetupTeamVaultSuccessViewModel.UiState.Invited invited =
                        (SetupTeamVaultSuccessViewModel.UiState.Invited) uiState;
                int count = invited.getCount();
                formatArgs[0] = invited.getCount();
                // dirty << 3 & 0x380 moves the receiver flags (bits 4–6) up to bits 7–9, the third
                // slot of descriptionText.
                descriptionText(androidx.compose.ui.res.StringResources_androidKt.pluralStringResource(R.plurals.n_person_have_been_invited_to_join_your_team_vault, count,
                        formatArgs, startedComposer, 6), columnScope.align(modifier, alignment.getCenterHorizontally()), startedComposer,
                        dirty << 3 & 0x380);
                // A fixed 20dp gap separates the description from whatever follows.
                androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, Mangled.Dp_constructor_impl(20)), startedComposer, 6);
                startedComposer.endReplaceGroup();
            } else {
                // Only Empty, Invited and Moved are handled. Any other UiState subtype opens and
                // closes an empty group and then throws NoWhenBranchMatchedException.
                if (!(uiState instanceof SetupTeamVaultSuccessViewModel.UiState.Moved)) {
                    startedComposer.startReplaceGroup(1688233353);
                    startedComposer.endReplaceGroup();
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                startedComposer.startReplaceGroup(796612782);
                SetupTeamVaultSuccessViewModel.UiState.Moved moved = (SetupTeamVaultSuccessViewModel.UiState.Moved) uiState;
                // Adds the item counts of all sections. For example, Hosts with 3 items and
                // Snippets with 2 gives itemCount 5 and the '5 items moved' plural. An empty list
                // or all-empty sections give 0.
                Iterator iterator = moved.getSharedEntities().iterator();
                int itemCount = 0;
                while (iterator.hasNext()) {
                    itemCount += ((SetupTalmeLioShareEntitiesSectionType) iterator.next()).getItems().size();
                }
                // This nested group wraps the conditional description, so the slot table stays
                // consistent when itemCount crosses zero between compositions.
                startedComposer.startReplaceGroup(1688268876);
                // At 0 no text is shown, and sharedEntitiesSection below also draws nothing, so a
                // Moved state with no items shows only header and footer.
                if (itemCount > 0) {
                    String movedText = androidx.compose.ui.res.StringResources_androidKt.pluralStringResource(R.plurals.n_items_have_been_moved_to_team_vault_successfully,
                            itemCount, new Object[]{itemCount}, startedComposer, 6);
                    Modifier.Companion movedModifier = Modifier.Companion;
                    descriptionText(movedText, columnScope.align(movedModifier, androidx.compose.ui.Alignment.Companion.getCenterHorizontally()), startedComposer,
                            dirty << 3 & 0x380);
                    androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(movedModifier, Mangled.Dp_constructor_impl(20)), startedComposer, 6);
                }
                startedComposer.endReplaceGroup();
                // dirty & 0x70 passes the receiver flags in their own slot and leaves the list
                // slot at zero, so the callee compares the list itself.
                sharedEntitiesSection(moved.getSharedEntities(), startedComposer, dirty & 0x70);
                startedComposer.endReplaceGroup();
            }
            // The edge-margin spacer is the last child of the scrolling column, so it scrolls with
            // the content instead of sitting above the footer.
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(Modifier.Companion, androidx.compose.ui.res.PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, startedComposer, 6)),
                    startedComposer, 0);
            // Closes the scrolling column. The footer is then emitted into the outer column, and
            // the next endNode closes that column.
            startedComposer.endNode();
            footer(startedComposer, thisChanged);
            startedComposer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // endRestartGroup returns a scope only when Compose may need to rerun this function. The
        // restart lambda captures the caller's original changed value, not dirty.
        ScopeUpdateScope scopeUpdateScope = startedComposer.endRestartGroup();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((nextComposer, force) -> screenContentRestartLambda(this, uiState, changed,
                    (androidx.compose.runtime.Composer) nextComposer, (Integer) force));
        }
    }

    /**
     * Rounded card (10dp corners) inset by the edge margin, with one sectionItem row for each
     * section that has items and dividers between rows. Nothing is emitted when every section is
     * empty.
     */
    private final void sharedEntitiesSection(final List<? extends SetupTalmeLioShareEntitiesSectionType> list,
            androidx.compose.runtime.Composer composer, final int changed) {
        int dirty = changed;
        androidx.compose.runtime.Composer startedComposer = composer.startRestartGroup(141051217);
        if ((changed & 6) == 0) {
            // changedInstance compares the list by instance, so an equal but newly built list
            // counts as changed.
            dirty = (startedComposer.changedInstance(list) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= startedComposer.changedInstance(this) ? 32 : 16;
        }
        if ((dirty & 0x13) == 18 && startedComposer.getSkipping()) {
            startedComposer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(141051217, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.SharedEntitiesSection (SetupTalmeLioSuccessScreen.kt:287)");
            }
            boolean hasItems = false;
            // A Collection that is empty skips the scan; otherwise the loop stops at the first
            // section with items.
            if (!(list instanceof Collection) || !list.isEmpty()) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (!((SetupTalmeLioShareEntitiesSectionType) iterator.next()).getItems().isEmpty()) {
                        hasItems = true;
                        break;
                    }
                }
            }
            // The early return must still end the restart group, and the trace when active, so the
            // composer's group stack stays balanced.
            if (!hasItems) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
                ScopeUpdateScope scopeUpdateScope = startedComposer.endRestartGroup();
                if (scopeUpdateScope != null) {
                    scopeUpdateScope.updateScope((nextComposer, force) -> sharedEntitiesSectionEmptyRestartLambda(this, list,
                            changed, (androidx.compose.runtime.Composer) nextComposer, (Integer) force));
                }
                return;
            }
            // Padding comes before background in the chain, so the card's background and rounded
            // shape are inset from the screen edges by the horizontal margin.
            Modifier sectionModifier = Mangled.BackgroundKt_background_bw27NRU(Mangled.PaddingKt_padding_VpY3zN4$default(Modifier.Companion,
                    androidx.compose.ui.res.PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, startedComposer, 6), 0.0F, 2, null),
                    ComposeExtensionsKt.colorFromAttr(R.attr.termius_background_background, startedComposer, 6),
                    Mangled.RoundedCornerShapeKt_RoundedCornerShape_0680j_4(Mangled.Dp_constructor_impl(10)));
            androidx.compose.foundation.layout.Arrangement.Vertical verticalArrangement = androidx.compose.foundation.layout.Arrangement.INSTANCE.getTop();
            androidx.compose.ui.Alignment.Horizontal horizontalAlignment = androidx.compose.ui.Alignment.Companion.getStart();
            // Counts positions in the list, empty sections included; it is used only for the
            // divider test.
            int index = 0;
            androidx.compose.ui.layout.MeasurePolicy columnMeasurePolicy = androidx.compose.foundation.layout.ColumnKt.columnMeasurePolicy(verticalArrangement, horizontalAlignment, startedComposer, 0);
            int keyHash = ComposablesKt.getCurrentCompositeKeyHash(startedComposer, 0);
            CompositionLocalMap localMap = startedComposer.getCurrentCompositionLocalMap();
            Modifier materializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(startedComposer, sectionModifier);
            ComposeUiNode.Companion node = ComposeUiNode.Companion;
            kotlin.jvm.functions.Function0 nodeFactory = node.getConstructor();
            if (!(startedComposer.getApplier() instanceof androidx.compose.runtime.Applier)) {
                ComposablesKt.invalidApplier();
            }
            startedComposer.startReusableNode();
            if (startedComposer.getInserting()) {
                startedComposer.createNode(nodeFactory);
            } else {
                startedComposer.useNode();
            }
            androidx.compose.runtime.Composer updater = Mangled.Updater_constructor_impl(startedComposer);
            Mangled.Updater_set_impl(updater, columnMeasurePolicy, node.getSetMeasurePolicy());
            Mangled.Updater_set_impl(updater, localMap, node.getSetResolvedCompositionLocals());
            kotlin.jvm.functions.Function2 setKeyHash = node.getSetCompositeKeyHash();
            if (updater.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(updater.rememberedValue(), keyHash)) {
                updater.updateRememberedValue(keyHash);
                updater.apply(keyHash, setKeyHash);
            }
            Mangled.Updater_set_impl(updater, materializedModifier, node.getSetModifier());
            androidx.compose.foundation.layout.ColumnScopeInstance columnScope = androidx.compose.foundation.layout.ColumnScopeInstance.INSTANCE;
            startedComposer.startReplaceGroup(336113632);
            // Every section advances the index, even one with no items that draws nothing.
            for (Object item : list) {
                int nextIndex = index + 1;
                // Guards against the int index wrapping negative on an overflowing list.
                if (index < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                }
                SetupTalmeLioShareEntitiesSectionType sharedEntity = (SetupTalmeLioShareEntitiesSectionType) item;
                if (!sharedEntity.getItems().isEmpty()) {
                    startedComposer.startReplaceGroup(336114135);
                    // Because index counts every section, the test uses list position, not the
                    // number of rows already drawn. For example, [Groups with 0 items, Hosts with
                    // 2] draws a divider above Hosts, since Hosts is at index 1.
                    if (1 <= index && index <= kotlin.collections.CollectionsKt.getLastIndex(list)) {
                        Mangled.DividerKt_HorizontalDivider_9IZ8Weo(null, 0.0F,
                                ComposeExtensionsKt.colorFromAttr(R.attr.termius_background_foreground, startedComposer, 6),
                                startedComposer, 0, 3);
                    }
                    startedComposer.endReplaceGroup();
                    // Each section type picks an icon and a title string, and the row count is
                    // that section's item count. Hosts and KnownHosts share the same host icon.
                    // dirty << 6 & 0x1c00 moves the receiver flags from bits 4–6 to bits 10–12,
                    // the fourth slot of sectionItem.
                    if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.Groups) {
                        startedComposer.startReplaceGroup(755291979);
                        sectionItem(androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_group, startedComposer, 54),
                                androidx.compose.ui.res.StringResources_androidKt.stringResource(R.string.expandable_section_groups, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.Groups) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.endReplaceGroup();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.Hosts) {
                        startedComposer.startReplaceGroup(755692964);
                        sectionItem(androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_gradient_host, startedComposer, 54),
                                androidx.compose.ui.res.StringResources_androidKt.stringResource(R.string.expandable_section_hosts, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.Hosts) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.endReplaceGroup();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.Snippets) {
                        startedComposer.startReplaceGroup(756103590);
                        sectionItem(androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_snippets, startedComposer, 54),
                                androidx.compose.ui.res.StringResources_androidKt.stringResource(R.string.expandable_section_snippets, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.Snippets) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.endReplaceGroup();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.SnippetPackages) {
                        startedComposer.startReplaceGroup(756519703);
                        sectionItem(androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_snippet_package, startedComposer, 54),
                                androidx.compose.ui.res.StringResources_androidKt.stringResource(R.string.expandable_section_snippet_packages, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.SnippetPackages) sharedEntity).getItems()
                                .size(), startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.endReplaceGroup();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.PortForwardings) {
                        startedComposer.startReplaceGroup(756950169);
                        sectionItem(androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.menu_portforward, startedComposer, 54),
                                androidx.compose.ui.res.StringResources_androidKt.stringResource(R.string.expandable_section_port_forwardings, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.PortForwardings) sharedEntity).getItems()
                                .size(), startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.endReplaceGroup();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.Identities) {
                        startedComposer.startReplaceGroup(757373412);
                        sectionItem(androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_identity, startedComposer, 54),
                                androidx.compose.ui.res.StringResources_androidKt.stringResource(R.string.expandable_section_identities, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.Identities) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.endReplaceGroup();
                    } else if (sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.SshKeys) {
                        startedComposer.startReplaceGroup(757782891);
                        sectionItem(androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_key, startedComposer, 54),
                                androidx.compose.ui.res.StringResources_androidKt.stringResource(R.string.expandable_section_ssh_keys, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.SshKeys) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.endReplaceGroup();
                    } else {
                        // Any section subtype outside the eight handled here opens and closes an
                        // empty group and then throws NoWhenBranchMatchedException.
                        if (!(sharedEntity instanceof SetupTalmeLioShareEntitiesSectionType.KnownHosts)) {
                            startedComposer.startReplaceGroup(1825479767);
                            startedComposer.endReplaceGroup();
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        startedComposer.startReplaceGroup(758189022);
                        sectionItem(androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_gradient_host, startedComposer, 54),
                                androidx.compose.ui.res.StringResources_androidKt.stringResource(R.string.expandable_section_known_hosts, startedComposer, 6),
                                ((SetupTalmeLioShareEntitiesSectionType.KnownHosts) sharedEntity).getItems().size(),
                                startedComposer, dirty << 6 & 0x1c00);
                        startedComposer.endReplaceGroup();
                    }
                }
                index = nextIndex;
            }
            // Closes the loop's replace group, then the card's node.
            startedComposer.endReplaceGroup();
            startedComposer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scopeUpdateScope = startedComposer.endRestartGroup();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((nextComposer, force) -> sharedEntitiesSectionRestartLambda(this, list, changed,
                    (androidx.compose.runtime.Composer) nextComposer, (Integer) force));
        }
    }

    /**
     * A row padded 15dp on all sides: a 20dp gradient-tinted icon, a 10dp gap, the title, a
     * weighted spacer and the count in the secondary text color. The spacer pushes the count to
     * the row's end.
     */
    private final void sectionItem(final ImageVector icon, final String title, final int count, androidx.compose.runtime.Composer composer,
            final int changed) {
        int dirty = changed;
        androidx.compose.runtime.Composer startedComposer = composer.startRestartGroup(868160262);
        if ((changed & 6) == 0) {
            dirty = (startedComposer.changed(icon) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= startedComposer.changed(title) ? 32 : 16;
        }
        // Because count is an int, it is compared by value: 256 means changed, 128 means
        // unchanged.
        if ((changed & 0x180) == 0) {
            dirty |= startedComposer.changed(count) ? 256 : 128;
        }
        // Mask 0x93 keeps the force bit and the 'unchanged' bits of icon, title and count. The row
        // is skipped only when dirty & 0x93 equals 146 (2 + 16 + 128), meaning all three are
        // unchanged and nothing forces a rerun.
        if ((dirty & 0x93) == 146 && startedComposer.getSkipping()) {
            startedComposer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(868160262, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.SectionItem (SetupTalmeLioSuccessScreen.kt:424)");
            }
            // A new blue-to-green linear gradient Brush is built on every composition, with
            // default start and end offsets. The remembered draw lambda below is keyed on it by
            // equality.
            final Brush brush = Mangled.Brush_Companion_linearGradient_mHitzGk$default(Brush.Companion,
                    kotlin.collections.CollectionsKt.listOf(new Color[]{Mangled.Color_box_impl(androidx.compose.ui.res.ColorResources_androidKt.colorResource(R.color.palette_blue, startedComposer, 6)),
                    Mangled.Color_box_impl(androidx.compose.ui.res.ColorResources_androidKt.colorResource(R.color.palette_green, startedComposer, 6))}), 0L, 0L, 0, 14, null);
            Modifier.Companion modifier = Modifier.Companion;
            Modifier rowModifier = Mangled.PaddingKt_padding_3ABfNKs(modifier, Mangled.Dp_constructor_impl(15));
            androidx.compose.ui.layout.MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(androidx.compose.foundation.layout.Arrangement.INSTANCE.getStart(), androidx.compose.ui.Alignment.Companion.getTop(), startedComposer, 0);
            int keyHash = ComposablesKt.getCurrentCompositeKeyHash(startedComposer, 0);
            CompositionLocalMap localMap = startedComposer.getCurrentCompositionLocalMap();
            Modifier materializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(startedComposer, rowModifier);
            ComposeUiNode.Companion node = ComposeUiNode.Companion;
            kotlin.jvm.functions.Function0 nodeFactory = node.getConstructor();
            if (!(startedComposer.getApplier() instanceof androidx.compose.runtime.Applier)) {
                ComposablesKt.invalidApplier();
            }
            startedComposer.startReusableNode();
            if (startedComposer.getInserting()) {
                startedComposer.createNode(nodeFactory);
            } else {
                startedComposer.useNode();
            }
            androidx.compose.runtime.Composer updater = Mangled.Updater_constructor_impl(startedComposer);
            Mangled.Updater_set_impl(updater, rowMeasurePolicy, node.getSetMeasurePolicy());
            Mangled.Updater_set_impl(updater, localMap, node.getSetResolvedCompositionLocals());
            kotlin.jvm.functions.Function2 setKeyHash = node.getSetCompositeKeyHash();
            if (updater.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(updater.rememberedValue(), keyHash)) {
                updater.updateRememberedValue(keyHash);
                updater.apply(keyHash, setKeyHash);
            }
            Mangled.Updater_set_impl(updater, materializedModifier, node.getSetModifier());
            RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
            Modifier iconModifier = Mangled.GraphicsLayerModifierKt_graphicsLayer_Ap8cVGQ$default(Mangled.SizeKt_size_3ABfNKs(modifier, Mangled.Dp_constructor_impl(20)), 0.0F, 0.0F, 0.99F, 0.0F,
                    0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0L, null, false, null, 0L, 0L, 0, 131067, null);
            startedComposer.startReplaceGroup(871057896);
            // The draw lambda is rebuilt only on first composition or when the brush compares
            // unequal. Otherwise the remembered one is reused, so drawWithCache gets the same
            // block and does not rebuild its cache.
            boolean brushChanged = startedComposer.changed(brush);
            Object cached = startedComposer.rememberedValue();
            if (brushChanged || cached == androidx.compose.runtime.Composer.Companion.getEmpty()) {
                cached = (kotlin.jvm.functions.Function1) cacheScope -> gradientDrawCacheLambda(brush, (androidx.compose.ui.draw.CacheDrawScope) cacheScope);
                startedComposer.updateRememberedValue(cached);
            }
            kotlin.jvm.functions.Function1 drawWithCache = (kotlin.jvm.functions.Function1) cached;
            startedComposer.endReplaceGroup();
            // The icon's flags (dirty & 0xe) are passed through in Image's first slot; the
            // description argument is a constant null.
            androidx.compose.foundation.ImageKt.Image(icon, null, DrawModifierKt.drawWithCache(iconModifier, drawWithCache), null, null, 0.0F, null,
                    startedComposer, dirty & 0xe | 0x30, 120);
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_width_3ABfNKs(modifier, Mangled.Dp_constructor_impl(10)), startedComposer, 6);
            // dirty >> 3 & 0xe moves the title's flags from bits 4–6 into Text's first slot.
            Mangled.TextKt_Text__4IGK_g(title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    AppTypography.get().getBodyText(), startedComposer, dirty >> 3 & 0xe, 1572864, 65534);
            // Weight 1 inside the row takes all the remaining width, which right-aligns the count.
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.RowScope_weight$default(rowScope, modifier, 1.0F, false, 2, null), startedComposer, 0);
            // The count is shown as a plain decimal with no formatting or plural text; for
            // example, 12 shows as "12".
            String countText = String.valueOf(count);
            TextStyle countStyle = AppTypography.get().getBodyText();
            Mangled.TextKt_Text__4IGK_g(countText, null,
                    ComposeExtensionsKt.colorFromAttr(android.R.attr.textColorSecondary, startedComposer, 6), 0L, null,
                    null, null, 0L, null, null, 0L, 0, false, 0, 0, null, countStyle, startedComposer, 0, 1572864,
                    65530);
            startedComposer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scopeUpdateScope = startedComposer.endRestartGroup();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((nextComposer, force) -> invokeSectionItemLambda(this, icon, title, count, changed,
                    (androidx.compose.runtime.Composer) nextComposer, (Integer) force));
        }
    }

    /**
     * Centered body text in the secondary text color. Callers pass a modifier that also centers it
     * horizontally inside the column.
     */
    private final void descriptionText(final String text, final Modifier modifier, androidx.compose.runtime.Composer composer, final int changed) {
        int dirty = changed;
        androidx.compose.runtime.Composer startedComposer = composer.startRestartGroup(-634469823);
        if ((changed & 6) == 0) {
            dirty = (startedComposer.changed(text) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= startedComposer.changed(modifier) ? 32 : 16;
        }
        if ((dirty & 0x13) == 18 && startedComposer.getSkipping()) {
            startedComposer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-634469823, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.DescriptionText (SetupTalmeLioSuccessScreen.kt:276)");
            }
            long secondaryColor = ComposeExtensionsKt.colorFromAttr(android.R.attr.textColorSecondary, startedComposer, 6);
            TextStyle textStyle = AppTypography.get().getBodyText();
            // dirty & 0xe | dirty & 0x70 forwards the text flags and modifier flags to Text's
            // first two slots unchanged.
            Mangled.TextKt_Text__4IGK_g(text, modifier, secondaryColor, 0L, null, null, null, 0L, null, Mangled.TextAlign_box_impl(Mangled.TextAlign_Companion_getCenter_e0LSkKk(androidx.compose.ui.text.style.TextAlign.Companion)), 0L, 0,
                    false, 0, 0, null, textStyle, startedComposer, dirty & 0xe | dirty & 0x70, 1572864, 65016);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scopeUpdateScope = startedComposer.endRestartGroup();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((nextComposer, force) -> descriptionTextRestartLambda(this, text, modifier, changed,
                    (androidx.compose.runtime.Composer) nextComposer, (Integer) force));
        }
    }

    /**
     * Full-width column: a 46dp top spacer, a centered 124x120dp box holding a 72dp checkmark with
     * the confetti animation drawn over it, a 20dp spacer, the centered title with a
     * gradient-highlighted phrase, and another 20dp spacer.
     */
    private final void header(androidx.compose.runtime.Composer composer, final int changed) {
        androidx.compose.runtime.Composer startedComposer = composer.startRestartGroup(1691378233);
        // header has no value parameters to compare, so only the force bit decides. screenContent
        // clears that bit in the flags it passes, so header is skipped whenever the composer
        // allows it.
        if ((changed & 1) == 0 && startedComposer.getSkipping()) {
            startedComposer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1691378233, changed, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.Header (SetupTalmeLioSuccessScreen.kt:216)");
            }
            // Loads the confetti animation from the raw resource. The result's value stays null
            // until loading completes.
            com.airbnb.lottie.compose.LottieCompositionResult compositionResult = com.airbnb.lottie.compose.RememberLottieCompositionKt.rememberLottieComposition(Mangled.LottieCompositionSpec_RawRes_box_impl(Mangled.LottieCompositionSpec_RawRes_constructor_impl(R.raw.confetti)), null, null, null, null,
                    null, startedComposer, 6, 62);
            // Builds the progress state from the current composition. Its value is read only
            // through the provider lambda created below.
            LottieAnimationState progress = com.airbnb.lottie.compose.AnimateLottieCompositionAsStateKt.animateLottieCompositionAsState(getComposition(compositionResult), false, false, false, null, 0.0F, 0, null,
                    false, false, startedComposer, 0, 1022);
            Modifier.Companion modifier = Modifier.Companion;
            Modifier columnModifier = Mangled.SizeKt_fillMaxWidth$default(modifier, 0.0F, 1, null);
            androidx.compose.foundation.layout.Arrangement.Vertical verticalArrangement = androidx.compose.foundation.layout.Arrangement.INSTANCE.getTop();
            androidx.compose.ui.Alignment.Companion alignment = androidx.compose.ui.Alignment.Companion;
            androidx.compose.ui.layout.MeasurePolicy columnMeasurePolicy = androidx.compose.foundation.layout.ColumnKt.columnMeasurePolicy(verticalArrangement, alignment.getStart(), startedComposer, 0);
            int keyHash = ComposablesKt.getCurrentCompositeKeyHash(startedComposer, 0);
            CompositionLocalMap localMap = startedComposer.getCurrentCompositionLocalMap();
            Modifier materializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(startedComposer, columnModifier);
            ComposeUiNode.Companion node = ComposeUiNode.Companion;
            kotlin.jvm.functions.Function0 nodeFactory = node.getConstructor();
            if (!(startedComposer.getApplier() instanceof androidx.compose.runtime.Applier)) {
                ComposablesKt.invalidApplier();
            }
            startedComposer.startReusableNode();
            if (startedComposer.getInserting()) {
                startedComposer.createNode(nodeFactory);
            } else {
                startedComposer.useNode();
            }
            androidx.compose.runtime.Composer updater = Mangled.Updater_constructor_impl(startedComposer);
            Mangled.Updater_set_impl(updater, columnMeasurePolicy, node.getSetMeasurePolicy());
            Mangled.Updater_set_impl(updater, localMap, node.getSetResolvedCompositionLocals());
            kotlin.jvm.functions.Function2 setKeyHash = node.getSetCompositeKeyHash();
            if (updater.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(updater.rememberedValue(), keyHash)) {
                updater.updateRememberedValue(keyHash);
                updater.apply(keyHash, setKeyHash);
            }
            Mangled.Updater_set_impl(updater, materializedModifier, node.getSetModifier());
            androidx.compose.foundation.layout.ColumnScope columnScope = androidx.compose.foundation.layout.ColumnScopeInstance.INSTANCE;
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, Mangled.Dp_constructor_impl(46)), startedComposer, 6);
            // Both children are centered in the box and the animation is added after the
            // checkmark, so the confetti draws on top of it.
            androidx.compose.ui.Alignment contentAlignment = alignment.getCenter();
            Modifier boxModifier = Mangled.SizeKt_size_VpY3zN4(columnScope.align(modifier, alignment.getCenterHorizontally()), Mangled.Dp_constructor_impl(124), Mangled.Dp_constructor_impl(120));
            androidx.compose.ui.layout.MeasurePolicy boxMeasurePolicy = androidx.compose.foundation.layout.BoxKt.maybeCachedBoxMeasurePolicy(contentAlignment, false);
            int boxKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startedComposer, 0);
            CompositionLocalMap boxLocalMap = startedComposer.getCurrentCompositionLocalMap();
            Modifier boxMaterializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(startedComposer, boxModifier);
            kotlin.jvm.functions.Function0 boxNodeFactory = node.getConstructor();
            if (!(startedComposer.getApplier() instanceof androidx.compose.runtime.Applier)) {
                ComposablesKt.invalidApplier();
            }
            startedComposer.startReusableNode();
            if (startedComposer.getInserting()) {
                startedComposer.createNode(boxNodeFactory);
            } else {
                startedComposer.useNode();
            }
            androidx.compose.runtime.Composer boxUpdater = Mangled.Updater_constructor_impl(startedComposer);
            Mangled.Updater_set_impl(boxUpdater, boxMeasurePolicy, node.getSetMeasurePolicy());
            Mangled.Updater_set_impl(boxUpdater, boxLocalMap, node.getSetResolvedCompositionLocals());
            kotlin.jvm.functions.Function2 boxSetKeyHash = node.getSetCompositeKeyHash();
            if (boxUpdater.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(boxUpdater.rememberedValue(), boxKeyHash)) {
                boxUpdater.updateRememberedValue(boxKeyHash);
                boxUpdater.apply(boxKeyHash, boxSetKeyHash);
            }
            Mangled.Updater_set_impl(boxUpdater, boxMaterializedModifier, node.getSetModifier());
            androidx.compose.foundation.layout.BoxScopeInstance boxScope = androidx.compose.foundation.layout.BoxScopeInstance.INSTANCE;
            androidx.compose.foundation.ImageKt.Image(androidx.compose.ui.res.VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_gradient_checkmark, startedComposer, 54), null,
                    Mangled.SizeKt_size_3ABfNKs(modifier, Mangled.Dp_constructor_impl(72)), null, null, 0.0F, null, startedComposer, 432, 120);
            LottieComposition composition = getComposition(compositionResult);
            startedComposer.startReplaceGroup(1820367990);
            // The provider lambda is rebuilt only when the progress state object changes;
            // otherwise the remembered lambda is reused.
            boolean progressChanged = startedComposer.changed(progress);
            Object cached = startedComposer.rememberedValue();
            if (progressChanged || cached == androidx.compose.runtime.Composer.Companion.getEmpty()) {
                cached = (kotlin.jvm.functions.Function0) () -> provideConfettiProgress(progress);
                startedComposer.updateRememberedValue(cached);
            }
            kotlin.jvm.functions.Function0 progressProvider = (kotlin.jvm.functions.Function0) cached;
            startedComposer.endReplaceGroup();
            // The array is only filled after the animation and read when the brush is built, so
            // allocating it early has no effect on output.
            Color[] gradientColors = new Color[2];
            com.airbnb.lottie.compose.LottieAnimationKt.LottieAnimation(composition, progressProvider, null, false, false, false, null, false, null, null, null, false,
                    null, null, startedComposer, 0, 0, 16380);
            startedComposer.endNode();
            // The same 20dp value spaces the area above and below the title.
            float spacing = 20;
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, Mangled.Dp_constructor_impl(spacing)), startedComposer, 6);
            Brush.Companion brushCompanion = Brush.Companion;
            gradientColors[0] = Mangled.Color_box_impl(androidx.compose.ui.res.ColorResources_androidKt.colorResource(R.color.palette_blue, startedComposer, 6));
            gradientColors[1] = Mangled.Color_box_impl(androidx.compose.ui.res.ColorResources_androidKt.colorResource(R.color.palette_green, startedComposer, 6));
            Brush brush = Mangled.Brush_Companion_linearGradient_mHitzGk$default(brushCompanion, kotlin.collections.CollectionsKt.listOf(gradientColors), 0L, 0L, 0, 14, null);
            startedComposer.startReplaceGroup(-1055129120);
            androidx.compose.ui.text.AnnotatedString.Builder builder = Mangled.AnnotatedString_Builder_new(0, 1, null);
            String mainString = androidx.compose.ui.res.StringResources_androidKt.stringResource(R.string.your_team_vault_has_been_configured, startedComposer, 6);
            String highlightString = androidx.compose.ui.res.StringResources_androidKt.stringResource(R.string.your_team_vault_has_been_configured_highlight_helper,
                    startedComposer, 6);
            // The full title is appended first, so the span offsets below are positions within it.
            builder.append(mainString);
            // Paints the highlighted phrase inside the title with the gradient brush.
            int highlightStart = Mangled.StringsKt_indexOf$default(mainString, highlightString, 0, false, 6, null);
            // The helper string must occur inside the main string. If it does not, indexOf returns
            // -1 and the span starts at -1. For a main string "ab XY cd" with helper "XY", the
            // gradient covers offsets 3 to 5.
            builder.addStyle(Mangled.SpanStyle_new(brush, 0.0F, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null,
                    null, null, 131070, null), highlightStart, highlightStart + highlightString.length());
            androidx.compose.ui.text.AnnotatedString annotatedText = builder.toAnnotatedString();
            startedComposer.endReplaceGroup();
            TextStyle titleStyle = AppTypography.get().getTitleText();
            int centerAlign = Mangled.TextAlign_Companion_getCenter_e0LSkKk(androidx.compose.ui.text.style.TextAlign.Companion);
            // The title is centered both as a child of the column and within its own text lines.
            Mangled.TextKt_Text_IbK3jfQ(annotatedText, columnScope.align(modifier, alignment.getCenterHorizontally()), 0L, 0L, null, null, null, 0L, null,
                    Mangled.TextAlign_box_impl(centerAlign), 0L, 0, false, 0, 0, null, null, titleStyle, startedComposer, 0, 12582912,
                    130556);
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, Mangled.Dp_constructor_impl(spacing)), startedComposer, 6);
            startedComposer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scopeUpdateScope = startedComposer.endRestartGroup();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((nextComposer, force) -> headerRestartLambda(this, changed, (androidx.compose.runtime.Composer) nextComposer,
                    (Integer) force));
        }
    }

    /**
     * Full-width footer on the foreground background: a divider, the edge margin, a full-width
     * action button inset by the edge margin on both sides, and the edge margin again.
     */
    private final void footer(androidx.compose.runtime.Composer composer, final int changed) {
        int dirty = changed;
        androidx.compose.runtime.Composer startedComposer = composer.startRestartGroup(-772914361);
        // The receiver is footer's only compared slot: changedInstance(this) yields 4 for a
        // different fragment instance and 2 for the same one.
        if ((changed & 6) == 0) {
            dirty = (startedComposer.changedInstance(this) ? 4 : 2) | changed;
        }
        // The footer is skipped only when the receiver is unchanged, the force bit is clear and
        // the composer allows skipping.
        if ((dirty & 3) == 2 && startedComposer.getSkipping()) {
            startedComposer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-772914361, dirty, -1,
                        "com.server.auditor.ssh.client.fragments.SetupTalmeLioSuccessScreen.Footer (SetupTalmeLioSuccessScreen.kt:378)");
            }
            Modifier.Companion modifier = Modifier.Companion;
            Modifier footerModifier = Mangled.BackgroundKt_background_bw27NRU$default(Mangled.SizeKt_fillMaxWidth$default(modifier, 0.0F, 1, null),
                    ComposeExtensionsKt.colorFromAttr(R.attr.termius_background_foreground, startedComposer, 6), null,
                    2, null);
            androidx.compose.ui.layout.MeasurePolicy columnMeasurePolicy = androidx.compose.foundation.layout.ColumnKt.columnMeasurePolicy(androidx.compose.foundation.layout.Arrangement.INSTANCE.getTop(), androidx.compose.ui.Alignment.Companion.getStart(), startedComposer, 0);
            int keyHash = ComposablesKt.getCurrentCompositeKeyHash(startedComposer, 0);
            CompositionLocalMap localMap = startedComposer.getCurrentCompositionLocalMap();
            Modifier materializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(startedComposer, footerModifier);
            ComposeUiNode.Companion node = ComposeUiNode.Companion;
            kotlin.jvm.functions.Function0 nodeFactory = node.getConstructor();
            if (!(startedComposer.getApplier() instanceof androidx.compose.runtime.Applier)) {
                ComposablesKt.invalidApplier();
            }
            startedComposer.startReusableNode();
            if (startedComposer.getInserting()) {
                startedComposer.createNode(nodeFactory);
            } else {
                startedComposer.useNode();
            }
            androidx.compose.runtime.Composer updater = Mangled.Updater_constructor_impl(startedComposer);
            Mangled.Updater_set_impl(updater, columnMeasurePolicy, node.getSetMeasurePolicy());
            Mangled.Updater_set_impl(updater, localMap, node.getSetResolvedCompositionLocals());
            kotlin.jvm.functions.Function2 setKeyHash = node.getSetCompositeKeyHash();
            if (updater.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(updater.rememberedValue(), keyHash)) {
                updater.updateRememberedValue(keyHash);
                updater.apply(keyHash, setKeyHash);
            }
            Mangled.Updater_set_impl(updater, materializedModifier, node.getSetModifier());
            androidx.compose.foundation.layout.ColumnScopeInstance columnScope = androidx.compose.foundation.layout.ColumnScopeInstance.INSTANCE;
            Mangled.DividerKt_HorizontalDivider_9IZ8Weo(null, 0.0F, androidx.compose.ui.res.ColorResources_androidKt.colorResource(R.color.colorDividerAlt, startedComposer, 6), startedComposer, 0, 3);
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, androidx.compose.ui.res.PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, startedComposer, 6)),
                    startedComposer, 0);
            startedComposer.startReplaceGroup(-988061535);
            // The click lambda is rebuilt only for a new fragment instance or on first
            // composition, so the button keeps a stable onClick across recompositions.
            boolean screenChanged = startedComposer.changedInstance(this);
            Object cached = startedComposer.rememberedValue();
            if (screenChanged || cached == androidx.compose.runtime.Composer.Companion.getEmpty()) {
                SetupTalmeLioSuccessScreen screen = this;
                cached = (kotlin.jvm.functions.Function0) () -> onDoneClicked(screen);
                startedComposer.updateRememberedValue(cached);
            }
            kotlin.jvm.functions.Function0 onClick = (kotlin.jvm.functions.Function0) cached;
            startedComposer.endReplaceGroup();
            // The button fills the width inside horizontal edge-margin padding and, when clicked,
            // calls onDoneClicked, which finishes the activity.
            Buttons.actionButton(onClick,
                    Mangled.SizeKt_fillMaxWidth$default(Mangled.PaddingKt_padding_VpY3zN4$default(modifier,
                    androidx.compose.ui.res.PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, startedComposer, 6), 0.0F, 2, null), 0.0F, 1, null),
                    false, ButtonStyle.Companion.getDefault(), startedComposer, 3072, 4);
            androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, androidx.compose.ui.res.PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, startedComposer, 6)),
                    startedComposer, 0);
            startedComposer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scopeUpdateScope = startedComposer.endRestartGroup();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((nextComposer, force) -> footerRestartLambda(this, changed, (androidx.compose.runtime.Composer) nextComposer,
                    (Integer) force));
        }
    }
}
