/*
 * Shows the list of premium features and offers either account creation or a premium trial,
 * depending on whether the user is logged in. onCreate inflates the binding, reads an optional
 * feature key from the launching intent, and then calls bindContent. bindContent sets section
 * visibility, the toolbar, the view model observers, the click listeners and the promo column
 * grid, and it needs the binding, so it must run after inflation. The view model is created lazily
 * on the first getViewModel call. Account creation opens the login screen through a result
 * launcher, and the returned result code decides whether this screen closes.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelLazy;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.models.UserType;
import com.server.auditor.ssh.client.viewmodels.ProFeaturesListViewModel;

import app.databinding.PremiumFeaturesListBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

import java.util.List;

import app.navigation.ResponsiveGridController;

import login.LoginFlowOptions;

import app.analytics.KeyActionsContract;

import kotlin.Lazy;
import kotlin.Unit;

public final class TermiusPremiumFeaturesListActivity extends TransparentStatusBarActivity {

    /**
     * ViewModelLazy gets its store, factory and extras from this activity, so the first getValue
     * creates the model in the activity's store or reuses the one already there.
     */
    private final Lazy viewModel;
    /**
     * This is null until onCreate inflates it, so every method that touches the views must run
     * after that point.
     */
    private PremiumFeaturesListBinding binding;
    private final PremiumFeaturesAdapter featuresAdapter = new PremiumFeaturesAdapter();
    /**
     * It lays the features list out in columns of a fixed pixel width. It is attached in
     * setupPromoColumns, attached again on configuration change, and detached in onDestroy.
     */
    private final ResponsiveGridController promoColumnHelper = new ResponsiveGridController();
    private final ActivityResultLauncher loginLauncher;
    private final TermiusStorage settings;

    /**
     * 0 means no particular feature was requested; launchLogin forwards the key only when it is
     * non-zero.
     */
    private int featureKey = 0;

    public TermiusPremiumFeaturesListActivity() {
        kotlin.jvm.functions.Function0 factoryProducer = new ViewModelFactoryProvider(this);
        viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(ProFeaturesListViewModel.class),
                new ViewModelStoreProvider(this), factoryProducer, new CreationExtrasProvider(null, this));
        settings = TermiusStorage.getInstance();

        // Registered in the constructor because the AndroidX result API needs registration before
        // the activity is started. The callback passes the result code to
        // handleRegistrationResult.
        loginLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                activityResult -> TermiusPremiumFeaturesListActivity.this.onRegistrationResult(activityResult)
        );
    }

    private void bindContent() {
        // The login state is read once, in onCreate. The two sections are exclusive: a logged-out
        // user sees account creation, and a logged-in user sees the upgrade section.
        boolean isLoggedIn = settings.isLoggedIn();

        setCreateAccountVisible(!isLoggedIn);
        setUpgradeVisible(isLoggedIn);

        setupToolbar();
        observeViewModel();
        setupClickListeners();
        setupPromoColumns();
    }

    private void openEndOfTrial(KeyActionsContract.EndOfTrialReason reason) {
        EndOfTrialActivity.Companion.start(this, EndOfTrialActivity.Mode.TryPremium.INSTANCE, reason);
    }

    private void launchLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("registrationFlowAction");
        LoginFlowOptions.Builder loginFlowOptions = new LoginFlowOptions.Builder(
                109,
                true,
                true
        );
        // Without a requested feature, the builder keeps its own default instead of receiving 0.
        if (featureKey != 0) {
            loginFlowOptions.setFeatureKey(featureKey);
        }
        intent.putExtras(loginFlowOptions.build().toBundle());
        loginLauncher.launch(intent);
    }

    private void handleRegistrationResult(int resultCode) {
        // Codes 1 and 2 only close the screen, and code 3 first sets the stored login flag to true
        // and then closes. Any other code, including RESULT_CANCELED (0) and RESULT_OK (-1),
        // leaves the screen open.
        switch (resultCode) {
            case 1:
            case 2:
                finish();
                break;
            case 3:
                TermiusStorage.getInstance().setLoginFlag(true);
                finish();
        }
    }

    /**
     * Opens the end-of-trial screen in try-premium mode, reports RESULT_OK to any caller, and
     * finishes, so going back from that screen does not return here.
     */
    private void onTryPremiumClicked() {
        openEndOfTrial(KeyActionsContract.EndOfTrialReason.TRY_PREMIUM_SCREEN);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onRegistrationResult(ActivityResult activityResult) {
        handleRegistrationResult(activityResult.getResultCode());
    }

    private void setCreateAccountVisible(boolean visible) {
        View createAccountSectionLayout = binding.createAccountSectionLayout;
        createAccountSectionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setUpgradeVisible(boolean visible) {
        View upgradeSectionLayout = binding.upgradeSectionLayout;
        upgradeSectionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void observeViewModel() {
        // Only an expired ProTrial changes the title; every other user type keeps the title set in
        // setupToolbar. Each lambda returns Unit because ObserverAdapter wraps a Kotlin Function1.
        getViewModel().getUserTypeLiveData().observe(this, new ObserverAdapter(value -> {
            UserType type = (UserType) value;
            if (type instanceof UserType.ProTrial) {
                if (((UserType.ProTrial) type).getExpired()) {
                    ActionBar supportActionBar = getSupportActionBar();
                    if (supportActionBar != null) {
                        supportActionBar.setTitle(R.string.termius_premium_features_action_bar_title_expired);
                    }
                }
            }
            return Unit.INSTANCE;
        }));
        // Each list the view model emits replaces the adapter's items as a whole.
        getViewModel().getFeatures().observe(this, new ObserverAdapter(value -> {
            List list = (List) value;
            featuresAdapter.setItems(list);
            return Unit.INSTANCE;
        }));
    }

    private ProFeaturesListViewModel getViewModel() {
        return (ProFeaturesListViewModel) viewModel.getValue();
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbarLayout.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDefaultDisplayHomeAsUpEnabled(true);
            // This sets the default title, which the user-type observer may later replace with the
            // expired variant.
            supportActionBar.setTitle(R.string.termius_premium_features_action_bar_title_1);
        }
    }

    private void setupClickListeners() {
        binding.createAccountButton.setOnClickListener(v -> launchLogin());
        binding.tryPremiumButton.setOnClickListener(v -> onTryPremiumClicked());
    }

    private void setupPromoColumns() {
        // The adapter is set before the column helper attaches, so the helper works on a list that
        // already has its adapter.
        binding.featuresList.setAdapter(featuresAdapter);

        promoColumnHelper.attachWithColumnWidth(
                this,
                binding.featuresList,
                getResources().getDimensionPixelSize(R.dimen.termius_premium_features_promo_column_width)
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // Detaches and then attaches again, reading the column width again because the dimension
        // resource can resolve to a different value under the new configuration.
        promoColumnHelper.detach();
        promoColumnHelper.attachWithColumnWidth(
                this,
                binding.featuresList,
                getResources().getDimensionPixelSize(R.dimen.termius_premium_features_promo_column_width)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PremiumFeaturesListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // This falls back to 0 when the launching intent has no feature key, for example when
        // started through start(Context).
        featureKey = getIntent().getIntExtra("request_feature_key", 0);
        bindContent();
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so the helper lets go of the list before the activity is
        // torn down.
        promoColumnHelper.detach();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act exactly like the back button.
        onBackPressed();
        return true;
    }

    public static final Companion Companion = new Companion(null);

    /** For Kotlin callers, which see the nested Companion class rather than the field. */
    public static void start(Context context) {
        Companion.start(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Delegates with key 0, meaning no feature requested.
         */
        public final void start(Context context) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            start(context, 0);
        }

        public final void start(Context context, int featureKey) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, TermiusPremiumFeaturesListActivity.class);
            // setFlags replaces any earlier flags. With CLEAR_TOP, an instance already in the task
            // has the activities above it cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("request_feature_key", featureKey);
            context.startActivity(intent);
        }
    }
}
