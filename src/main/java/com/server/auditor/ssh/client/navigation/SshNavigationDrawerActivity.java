/*
 * Main screen of the client: a drawer activity that shows the hosts, terminals, port forwarding,
 * keychain, history, known hosts, SFTP and snippets pages, one at a time, in a single content
 * frame. The inner FragmentNavigator switches pages and stores the last page under
 * LastOpenedFragment, which onCreate and onResume read back to restore it. Listeners built once in
 * ListenerManager link the pages' presenters and actions to the navigator. Sync results arrive
 * through onServiceCallback, local broadcasts and event-bus subscriptions, and become page
 * refreshes, dialogs or account flows. Launch and new intents are queued on the session manager as
 * LaunchIntentHandler objects, whose dispatchIntentAction handles shortcuts, notifications, key
 * files, USB attach and ssh/telnet links. onCreate must keep its order: layout and toolbar before
 * the drawer views, ListenerManager before the code that reads its fields, and the back-stack
 * listener before the first page is shown.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.OpenableColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmenex.terminal.utils.CustomTypefaceSpan;
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowActivity;
import com.valmenex.termius.libtermius.wrappers.SessionLogAnalyticsInteractor;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue;
import app.terminalsession.TerminalSession;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.interactors.snippets.SnippetVariablesInteractor;
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin;
import arguments.SnippetArgs;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.billing.BillingInteractor;
import com.server.auditor.ssh.client.billing.PurchaseRepository;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.serial.SerialConnectParameters;
import com.server.auditor.ssh.client.fragments.snippets.SnippetEditorScreen;
import com.server.auditor.ssh.client.help.FeedbackFragment;
import com.server.auditor.ssh.client.help.HelpDeskDetailsFragment;
import com.server.auditor.ssh.client.help.HelpDeskMainFragment;
import com.server.auditor.ssh.client.help.HelpDeskNavigationModel;
import com.server.auditor.ssh.client.help.HelpDeskNavigator;
import com.server.auditor.ssh.client.keymanager.KeyFileReader;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.ExpiredSubscriptionScreenType;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.UserType;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter;
import com.server.auditor.ssh.client.receivers.NetworkBroadcastReceiver;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.widget.BadgeDrawerArrowDrawable;
import com.server.auditor.ssh.client.widget.OutdatedVersionDialog;

import app.accounts.AccountAccessStore;
import account.AccountsRepository;
import app.accounts.IntroductoryOfferPreferences;
import app.accounts.LastSyncTimeStore;
import actionbar.ActionBarHelper;
import analytics.Avo;
import app.analytics.AvoAnalytics;
import cache.ResourceCache;
import common.BottomSheetsHost;
import common.DoneListener;
import common.DrawerIndicatorEvent;
import app.navigation.StringResultListener;
import connect.ConnectionActionsListener;
import connectionproperties.QuickConnectionProperties;
import app.dialogs.DialogBuilder;
import events.ConnectionsUpdatedEvent;
import groups.GroupEditorFragment;
import app.history.HistoryActions;
import app.history.HistoryFragment;
import app.history.ConnectionDetailsFragment;
import hosts.HostListPresenter;
import hosts.HostsFragment;
import hosts.HostsGroupListener;
import io.sentry.instrumentation.file.SentryFileOutputStream;
import app.ui.keys.BaseIdentityActions;
import app.ui.keys.IdentityEditorFragment;
import app.ui.keys.KeychainFragment;
import app.ui.keys.KeyOptionsFragment;
import app.ssh.keys.SshKeyChooserLauncher;
import keyflow.SshKeyFlowArgs;
import app.ssh.keys.SshKeyItem;
import knownhosts.KnownHostsActions;
import knownhosts.KnownHostsFragment;
import knownhosts.KnownHostsFragment2;
import listeners.ConnectionListener;
import app.screens.ListLoadingHost;
import network.NetworkStateListener;
import localconnections.LocalActiveConnectionFragment;
import localconnections.LocalTerminalFragment;
import app.logging.ErrorLogger;
import navargs.LoginActivityArgs;
import account.security.AccountWiper;
import app.lannovio.LannoVioDialog;
import app.navdrawer.NavigationHeaderPresenter;
import portforwarding.PortForwardingActions;
import portforwarding.PortForwardingRulesFragment;
import app.connection.ConnectionType;
import storage.KeyValueStorageAdapter;
import app.quickconnect2.QuickConnectFragment;
import remoteconnections.RemoteActiveConnectionFragment;
import remoteconnections.RemoteTerminalFragment;
import app.lock.SaltedFlagUtils;
import services.ActivityTracker;
import app.di.KeyValueRepository;
import app.di.ServiceContainer;
import app.di.ServiceLocator;
import settings.SettingsFragment;
import snippets.SnippetClickListener;
import app.snippet.target.SnippetTargetFragment;
import app.snippet.target.SnippetsFragment;
import sshkeys.KeychainNavigationModel;
import app.keystore.KeyValueStorage;
import styling.ActivityStyler;
import app.trialpromo.KeyValueStore;
import subscription.SubscriptionStore;
import sync.SyncController;
import app.database.sync.SyncEngine;
import terminals.TerminalsActions;
import terminals.TerminalsFragment;
import tracking.AnalyticsSettings;
import trackers.ErrorTracker;
import trackers.EventTracker;
import trackers.ScreenTracker;
import trackers.UserTracker;
import account.subscription.AccountUserType;
import utils.FeatureFlags;
import utils.HotkeyUtils;
import app.hostmenu.SharedStateHolder;
import app.hostmenu.ShortcutsHelper;
import app.hostmenu.ThemeUtils;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * Serves as the sync callback receiver (onServiceCallback) and as the item listener for both
 * navigation views. It also receives the keychain's add menu choices: onAddIdentity, the three
 * generate options and onImportKey.
 */
public class SshNavigationDrawerActivity extends SshBaseFragmentActivity implements SyncCallbackResultReceiver, NavigationView.OnNavigationItemSelectedListener,
        KeyOptionsFragment.KeyOptionsListener {

    /**
     * These three constants tie the USB permission request together. The pending intent broadcasts
     * AUTOSTART_USB_DEVICE_ACTION with the request code stored under this extra. The receiver
     * built in handleUsbAttached acts only when that extra holds the same code.
     */
    private static final String AUTOSTART_USB_PERMISSION_INTENT_EXTRA = "autostart_usb_permission_request";
    private static final int AUTOSTART_USB_PERMISSION_REQUEST_CODE = 4455;
    private static final String AUTOSTART_USB_DEVICE_ACTION = "com.server.auditor.ssh.client.USB_PERMISSION";
    /**
     * Bundle action from the sync service. When it arrives, handleBundleAction wipes the signed-in
     * account.
     */
    private static final String ACTION_LOGOUT = "action_logout";

    /**
     * Pages whose constant name is stored under LastOpenedFragment. getDefaultFragment turns the
     * stored text back into a constant with valueOf, so renaming a constant makes an already
     * stored value fall back to Hosts.
     */
    private enum NavigationScreen {
        Terminals, Hosts, PFRules, Sftp, History, Identities, KnownHosts
    }

    private DrawerLayout drawerLayout;
    private NavigationView bottomNavView;
    private NavigationView navView;
    private NavigationView parentNavView;
    private ActionBarDrawerToggle drawerToggle;
    private ActionBarHelper actionBarHelper;
    private Toolbar toolbar;
    private final SettingsFragment settingsFragment = new SettingsFragment();
    /**
     * True once SessionManager.bindService has succeeded. onResume binds again when this is false
     * or the session storage service is gone. onDestroy unbinds only when it is true.
     */
    private boolean serviceBound = false;
    /**
     * The page most recently put into the content frame by showFragment or seen by the back-stack
     * listener. onBackPressed, notifyCurrentFragmentResumed and the floating button reset all
     * compare against it.
     */
    private Fragment currentFragmentLast;

    /**
     * These initializers run when the activity object is constructed, before onCreate. At that
     * point they already read the storage singleton and the service locator.
     */
    private final KeyValueRepository keyValueRepository = TermiusStorage.getInstance().getKeyValueRepository();
    private final AccountsRepository accountsRepository = new AccountsRepository(TermiusStorage.getInstance(), keyValueRepository);

    SessionLogAnalyticsInteractor sessionLogAnalyticsInteractor = ServiceLocator.INSTANCE.getSessionLogAnalyticsInteractor();
    private final SubscriptionStore subscriptionStore = new SubscriptionStore(ServiceLocator.INSTANCE.getKeyStore());
    private final KeyValueStore keyValueStore = new KeyValueStore(keyValueRepository);
    private final AccountUserType userTypeInteractor = new AccountUserType(
            TermiusStorage.getInstance(),
            ServiceLocator.INSTANCE.getKeyStore(),
            keyValueStore,
            new AccountAccessStore(ServiceLocator.INSTANCE.getKeyStore())
    );
    private final FeatureFlags featureFlags = new FeatureFlags();
    private final BillingInteractor billingInteractor = new BillingInteractor(
            ServiceLocator.INSTANCE.getBillingManager(),
            new PurchaseRepository(
                    ServiceLocator.INSTANCE.getCompactSyncApiClientFactory(),
                    ServiceLocator.INSTANCE.getIoDispatcher()
            ),
            new KeyValueStorageAdapter(keyValueRepository),
            keyValueStore,
            AvoAnalytics.getInstance()
    );

    /**
     * The launchers are registered as field initializers, so registration happens before the
     * activity reaches STARTED, as the activity result API requires. The two-factor flow's result
     * only re-activates the device, through onAccountFlowResult.
     */
    private final ActivityResultLauncher<Intent> twoFactorLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAccountFlowResult
    );
    /**
     * Every result of the master password flow goes to handleFlowResult. For result 1 or 1001 it
     * clears the session-expired notice flag.
     */
    private final ActivityResultLauncher<Intent> masterPasswordLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSshKeyResult
    );
    /** The snippet with its variables filled in runs like one without variables. */
    private final ActivityResultLauncher<Intent> snippetVariablesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only a RESULT_OK result that carries data opens the run page. The filled-in
                // snippet comes back in the extra named snippetItemExtraKey.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    SshNavigationDrawerActivity.this.navigator.openSnippetTarget(
                            (SnippetItem) result.getData().getSerializableExtra("snippetItemExtraKey"));
                }
            }
    );
    /**
     * The welcome flow's result goes to handleLoginResult. Code 12 finishes this activity and any
     * other code pops one back-stack entry.
     */
    private final ActivityResultLauncher<Intent> welcomeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleLoginResult
    );

    /**
     * openLoginFlow also launches this one, so login results after a forced logout end in
     * handleBackupResult too.
     */
    public final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onBackupResult
    );

    private void onBackupResult(ActivityResult result) {
        handleBackupResult(result.getResultCode());
    }

    /**
     * Pops one entry first. Result 1 or 2 then shows the hosts page and opens the account flow,
     * and result 3 only shows the hosts page. Any other code leaves whatever page the pop reveals.
     */
    private void handleBackupResult(int resultCode) {
        getSupportFragmentManager().popBackStack();
        if (resultCode == 1 || resultCode == 2) {
            navigator.selectFragmentAndShow(hostsFragment);
            openAccountScreen();
        } else if (resultCode == 3) {
            navigator.selectFragmentAndShow(hostsFragment);
        }
    }


    /**
     * Builds each cross-page listener once in its constructor. onCreate hands these fields to the
     * sync controller, the presenters, the port forwarding actions, history, terminals and known
     * hosts, so an instance must exist before those calls.
     */
    class ListenerManager {
        private HostListPresenter.HostsChangedListener hostsListener;
        private HostListPresenter.SftpHostsChangedListener sftpListener;
        private KnownHostsActions.Callbacks knownHostsListener;
        private HistoryActions.HistoryListener historyListener;
        private ConnectionListener connectionListener;
        private PortForwardingActions.Listener pfRulesListener;
        private NetworkStateListener syncStatusListener;

        /**
         * The order of these calls does not matter. Each listener only captures the activity and
         * reads the other fields when it is invoked.
         */
        private ListenerManager() {
            initConnectionListener();
            initHostsListener();
            initSftpListener();
            initPfRulesListener();
            initKnownHostsListener();
            initHistoryListener();
            initSyncStatusListener();
        }

        private void initHistoryListener() {
            historyListener = new HistoryItemListener(this);
        }

        private void initKnownHostsListener() {
            // onHostOpened stores a new details page in knownHostDetailsFragment before
            // openKnownHostsFragment reads that field. onConnectionOpened refreshes the list and
            // then opens the connection with a back-stack entry, as a transport connection.
            knownHostsListener = new KnownHostsActions.Callbacks() {
                @Override
                public void onHostsDeleted() {
                    knownHostsFragment.refreshHosts();
                }

                @Override
                public void onHostOpened(KnownHost knownHost) {
                    knownHostDetailsFragment = KnownHostsFragment.newInstance(knownHost);
                    navigator.openKnownHostsFragment();
                }

                @Override
                public void onConnectionOpened(Connection host) {
                    knownHostsFragment.refreshHosts();
                    navigator.openConnection(host, true, true);
                }
            };
        }

        private void initSftpListener() {
            // SFTP host changes reach the SFTP page only when that page has been created.
            sftpListener = identifier -> ListenerManager.this.onSftpItemChanged(identifier);
        }

        private void initHostsListener() {
            // A host change reloads the hosts page for the given config id. Several callers in
            // this class pass null.
            hostsListener = identifier -> ListenerManager.this.onHostSelected(identifier);
        }

        private void initPfRulesListener() {
            // A rule change refreshes both drawer counts, read from the session manager, and then
            // the rules list. An error only shows a short toast.
            pfRulesListener = new PortForwardingActions.Listener() {
                @Override
                public void onRulesChanged() {
                    updateNavBadges();
                    pfRulesFragment.refreshRules();
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(SshNavigationDrawerActivity.this, message, Toast.LENGTH_SHORT).show();
                }

            };
        }

        private void initSyncStatusListener() {
            // Losing the network posts "offline" to the sync result live data. Regaining it starts
            // a profile and bulk sync, but only when signed in and this activity is at least
            // RESUMED. In every case it then marks the network available again, undoing the reset
            // at the start of onCreate.
            syncStatusListener = new NetworkStateListener() {
                @Override
                public void onConnectionLost() {
                    TermiusStorage.getInstance()
                            .getSyncResultLiveData()
                            .postValue("offline");
                }

                @Override
                public void onConnectionAvailable() {
                    if (TermiusStorage.getInstance().isLoggedIn()) {
                        if (SshNavigationDrawerActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            ServiceContainer.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
                        }
                    }
                    TermiusStorage.getInstance().setNetworkAvailable(true);

                }

            };
        }

        private void initConnectionListener() {
            // An active connection opens its details page. A plain connection opens a terminal
            // page with a back-stack entry, as a transport connection.
            connectionListener = new ConnectionListener() {
                @Override
                public void onActiveConnectionSelected(Connection connection) {
                    navigator.openConnectionFragment(connection);
                }

                @Override
                public void onConnectionSelected(Connection connection) {
                    navigator.openConnection(connection, true, true);
                }

                @Override
                public void onUsedHostSelected(final UsedHost connection) {
                    // A new Handler binds to the looper of the calling thread, so when this is
                    // built on the main thread the callback runs there. Whatever result code the
                    // details page reports, the connection is opened with showLoader false, which
                    // in showFragment means no back-stack entry.
                    ResultReceiver receiver = new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                            navigator.openConnection(connection, false, true);
                        }
                    };
                    navigator.openUsedHostFragment(connection, receiver);
                }

            };
        }

        private void onSftpItemChanged(Long sshConfigId) {
            // The SFTP page exists only for a Pro account.
            if (sftpFragment != null) {
                sftpFragment.reloadHosts(sshConfigId);
            }
        }

        /**
         * A host change also refreshes the known hosts list through its own callback, so both
         * lists are reloaded together.
         */
        private void onHostSelected(Long sshConfigId) {
            hostsFragment.reloadHosts(sshConfigId);
            knownHostsListener.onHostsDeleted();
        }

    }

    /**
     * Set by dispatchIntentAction after it stores a page name. The next onResume pops one entry,
     * shows the stored page and clears the flag.
     */
    private boolean returnToFragment = false;
    private final FragmentNavigator navigator = new FragmentNavigator();
    /**
     * The device whose permission handleUsbAttached requested. handleUsbPermission reads it and
     * then clears it, whether or not permission was granted.
     */
    private UsbDevice pendingUsbDevice = null;
    /**
     * Puts one tracker of each kind on the analytics settings singleton. It runs on the worker
     * thread started near the end of onCreate, not on the main thread.
     */
    private void initAnalyticsSettings(){
        AnalyticsSettings settings = AnalyticsSettings.getInstance();
        settings.setEventTracker(EventTracker.create());
        settings.setScreenTracker(ScreenTracker.create());
        settings.setErrorTracker(ErrorTracker.create());
        settings.setUserTracker(UserTracker.create());
    }

    /**
     * Asks the sync status store to refresh. Called once from onCreate.
     */
    private void refreshBillingState() {
        ServiceLocator.INSTANCE.getSyncStatusStore().refresh();

    }

    /**
     * The main pages are created once with the activity and reused each time they are selected, so
     * the listeners and presenters set on them in onCreate survive page switches. sftpFragment and
     * snippetsFragment start as null and are created on demand by ensureSftpFragment and
     * ensureSnippetsFragment.
     */
    private final NavPanelFragment defaultFragment = new NavPanelFragment();
    private final HostsFragment hostsFragment = new HostsFragment();
    private SftpFragment sftpFragment;
    /**
     * Rebuilt by the known hosts onHostOpened callback for each opened host, then shown by
     * openKnownHostsFragment.
     */
    private KnownHostsFragment knownHostDetailsFragment;
    private final TerminalsFragment terminalsFragment = new TerminalsFragment();
    private final PortForwardingRulesFragment pfRulesFragment = new PortForwardingRulesFragment();
    private final FeedbackFragment feedbackFragment = new FeedbackFragment();
    private final KeychainFragment keychainFragment = new KeychainFragment();
    private SnippetsFragment snippetsFragment;
    private final SnippetTargetFragment snippetTargetFragment = new SnippetTargetFragment();
    /** The snippet the run-snippet page runs. */
    private SnippetItem snippetToRun;
    /**
     * Runs the snippet on the chosen hosts (new sessions with it as their startup snippet) or in
     * the chosen open sessions.
     */
    private final SnippetTargetFragment.SelectionListener snippetRunListener =
            new SnippetTargetFragment.SelectionListener() {
                // Writes the snippet's script followed by a newline into each listed terminal
                // session. Ids with no session are skipped. snippetToRun has to be set first,
                // which openSnippetTarget does before it shows the page.
                @Override
                public void a(ArrayList<Integer> listOfSelectedHostId) {
                    for (Integer sessionId : listOfSelectedHostId) {
                        TerminalSession session = SessionManager.getInstance().getTerminalSession(sessionId);
                        if (session != null) {
                            session.write(snippetToRun.getScript() + "\n");
                        }
                    }
                    closeSnippetTargetIfOpen();
                }

                @Override
                public void b(boolean z, ArrayList<Integer> associateHostIds) {
                    for (Integer hostId : associateHostIds) {
                        Host host = ServiceContainer.getInstance().getSyncRepository().getHostById(hostId);
                        if (host != null) {
                            host.getSafeSshProperties().setStartupSnippet(snippetToRun);
                            NewConnectionFlowQueue.INSTANCE.startTerminalSession(host, z, null);
                        }
                    }
                    closeSnippetTargetIfOpen();
                }
            };
    private final HistoryFragment historyFragment = new HistoryFragment();
    private final KnownHostsFragment2 knownHostsFragment = new KnownHostsFragment2();
    /**
     * Maps drawer menu ids to pages. populateFragmentMap refills it, the two ensure methods add
     * SFTP and snippets, and updateSftpSnippetsVisibility removes them. SparseArray keeps keys in
     * ascending order, which is what the keyboard screen switch's positions index into.
     */
    private final SparseArray<ListLoadingHost> fragmentsByMenuId = new SparseArray<>();
    private ListenerManager listenerManager;
    private SyncEngine syncEngine;
    private IdentityDBAdapter identityDbAdapter;
    private NavigationScreen currentScreen;
    private PFRulesDBAdapter pfRulesDbAdapter;
    private SnippetDBAdapter snippetDbAdapter;
    /**
     * Limits the session-expired notice to once per activity instance. It is cleared in onCreate
     * and by handleFlowResult after the master password flow.
     */
    private boolean oauthWarningShown;
    /** The API key token whose refusal has opened the master password flow. */
    private String refusedApiToken;
    private SyncServiceHelper syncServiceHelper;
    private Fragment currentFragment;
    private HostListPresenter sftpHostsPresenter;
    private SyncController syncController;
    private LannoVioDialog lannoVioDialog;
    /**
     * Set when the quick connect pop failed because state was already saved. onStart performs the
     * pop later.
     */
    private boolean showBackStackOnStart;
    private NavigationHeaderPresenter navPanelPresenter;
    private MainScreenNotificationPresenter notificationPresenter;
    private Toast hotkeysToast;
    /**
     * Registered at the end of onCreate rather than as a field. Both the imported key flow and the
     * edit flow started from a file land in handleQuickConnectResult.
     */
    private ActivityResultLauncher<Intent> accountResultLauncher;

    /**
     * Both actions first pop the run-snippet page if it is showing, so the new page replaces it
     * instead of stacking above it.
     */
    private final ConnectionActionsListener terminalsListener = new ConnectionActionsListener() {
        @Override
        public void onQuickConnect(View view) {
            closeSnippetTargetIfOpen();
            navigator.openQuickConnect(view);
        }

        @Override
        public void onSerialConnect() {
            closeSnippetTargetIfOpen();
            navigator.openSerialConnect();
        }
    };

    private final QuickConnectFragment.QuickConnectListener quickConnectListener =
            new QuickConnectFragment.QuickConnectListener() {
                @Override
                public void onConnect(Connection connection) {
                    // Pops only while the quick connect page is still in the content frame. A
                    // connection that completes after the user has moved on then leaves the
                    // current page alone.
                    if (getSupportFragmentManager().findFragmentById(R.id.content_frame)
                            instanceof QuickConnectFragment) {
                        try {
                            getSupportFragmentManager().popBackStack();
                        } catch (IllegalStateException e) {
                            // The pop is retried in onStart once the state allows it
                            showBackStackOnStart = true;
                        }
                    }
                }

                @Override
                public void onSessionStarted(int type, Connection connection) {

                }
            };

    /**
     * Both counts come from the session manager: open terminal sessions and open port forwarding
     * sessions. A count of zero clears the label.
     */
    private void updateNavBadges() {
        setNavItemBadge(R.id.terminals_nav_item, SessionManager.getInstance().getTerminalSessionIds().size());
        setNavItemCount(R.id.pf_rules_nav_item, SessionManager.getInstance().getPFSessionsIds().size());
    }

    /**
     * Clears the search state of each list page when the drawer opens. The snippets page is reset
     * only if it exists.
     */
    private void refreshAllData() {
        hostsFragment.resetSearch();
        pfRulesFragment.clearSearchFlag();
        keychainFragment.resetSearchState();
        // The snippets screen exists only where snippets are offered (see restoreNavFragments)
        if (snippetsFragment != null) {
            snippetsFragment.clearSearchMode();
        }
        knownHostsFragment.clearSearchActive();
    }

    /**
     * Needs toolbar from setUpToolbar and notificationPresenter from initNotificationPresenter,
     * because the drawer toggle and its badge are built from them here.
     */
    private void initNavigationViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        bottomNavView = findViewById(R.id.nav_view_bottom);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.content_frame), new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

                // While the keyboard is visible the content frame's bottom margin follows the
                // keyboard height, otherwise the navigation bar height. Either way the bottom of
                // the content is not hidden.
                if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                    layoutParams.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                } else {
                    layoutParams.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                }

                // On Android 10 and below, the bottom app bar is padded by the same margin and the
                // floating button is lifted by half of it. Example: a 48 px navigation bar gives
                // 48 px of padding and a 24 px button margin.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    View bottomAppBar = findViewById(R.id.bottom_app_bar);
                    View materialFab = findViewById(R.id.material_fab);

                    if (bottomAppBar != null && materialFab != null) {
                        ViewGroup.MarginLayoutParams fabLayoutParams = (ViewGroup.MarginLayoutParams)
                                materialFab.getLayoutParams();

                        bottomAppBar.setPadding(0, 0, 0, layoutParams.bottomMargin);

                        if (fabLayoutParams != null) {
                            fabLayoutParams.bottomMargin = layoutParams.bottomMargin / 2;
                        }

                    }
                }

                // A consumed result is not passed on to the frame's children, so they receive no
                // insets to apply a second time.
                return WindowInsetsCompat.CONSUMED;
            }
        });

        bottomNavView.setNavigationItemSelectedListener(this);

        navView = findViewById(R.id.nav_view);
        parentNavView = findViewById(R.id.parent_nav_view);

        navView.setNavigationItemSelectedListener(this);

        ViewCompat.setOnApplyWindowInsetsListener(parentNavView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // The drawer's last child, its bottom block, is lifted above the navigation bar.
                // Below Android 11, the menu view is also moved down by the status bar height.
                ViewGroup drawerMenuView = (ViewGroup) v;
                View bottomLayout = drawerMenuView.getChildAt(drawerMenuView.getChildCount() - 1);
                ViewGroup.MarginLayoutParams bottomMenuViewParams =
                        (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();

                bottomMenuViewParams.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    Insets statusBarInset = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    ViewGroup.MarginLayoutParams navUserLayoutParams =
                            (ViewGroup.MarginLayoutParams) navView.getLayoutParams();

                    navUserLayoutParams.topMargin = statusBarInset.top;
                }

                return WindowInsetsCompat.CONSUMED;
            }
        });

        LiveData<Boolean> loginLiveData = TermiusStorage.getInstance().getLoginLiveData();
        LiveData<Boolean> lockLiveData = TermiusStorage.getInstance().getAccountStateLiveData();
        Timber.d("register to observe isLogined initializeNavViews");
        // Login changes and account-state changes both end in updateBottomPadding, each time with
        // the current login state.
        loginLiveData.observe(this, this::updateBottomNavVisibility);
        lockLiveData.observe(this, this::refreshBottomNavPadding);

        Menu navMenu = navView.getMenu();
        Menu bottomNavMenu = bottomNavView.getMenu();

        // Only the menus' top-level items get the font. getItem does not descend into submenus.
        for (int i = 0; i < navMenu.size(); i++) {
            MenuItem navItem = navMenu.getItem(i);
            applyMenuFont(navItem);
        }

        for (int i = 0; i < bottomNavMenu.size(); i++) {
            MenuItem navItem = bottomNavMenu.getItem(i);
            applyMenuFont(navItem);
        }

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Selecting a drawer item only sets currentFragment. The page is swapped here, once the
        // drawer has closed, and only when currentFragment differs from the page already in the
        // content frame.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (currentFragment != null && !currentFragment.equals(frag)) {
                    navigator.selectFragmentAndShow(currentFragment);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // On each opening, refreshes the badges, hides the keyboard, resets the searches
                // and refreshes the header for a user without an account.
                super.onDrawerOpened(drawerView);
                updateNavBadges();
                hideKeyboard();
                refreshAllData();
                navPanelPresenter.refreshNoAccountHeader();
            }

            @Override
            public void onDrawerStateChanged(final int newState) {
                super.onDrawerStateChanged(newState);
            }

        };

        BadgeDrawerArrowDrawable drawerArrow = new BadgeDrawerArrowDrawable(this);
        drawerToggle.setDrawerArrowDrawable(drawerArrow);
        // The notification presenter's live data supplies the badge text shown on the toggle icon.
        notificationPresenter.onToggleCreated().observe(this, drawerArrow::setBadgeText);
        drawerLayout.setDrawerListener(drawerToggle);

        // Runs after the toggle is set up. The presenter needs the header view of parentNavView
        // and the navView menu, both looked up above.
        initNavPanelPresenter();
        updateThemesNavItem(R.id.themes_nav_item);
    }

    private void initNavPanelPresenter() {
        navPanelPresenter = new NavigationHeaderPresenter(
                this,
                parentNavView.getHeaderView(0),
                navView,
                this::onQuickActionClicked,
                this::onBackupSyncClicked,
                this::onNavPanelItemClick
        );
        userTypeInteractor.userTypeLiveData().observe(this, this::onUserTypeChanged);
    }

    /**
     * On Android 10 and above the theme item is hidden. Below that, the item's action view shows
     * the current night mode name, and onNavigationItemSelected cycles the theme.
     */
    private void updateThemesNavItem(int menuId) {
        MenuItem themesNavItem = navView.getMenu().findItem(menuId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {// hide theme item for Android 10 (Q) and above
            themesNavItem.setVisible(false);
        } else {
            TextView themesNavItemView = (TextView) navView.getMenu().findItem(menuId)
                    .getActionView();

            themesNavItemView.setText(ThemeUtils.getNightModeName(TermiusStorage.getInstance().getAppTheme()));
        }
    }

    // Instance state is intentionally not saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Does not switch pages itself. It sets currentFragment to the panel page, and the
     * drawer-close callback then shows it if it is not already in the frame.
     */
    public void showHostsAndCloseDrawer() {
        currentFragment = defaultFragment;
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void startTerminalConnection(Connection connection) {
        TerminalConnectionManager.enqueueStartTerminalSession(connection);
    }

    /**
     * Always passes isLocalConnection as false. Both variants open the page with a back-stack
     * entry, because showLoader is true.
     */
    public void openHostConnection(final Host host, final boolean isTransportConnection) {
        openHostConnectionWithFlags(host, isTransportConnection, false);
    }

    public void openHostConnectionWithFlags(final Host host, final boolean isTransportConnection, final boolean isLocalConnection) {
        navigator.openConnectionWithFlags(host, true, isTransportConnection, isLocalConnection);
    }
    /**
     * Wires up the keychain page. Key updates post an identity update event, a removeIdentity
     * request opens that identity in the editor, and tapping a key calls openKeyEditor.
     */
    private void initKeychainPresenter() {

        KeychainNavigationModel keychainNavigationModel = new KeychainNavigationModel(
                new DialogBuilder(this)
        );

        keychainNavigationModel.setOnKeysUpdatedListener(SshNavigationDrawerActivity::publishKeychainRefresh);

        BaseIdentityActions identityActions;

        identityActions = new BaseIdentityActions(
                ServiceContainer.getInstance().getIdentityApiAdapter(),
                ServiceContainer.getInstance().getCredentialsProvider(),
                identityDbAdapter
        ) {
            @Override
            public void removeIdentity(Identity identity) {
                openIdentityEditor(identity);
            }
        };

        keychainFragment.setIdentityActions(identityActions);
        keychainFragment.setOnKeyClickListener(this::openKeyEditor);
        keychainFragment.setNavigationModel(keychainNavigationModel);

    }

    /**
     * Static so it can serve as a method reference with no activity state. Subscribers to the
     * shared state holder reload their identities when it posts.
     */
    private static void publishKeychainRefresh() {
        SharedStateHolder.getInstance().post(
                new KeychainFragment.IdentityUpdateEvent()
        );
    }

    /**
     * Delivered only between onStart and onStop, while this activity is registered with the shared
     * state holder.
     */
    @Subscribe
    public void handleUnauthorizedApiResponse(UnauthorizedApiResponseEvent event) {
        checkUnauthorizedApi();
    }

    private void checkUnauthorizedApi() {
        // The master password prompt is suppressed while the lock screen is up or when signed out.
        // Without an API key the username is empty. One refused key opens one flow, however many
        // requests it was refused on.
        if (!TermiusApplication.isLockScreenActive() && TermiusStorage.getInstance().isLoggedIn()) {
            ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
            String token = apiKey != null ? apiKey.getToken() : "";
            // Example: several 401 responses made with the same token open the master password
            // flow once. After a new key is stored, its first refusal opens the flow again.
            if (token.equals(refusedApiToken)) {
                return;
            }
            refusedApiToken = token;
            String userName = apiKey != null ? apiKey.getUsername() : "";
            openMasterPasswordFlow(userName);
        }
    }

    public void openIdentityEditor(Identity identity) {
        navigator.openIdentityFragment(identity);
    }

    /**
     * Looks the key up by its local database id, and a missing row does nothing. The flow receives
     * the first stored certificate's material, or an empty string when there is none, and the id
     * narrowed to int.
     */
    public void openKeyEditor(SshKeyItem key) {
        SshKeyDBModel model = ServiceContainer.getInstance().getSshKeyDBAdapter().getItemByLocalId(key.getIdInDatabase());
        if (model != null) {
            // A key held in the device keystore (biometric) opens in its own editor, with its stored certificate.
            var certificates = ServiceContainer.getInstance().getSshCertificateDBAdapter().getCertificatesBySshKeyId(model.getIdInDatabase());
            startKeyFlow(model.getBiometricAlias() != null ? "biometricKeyFlow" : "sshKeyFlow",
                    new EditKeyData(model, "edit_key_action", certificates.isEmpty() ? "" : certificates.get(0).getMaterial(), (int) model.getIdInDatabase()));
        }
    }

    /** The key screens run in the flow activity; request 1105 shows the keychain when one ends. */
    private void startKeyFlow(String action, EditKeyData keyData) {
        // Each launch gets a new random response id. A null keyData starts the flow with only an
        // action, as the generate options do. The result comes back through onActivityResult.
        Intent intent = new Intent(this, FragmentNavigationContainerActivity.class);
        intent.setAction(action);
        if (keyData != null) {
            intent.putExtras(new SshKeyFlowArgs.Builder(keyData, UUID.randomUUID().toString()).build().toBundle());
        }
        startActivityForResult(intent, 1105);
    }

    @Override
    public void onAddIdentity() {
        openIdentityEditor(null);
    }

    /**
     * Like the other generate options, this starts the key flow without key data. The result
     * returns as request 1105.
     */
    @Override
    public void onGenerateSshKey() {
        startKeyFlow("generateSshKey", null);
    }

    @Override
    public void onGenerateBiometricKey() {
        startKeyFlow("generateBiometricKey", null);
    }

    @Override
    public void onGenerateFido2() {
        startKeyFlow("generateWebAuthnKey", null);
    }

    /** The chosen file comes back as request 12 and opens in the key editor. */
    @Override
    public void onImportKey() {
        new SshKeyChooserLauncher(this, null).launchKeyChooser(false);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handles requests started with the older startActivityForResult: 112, 1105 and 12.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112) {
            // For request 112, result 200 or 201 pops one entry, shows the hosts page and clears
            // the bottom menu's checked state. Other results change nothing.
            if (resultCode == 200 || resultCode == 201) {
                getSupportFragmentManager().popBackStack();
                navigator.selectFragmentAndShow(hostsFragment);
                uncheckAllMenuItems(bottomNavView.getMenu());
            }
        } else if (requestCode == 1105){
            // While the identity editor is shown, its embedded keychain picker receives the result
            // instead, and the main keychain page is left unchanged.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            Fragment picker = shown instanceof IdentityEditorFragment
                    ? shown.getChildFragmentManager().findFragmentById(R.id.identity_key_picker) : null;
            if (picker instanceof KeychainFragment) {
                // A key made from the identity editor's key picker is picked there.
                ((KeychainFragment) picker).onActivityResultReceived(new ActivityResult(resultCode, data));
                return;
            }
            // On RESULT_OK the keychain page is shown first. The result is then forwarded whatever
            // its code.
            if (resultCode == RESULT_OK){
                if (navigator != null) navigator.selectFragmentAndShow(keychainFragment);
            }
            keychainFragment.onActivityResultReceived(new ActivityResult(resultCode, data));
        } else if (requestCode == 12 && resultCode == RESULT_OK && data != null) {
            EditKeyData keyData = data.getParcelableExtra("sshKeyData");
            if (keyData != null) startKeyFlow("sshKeyFlow", keyData);
        }
    }

    /**
     * Each attached page that is a ListLoadingHost updates the action bar. Before onCreate has
     * created actionBarHelper, this update is skipped.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        notifyFragmentAttached(fragment);
    }

    @Override
    public void onBackPressed() {
        // Checks run in this order: the open drawer, the visible hosts page, then the current page
        // among snippets, SFTP, port forwarding, keychain and known hosts. For the hosts page, a
        // true result from its handler hands back to the default handling. For the others, a true
        // result switches to the hosts page.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (hostsFragment != null && hostsFragment.isVisible()) {
            if (hostsFragment.handleBackPressed()) {
                super.onBackPressed();
            }
        } else if (snippetsFragment != null && currentFragmentLast == snippetsFragment) {
            if (snippetsFragment.onBackPressedHandled()) {
                navigator.selectFragmentAndShow(hostsFragment);
            }
        } else if (sftpFragment != null && currentFragmentLast == sftpFragment) {
            if (sftpFragment.handleBackPressed()) {
                navigator.selectFragmentAndShow(hostsFragment);
            }
        } else if (pfRulesFragment != null && currentFragmentLast == pfRulesFragment) {
            if (pfRulesFragment.onBackPressed()) {
                navigator.selectFragmentAndShow(hostsFragment);
            }
        } else if (keychainFragment != null && currentFragmentLast == keychainFragment) {
            if(keychainFragment.onBackPressedHandled()) {
                navigator.selectFragmentAndShow(hostsFragment);
            }
        } else if (knownHostsFragment != null && currentFragmentLast == knownHostsFragment) {
            if (knownHostsFragment.handleBackPress()) {
                navigator.selectFragmentAndShow(hostsFragment);
            }
        } else {
            // Every other page: the hosts page as the last page uses the default handling, an
            // empty back stack returns to hosts, and otherwise the default pops the stack.
            int entryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (currentFragmentLast instanceof HostsFragment) {
                super.onBackPressed();
            } else if (entryCount == 0) {
                navigator.selectFragmentAndShow(hostsFragment);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Runs after each back-stack change. It locks the drawer closed while any entry is stacked and
     * animates the toggle icon. It hides the keyboard except on host create and edit pages, and
     * syncs both current-page fields with the content frame.
     */
    private class BackStackListener implements FragmentManager.OnBackStackChangedListener {

        @Override
        public void onBackStackChanged() {
            updateDrawerLock();
            animateBackStackChange();

            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            if (currentFragment != null) {
                String fName = currentFragment.getClass().toString();

                // Matches on text inside the class name, so renaming those host editor classes
                // would make the keyboard hide on them too.
                if (!(fName.contains("CreateHostFragment") || fName.contains("EditHostFragment"))) {
                    hideKeyboard();
                }
            }

            currentFragmentLast = currentFragment;
            SshNavigationDrawerActivity.this.currentFragment = currentFragmentLast;

            // Updates the action bar for the page that is now on top, the same way
            // onAttachFragment does.
            notifyFragmentAttached(currentFragment);
        }

        private void updateDrawerLock() {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                        GravityCompat.START);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                        GravityCompat.START);
            }
        }

        private void animateBackStackChange() {
            ValueAnimator valueAnimator;
            // Animates the toggle from 1 to 0 (arrow to hamburger) when the stack empties,
            // otherwise from 0 to 1, over 500 ms. Only the icon changes; the drawer itself stays
            // closed.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                valueAnimator = ValueAnimator.ofFloat(1f, 0f);
            } else {
                valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            }
            valueAnimator.addUpdateListener(this::onDrawerSlideAnimation);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(500);
            valueAnimator.start();
        }

        private void onDrawerSlideAnimation(ValueAnimator anim) {
            float slideOffset = (Float) anim.getAnimatedValue();
            drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The network stays marked unavailable until the connectivity listener reports it
        // available again.
        TermiusStorage.getInstance().setNetworkAvailable(false);

        super.onCreate(savedInstanceState);

        // The welcome flow is launched before the layout is set. Its launcher was already
        // registered when the activity was constructed.
        showWelcomeIfNeeded();
        setContentView(R.layout.drawer_main);

        initNotificationPresenter();
        restoreSyncInProgressState();
        setUpToolbar();
        ActivityStyler.apply(this);

        // Runs the transactions still pending from super.onCreate, so those fragments are attached
        // before the navigator starts replacing pages.
        getSupportFragmentManager().executePendingTransactions();

        listenerManager = new ListenerManager();

        oauthWarningShown = false;

        initNavigationViews();
        lannoVioDialog = new LannoVioDialog();

        ServiceContainer serviceContainer = ServiceContainer.getInstance();
        pfRulesDbAdapter = serviceContainer.getPfRulesDbAdapter();
        snippetDbAdapter = serviceContainer.getSnippetDbAdapter();
        identityDbAdapter = serviceContainer.getIdentityDbAdapter();
        syncServiceHelper = serviceContainer.getSyncServiceHelper();
        syncServiceHelper.addListener(this);
        syncEngine = serviceContainer.getSyncEngine(syncServiceHelper);
        // The sync controller gets the hosts listener, which is why ListenerManager is created
        // above.
        syncController = new SyncController(this, listenerManager.hostsListener, syncServiceHelper);

        initSyncListeners();
        initPresenters();
        initServerListeners();

        initKeychainPresenter();
        initHistoryListenerBinding();
        initKnownHostsListener();

        // Only a fresh start queues the launch intent. After a recreation with saved state it is
        // not queued again.
        if (savedInstanceState == null) {
            SessionManager.getInstance().enqueueIntentHandler(
                    new LaunchIntentHandler(getIntent())
            );
        }

        // Both receivers are released in onDestroy, the local one through unregisterLocalReceiver.
        registerRefreshReceiver();
        registerConnectivityReceiver();
        observeLiveData();

        // Must run before restoreLastFragment, so the first page's back-stack changes already
        // update the drawer lock and the current-page fields.
        navigator.registerBackStackListener();

        // Shows the page stored under LastOpenedFragment. Selecting hosts or rules also calls
        // their listeners, which exist by now.
        restoreLastFragment();

        refreshBillingState();

        actionBarHelper = new ActionBarHelper(getSupportActionBar());
        // Resets the resource cache and sets up analytics trackers off the main thread.
        new Thread(this::initSessionsAndFeatures).start();

        if (TermiusStorage.isThemeChanged()) {
            TermiusStorage.setThemeChanged(false);
        }

        drawerLayout.setScrimColor(ThemeUtils.getColorFromAttr(this, R.attr.blackoutColor));

        // Registered while the activity is still being created, before it starts.
        // importKeyFromFile launches it, and RESULT_OK then shows the keychain.
        accountResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleQuickConnectResult
        );

        sessionLogAnalyticsInteractor.sendConnectionCloseEventsIfNeeded();
    }

    /**
     * Gives the port forwarding page an actions object that reports rule changes and errors to
     * pfRulesListener.
     */
    private void initServerListeners() {
        PortForwardingActions forwardingListener
                = new PortForwardingActions(this, listenerManager.pfRulesListener, pfRulesDbAdapter) {
        };

        pfRulesFragment.setConnectListener(forwardingListener);
    }

    /**
     * Hands the known hosts page an actions object built on the shared callbacks. The single
     * onHostsDeleted call then loads its list at start.
     */
    private void initKnownHostsListener() {

        KnownHostsActions disconnectKnownHostsListener
                = new KnownHostsActions(
                listenerManager.knownHostsListener
        );


        knownHostsFragment.setActionsListener(disconnectKnownHostsListener);
        listenerManager.knownHostsListener.onHostsDeleted();
    }

    private void openSubscriptionExpired(ExpiredSubscriptionScreenType type) {
        // Receives the screen type from the subscription store's live data. The end-of-trial
        // screen is shown only if the trial has expired.
        EndOfTrialNavigationKt.showEndOfTrialIfExpired(this, type, keyValueStore);
    }

    @Override
    public void onDestroy() {
        Timber.d("SessionManager: SshNavDrawerActivity onDestroy");

        // The USB permission receiver exists only while a permission request is pending, so it is
        // unregistered only when set.
        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }

        if (serviceBound) {
            // An IllegalArgumentException from unbinding is logged instead of thrown, and the flag
            // is cleared either way.
            try {
                Timber.d("SessionManager: SshNavDrawerActivity onDestroy unbindService");
                SessionManager.getInstance().unbindService(this);
            } catch (IllegalArgumentException e) {
                ErrorLogger.INSTANCE.logException(e);
            }

            serviceBound = false;
        } else {
            Timber.d("SessionManager: SshNavDrawerActivity onDestroy service is not binded");
        }
        // Releases the local refresh receiver, the connectivity receiver and the sync listener,
        // the three things registered in onCreate.
        unregisterLocalReceiver();
        releaseConnectivityReceiver();
        syncServiceHelper.removeListener(this);
        ResourceCache.reset();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);
        // New intents go through the same queue as the launch intent. setIntent lets later
        // getIntent calls see the new intent, such as onResume's ssh/telnet check and
        // handleFileIntent.
        SessionManager.getInstance().enqueueIntentHandler(
                new LaunchIntentHandler(newIntent)
        );
        setIntent(newIntent);
    }


    @Override
    protected void onPause() {
        TermiusApplication.onActivityPaused();

        // Closes the drawer so it is not left open when the user comes back.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        super.onPause();

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // syncState makes the toggle icon match the drawer after restoring. The click listener set
        // afterwards handles toolbar navigation presses in the toggle's place.
        drawerToggle.syncState();
        toolbar.setNavigationOnClickListener(this::onNavButtonClick);
    }

    private void onNavButtonClick(View view) {
        if (TermiusApplication.isTracingEnabled()) {
            TermiusApplication.startTracing();
            TermiusApplication.markTracing();
        }

        // While any back-stack entry exists, the button pops it instead of toggling the drawer.
        // This matches the arrow icon set by animateBackStackChange.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else if (drawerLayout != null) {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }

        if (TermiusApplication.isTracingEnabled()) {
            TermiusApplication.stopTracing();
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The delete key on a visible SFTP page goes to its back handler, and that handler's
        // result is returned as handled or not.
        if (keyCode == KeyEvent.KEYCODE_DEL && sftpFragment != null && sftpFragment.isVisible()) {
            return sftpFragment.handleBackPressed();
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
    /**
     * Turns hotkey events into actions through the callbacks below: drawer toggle, quick connect,
     * account screen and page selection.
     */
    final private KeyboardShortcutsHandler keyHandler = new KeyboardShortcutsHandler();
    private final KeyboardShortcutsHandler.Callbacks keyCallbacks = new KeyboardShortcutsHandler.Callbacks() {

        @Override
        public View findView(final int id) {
            return findViewById(id);
        }

        @Override
        public String getStringResource(final int resId) {
            return getString(resId);
        }

        @Override
        public boolean toggleDrawer() {
            // Returns true when the call closed the drawer and false when it opened it.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
                return false;
            }
        }

        @Override
        public void openQuickConnect() {
            navigator.openQuickConnect(null);
        }

        // Opens the account flow and returns the account title for the hotkey toast.
        @Override
        public String openAccount() {
            Intent intent = new Intent(SshNavigationDrawerActivity.this, FragmentNavigationContainerActivity.class);
            intent.setAction("accountFlow");
            SshNavigationDrawerActivity.this.startActivity(intent);
            return getString(R.string.user_info_title);
        }

        @Override
        public String selectScreen(final int position) {
            // position is an index into the map's ascending key order, not a menu id. Example:
            // with three entries, position 1 is the page under the second smallest id. Out of
            // range returns null, an empty entry returns an empty string, otherwise the switch
            // happens and the page's title is returned.
            if (fragmentsByMenuId.size() > position) {
                int menuId = fragmentsByMenuId.keyAt(position);
                ListLoadingHost fragment = fragmentsByMenuId.get(menuId);
                if (fragment == null) {
                    return "";
                } else {
                    navigator.selectFragmentAndShow((Fragment) fragment);
                    return getString(fragment.getTitleResId());
                }
            }
            return null;
        }

        @Override
        public void onOtherHotkey() {

        }
    };

    private boolean handleKeyEvent(final KeyEvent event) {
        return keyHandler.handle(keyCallbacks, event);
    }

    @Override
    protected boolean onHotkeyEvent(final KeyEvent event) {
        // Only events that HotkeyUtils accepts as hotkeys reach the shortcut handler. Everything
        // else is reported as unhandled.
        if (HotkeyUtils.isHotkey(event)) {
            return handleKeyEvent(event);
        } else {
            return false;
        }
    }

    /**
     * True only for a non-null intent whose data URI has the scheme ssh or telnet. Any other
     * scheme, or no data at all, gives false.
     */
    private boolean isSshOrTelnetIntent(Intent intent) {
        if (intent == null) {
            return false;
        } else {
            Uri data = intent.getData();

            if (data == null) {
                return false;
            } else {
                String scheme = data.getScheme();
                return "ssh".equals(scheme) || "telnet".equals(scheme);
            }
        }
    }

    /**
     * Wraps one launch or new intent for the session manager's queue. dispatchIntentAction routes
     * it by action, and toString returns that action, which can be null.
     */
    public class LaunchIntentHandler {

        private final Intent intent;

        LaunchIntentHandler(final Intent launchIntent) {
            intent = launchIntent;
        }

        private void handleFileIntent() {
            // Reads getIntent(), the activity's current intent, not the wrapped one. A file URI is
            // imported from its path. A content URI is first copied into the cache directory.
            Uri uri = getIntent().getData();

            if (uri == null) {
                Toast.makeText(SshNavigationDrawerActivity.this, R.string.open_file_failed, Toast.LENGTH_LONG)
                        .show();
                return;
            }

            if (uri.getScheme().equals("termiuskeyconfirmation")) {
                String publicFilePath = uri.getQueryParameter("publicKey");

            } else if (uri.getScheme().equals("file")) {
                importKeyFromFile(uri.getPath());
            } else if (uri.getScheme().equals("content")) {
                String fileName;
                Cursor returnCursor = null;
                try {
                    returnCursor = getContentResolver().query(uri, null, null, null, null);

                    returnCursor.moveToFirst();
                    // The copy is named after the provider's display name, so content without that
                    // column is not imported.
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex < 0) {
                        returnCursor.close();
                        return;
                    }

                    fileName = returnCursor.getString(nameIndex);
                    returnCursor.close();
                    if (fileName == null) {
                        return;
                    }
                    // getName keeps only the last path segment, so for example "a/b/key.pem"
                    // becomes "key.pem". Empty, "." and ".." are rejected, which keeps the copy
                    // inside the cache directory.
                    fileName = new File(fileName).getName();
                    if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                        return;
                    }
                } catch (Exception e) {
                    ErrorLogger.INSTANCE.logException(e);
                    if (returnCursor != null) {
                        returnCursor.close();
                    }
                    return;
                }

                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(uri);
                    File file = new File(getCacheDir(), fileName);
                    OutputStream fileOutputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
                    // Copy errors are only printed; the import is attempted anyway
                    try (OutputStream outputStream = fileOutputStream) {
                        int read;
                        // Copies in 1 KiB chunks until read returns -1 at end of stream.
                        byte[] buffers = new byte[1024];

                        while ((read = inputStream.read(buffers)) != -1) {
                            outputStream.write(buffers, 0, read);
                        }

                        outputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    importKeyFromFile(file.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        private void importKeyFromFile(String path) {
            // An empty or null path does nothing. Any Throwable from reading the key is logged and
            // reported with the import-failed toast.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            KeyFileReader manager = new KeyFileReader();
            try {
                SshKeyDBModel key = manager.readKey(path);

                // An imported key opens in the key flow as an import with an empty certificate and
                // id 0. Its result arrives through accountResultLauncher.
                EditKeyData keyData = new EditKeyData(key, "import_key_action", "", 0);
                UUID responseId = UUID.randomUUID();

                Intent intent = new Intent(SshNavigationDrawerActivity.this,
                        FragmentNavigationContainerActivity.class);
                intent.setAction("sshKeyFlow");
                Bundle args = new SshKeyFlowArgs.Builder(
                        keyData,
                        responseId.toString())
                        .build()
                        .toBundle();

                intent.putExtras(args);
                accountResultLauncher.launch(intent);
            } catch (Throwable e) {
                ErrorLogger.INSTANCE.logException(e);
                Toast.makeText(SshNavigationDrawerActivity.this, getString(
                        R.string.import_failed), Toast.LENGTH_LONG)
                        .show();
            }

        }

        private void handleViewHostEditor(Intent intent) {
            // A missing host_id extra looks up -1. When no host is found nothing happens.
            // Otherwise the host is opened as a local connection, not a transport one.
            long hostId = intent.getLongExtra("host_id", -1);
            Host host = ServiceContainer.getInstance()
                    .getSyncRepository()
                    .getHostById(hostId);

            if (host != null) {
                openHostConnectionWithFlags(host, false, true);
            }
        }

        private void handleUsbAttached(final Intent intent) {
            // Drops any earlier permission receiver first, so at most one is registered at a time.
            if (usbReceiver != null) {
                unregisterReceiver(usbReceiver);
                usbReceiver = null;
            }

            // Does nothing while the serial connect page is shown, when the device extra is
            // missing, or when the account is not Pro.
            if (navigator.isSerialFragmentShown()) {
                return;
            }

            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            boolean isPRO = TermiusStorage.getInstance().isProAccount();

            if (device != null && isPRO) {
                pendingUsbDevice = device;

                Intent permissionIntent = new Intent(AUTOSTART_USB_DEVICE_ACTION);
                permissionIntent.putExtra(AUTOSTART_USB_PERMISSION_INTENT_EXTRA,
                        AUTOSTART_USB_PERMISSION_REQUEST_CODE);

                PendingIntent permissionPendingIntent = PendingIntent.getBroadcast(
                        SshNavigationDrawerActivity.this,
                        AUTOSTART_USB_PERMISSION_REQUEST_CODE,
                        permissionIntent,
                        PendingIntent.FLAG_IMMUTABLE);

                // The permission result arrives as a broadcast carrying the request code
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int reqCode
                                = intent.getIntExtra(AUTOSTART_USB_PERMISSION_INTENT_EXTRA, 0);
                        if (reqCode == AUTOSTART_USB_PERMISSION_REQUEST_CODE) {
                            handleUsbPermission(intent);
                        }
                    }
                };

                registerReceiver(usbReceiver, usbFilter);

                UsbManager usbManager =
                        (UsbManager) getSystemService(USB_SERVICE);
                usbManager.requestPermission(device, permissionPendingIntent);
            }
        }


        public void dispatchIntentAction() {
            // Most actions store a page under LastOpenedFragment and set returnToFragment, so the
            // next onResume shows that page. Several also replace the activity intent with an
            // empty one so it is not handled again.
            if (intent == null) {
                return;
            }

            if ("VIEW_CONNECTIONS".equals(intent.getAction())) {
                keyValueRepository.edit()
                        .putString("LastOpenedFragment", NavigationScreen.Terminals.name())
                        .apply();

                returnToFragment = true;

                List<ActiveConnection> activeTerminalConnection
                        = SessionManager.getInstance().getActiveTerminalConnection();

                // With exactly one terminal session and at least one active connection, that
                // connection's terminal opens directly and this activity finishes.
                if (SessionManager.getInstance().getTerminalSessionIds().size() == 1 && activeTerminalConnection.size() > 0) {
                    BaseConnection activeConnection = activeTerminalConnection.get(0);

                    TerminalConnectionManager.openActiveTerminalSession(
                            SshNavigationDrawerActivity.this,
                            (int) activeConnection.getId());

                    finish();
                }
            } else if ("VIEW_CHOSEN_CONNECTIONS".equals(intent.getAction())) {
                keyValueRepository.edit()
                        .putString("LastOpenedFragment", NavigationScreen.Terminals.name())
                        .apply();

                returnToFragment = true;
            } else if ("VIEW_PORT_FORWARDING".equals(intent.getAction())) {
                keyValueRepository.edit()
                        .putString("LastOpenedFragment", NavigationScreen.PFRules.name())
                        .apply();

                returnToFragment = true;
                setIntent(new Intent());
            } else if ("VIEW_SFTP".equals(intent.getAction())) {
                keyValueRepository.edit()
                        .putString("LastOpenedFragment", NavigationScreen.Sftp.name())
                        .apply();

                returnToFragment = true;
                setIntent(new Intent());
            } else if ("action_on_click".equals(intent.getAction())) {
                // The extras are checked in this order: host_item starts a session to that host,
                // active_connection_item opens that session, and connection_close_item disconnects
                // it. The intent is cleared afterwards in every case.
                if (intent.getLongExtra("host_item", -1) != -1) {
                    keyValueRepository.edit()
                            .putString("LastOpenedFragment", NavigationScreen.Hosts.name())
                            .apply();
                    returnToFragment = true;
                    Host host = ServiceContainer.getInstance()
                            .getSyncRepository()
                            .getHostById(intent.getLongExtra("host_item", 0));

                    if (host != null) {
                        TerminalConnectionManager.enqueueStartTerminalSession(host);
                    }
                } else if (intent.getIntExtra("active_connection_item", -1) != -1) {
                    keyValueRepository.edit()
                            .putString("LastOpenedFragment", NavigationScreen.Terminals.name())
                            .apply();
                    returnToFragment = true;

                    TerminalConnectionManager.openActiveTerminalSession(
                            SshNavigationDrawerActivity.this,
                            intent.getIntExtra("active_connection_item", -1));
                } else if (intent.getIntExtra("connection_close_item", -1) != -1) {
                    keyValueRepository.edit()
                            .putString("LastOpenedFragment", NavigationScreen.Terminals.name())
                            .apply();
                    returnToFragment = true;
                    SessionManager.getInstance().disconnectTerminalSession(
                            intent.getIntExtra("connection_close_item", -1));
                }

                SshNavigationDrawerActivity.this.setIntent(new Intent());
            } else if ("action_learn_more_pro".equals(intent.getAction())) {
                returnToFragment = true;
                keyValueRepository.edit()
                        .putString("LastOpenedFragment", NavigationScreen.Terminals.name())
                        .apply();
                TermiusPremiumFeaturesListActivity.Companion.start(SshNavigationDrawerActivity.this);

            } else if ("action_connect_to_host".equals(intent.getAction())) {
                keyValueRepository.edit()
                        .putString("LastOpenedFragment", NavigationScreen.Terminals.name())
                        .apply();
                returnToFragment = true;
                Host host = ServiceContainer.getInstance()
                        .getSyncRepository()
                        .getHostById(intent.getLongExtra("host_item", 0));
                SshNavigationDrawerActivity.this.setIntent(new Intent());

                if (host != null) {
                    TerminalConnectionManager.enqueueStartTerminalSession(host);
                }
            } else if ("action_connect_to_current".equals(intent.getAction())) {
                keyValueRepository.edit()
                        .putString("LastOpenedFragment", NavigationScreen.Terminals.name())
                        .apply();
                returnToFragment = true;
                long connectionId = intent.getLongExtra("active_connection_item", 0);
                TerminalConnectionManager.openActiveTerminalSession(
                        SshNavigationDrawerActivity.this,
                        (int) connectionId);
            } else if ("action_open_pro".equals(intent.getAction())) {
                TermiusPremiumFeaturesListActivity.Companion.start(SshNavigationDrawerActivity.this);

            } else if ("VIEW_LOGIN_FRAGMENT".equals(intent.getAction())) {
                currentFragment = settingsFragment;
                navigator.selectFragmentAndShow(currentFragment);
            } else if ("VIEW_OUTDATE_ALERT".equals(intent.getAction())) {
                new OutdatedVersionDialog(SshNavigationDrawerActivity.this).show();
            } else if ("android.intent.action.QUICK_CONNECT".equals(intent.getAction())) {
                // This quick connect page finishes the activity once a connection is made. It is
                // shown without a back-stack entry.
                QuickConnectFragment fragment = new QuickConnectFragment();
                QuickConnectFragment.QuickConnectListener listener = new QuickConnectFragment.QuickConnectListener() {
                    @Override
                    public void onConnect(final Connection active) {
                        finish();
                    }

                    @Override
                    public void onSessionStarted(int type, final Connection retry) {

                    }
                };
                fragment.setListener(listener);
                navigator.showFragment(fragment, indexOfFragment(fragment), false);
            } else if ("android.intent.action.CONNECT_HOST".equals(intent.getAction())) {
                long shortCutConnectionId
                        = intent.getLongExtra("shortcut_connection_id", -1);

                // -1 marks a missing shortcut id. Unknown hosts are also ignored, and in both
                // cases the intent is kept.
                if (shortCutConnectionId == -1) {
                    return;
                }

                Host host = ServiceContainer.getInstance()
                        .getSyncRepository()
                        .getHostById(shortCutConnectionId);

                if (host == null) {
                    return;
                }

                startTerminalConnection(host);
                setIntent(new Intent());
            } else if ("android.intent.action.FORCE_LOGOUT".equals(intent.getAction())) {
                // Wipes the account but keeps settings, closes the current page's sheets and calls
                // its onDone, then opens login with clear-top.
                AccountWiper.wipeKeepingSettings(SshNavigationDrawerActivity.this);
                notifyCurrentFragmentResumed();
                openLoginFlow(true);
            } else if (isViewAction(intent)) {
                handleFileIntent();

                // ssh and telnet VIEW intents keep the intent, so onResume can parse the link.
                // Other VIEW intents are cleared.
                if (!isSshOrTelnetIntent(getIntent())) {
                    setIntent(new Intent());
                }

            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                handleUsbAttached(intent);
            } else if ("VIEW_HOST_EDITOR".equals(intent.getAction())) {
                handleViewHostEditor(intent);
            }
        }

        @Override
        public String toString() {
            return intent.getAction();
        }
    }

    private boolean isViewAction(Intent intent) {
        return Intent.ACTION_VIEW.equals(intent.getAction());
    }

    private BroadcastReceiver usbReceiver = null;

    private final IntentFilter usbFilter = new IntentFilter(AUTOSTART_USB_DEVICE_ACTION);

    /**
     * Opens a serial session using the last used settings. When none are stored it uses 9600 baud,
     * 8 data bits, 1 stop bit, parity 0 and flow control 0. Without permission only the pending
     * device is cleared.
     */
    private synchronized void handleUsbPermission(Intent intent) {
        if (AUTOSTART_USB_DEVICE_ACTION.equals(intent.getAction())) {
            UsbDevice usbDevice = pendingUsbDevice;
            UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
            if (usbDevice != null && usbManager.hasPermission(usbDevice)) {
                int baud = keyValueRepository.getInt(
                        "serial_last_used_baud_rate",
                        9600
                );
                int flowControl = keyValueRepository.getInt(
                        "serial_last_used_flow_control",
                        0
                );
                int dataBits = keyValueRepository.getInt(
                        "serial_last_used_data_bits",
                        8
                );
                int stopBits = keyValueRepository.getInt(
                        "serial_last_used_stop_bits",
                        1
                );
                int parity = keyValueRepository.getInt(
                        "serial_last_used_parity",
                        0
                );
                TerminalConnectionManager.enqueueStartTerminalSession(new Host(
                        usbDevice.getManufacturerName(),
                        new SerialProperties(
                                usbDevice,
                                baud,
                                dataBits,
                                parity,
                                stopBits,
                                flowControl
                        )
                ));
            }
            pendingUsbDevice = null;
        }
    }

    private final RefreshReceiver refreshReceiver = new RefreshReceiver();

    /**
     * Removes refreshReceiver from the local broadcast manager. onDestroy is its only caller.
     */
    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    private NetworkBroadcastReceiver connectivityReceiver = new NetworkBroadcastReceiver();

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Connectivity changes reach syncStatusListener through this receiver.
        connectivityReceiver.setListener(listenerManager.syncStatusListener);
        registerReceiver(connectivityReceiver, filter);
    }

    private void releaseConnectivityReceiver() {
        // Afterwards both the receiver and the listener field are null, so this must run only once
        // per activity. onDestroy is its only caller.
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver.setListener(null);
        listenerManager.syncStatusListener = null;
        connectivityReceiver = null;
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless the activity is at least RESUMED. A connections
            // refresh posts an event and reloads hosts and rules, and a keys refresh posts the
            // identity update event.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                String action = intent.getAction();

                if ("com.valmenex.gloria.SA_REFRESH_CONNECTIONS".equals(action)) {
                    SharedStateHolder.getInstance().post(
                            new ConnectionsUpdatedEvent()
                    );

                    listenerManager.hostsListener.onChanged(null);
                    listenerManager.pfRulesListener.onRulesChanged();
                }

                if ("com.valmenex.gloria.SA_REFRESH_SSH_KEYS".equals(action)) {
                    SharedStateHolder.getInstance().post(
                            new KeychainFragment.IdentityUpdateEvent()
                    );
                }

            }
        }

    }

    /**
     * Registered through LocalBroadcastManager, so it only receives the refresh broadcasts this
     * app sends, such as those from handleSyncResult.
     */
    private void registerRefreshReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        filter.addAction("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        localBroadcastManager.registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replaces the intent with an empty one when the storage singleton asks for it, then
        // clears that request.
        if (TermiusStorage.getInstance().isIntentResetRequired()) {
            setIntent(new Intent());
            TermiusStorage.getInstance().clearIntentResetRequired();
        }
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(this, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // Compares the messaging token with the one kept in secure storage under
                        // the hex-named key, where a missing value reads as empty bytes. Only a
                        // changed token is stored, as UTF-8, and it re-activates the device when
                        // signed in.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String fcmToken = task.getResult();
                        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getSecureStorage();
                        String currentToken = new String(keyValueStorage
                                .get("66636D5F707573685F746F6B656E", new byte[0]));
                        if (!fcmToken.equals(currentToken)) {
                            keyValueStorage.put("66636D5F707573685F746F6B656E",
                                    fcmToken.getBytes(kotlin.text.Charsets.UTF_8));
                            if (TermiusStorage.getInstance().isLoggedIn()) {
                                ServiceContainer.getInstance().getSyncServiceHelper().activateDevice();
                            }
                        }
                    }
                });

        // Binds again when not yet bound or when the session manager reports its storage service
        // as null.
        if (!serviceBound || SessionManager.getInstance().isSessionStorageServiceNull()) {
            serviceBound = SessionManager.getInstance().bindService(this);
        }

        if (TermiusStorage.getInstance().isApiUnauthorized()) {
            checkUnauthorizedApi();
        }

        // Pops one entry immediately, so the stored page replaces whatever was on top.
        if (returnToFragment) {
            getSupportFragmentManager().popBackStackImmediate();
            restoreLastFragment();
            returnToFragment = false;
        }

        handleQuickConnectAction();

        // While the app lock flag is set, ssh/telnet links stay in the intent and are parsed on a
        // later resume.
        if (!isAppLocked()) {
            if (isSshOrTelnetIntent(getIntent())) {
                parseConnectionUri();
                setIntent(new Intent());
            }

            NewConnectionFlowActivity.reopenDialogIfNeeded();
        }
    }

    private void handleQuickConnectAction() {
        // The quick connect action is handled only once: the intent is cleared after the page
        // opens.
        if ("action_open_quick_connect".equals(this.getIntent().getAction())
                && navigator != null) {
            navigator.openQuickConnect(null);
            this.setIntent(new Intent());
        }

    }

    private boolean isAppLocked() {
        KeyValueStorage keyStore = TermiusStorage.getInstance().getSecureStorage();
        String mask = SaltedFlagUtils.saltFlag(true, "6170705F6C6F636B6564");
        Charset charset = kotlin.text.Charsets.UTF_8;
        byte[] maskFlag = mask.getBytes(charset);
        // With no stored entry, get returns the salted form of true, and the match check runs on
        // that.
        byte[] storedFlagBytes = keyStore.get("6170705F6C6F636B6564", maskFlag);
        String storedFlag = new String(storedFlagBytes, charset);

        return SaltedFlagUtils.matchesSaltedFlag(storedFlag, "6170705F6C6F636B6564", true);
    }

    /**
     * Event-bus payload carrying the text for the hotkey toast.
     */
    public static class HotkeysToastEvent {

        private final String message;

        public HotkeysToastEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

    }

    private int indexOfFragment(Fragment fragment) {
        // Returns the menu id mapped to this page, or 0 when the page is not in the map, as for
        // editor and details pages. Callers pass the result on as the menu item to check.
        for (int i = 0; i < fragmentsByMenuId.size(); i++) {
            int menuId = fragmentsByMenuId.keyAt(i);
            if (fragment.equals(fragmentsByMenuId.get(menuId))) {
                return menuId;
            }
        }
        return 0;
    }

    @Subscribe
    public void onHotkeysToastEvent(HotkeysToastEvent toastEvent) {
        // let's cancel the previous Toast if it was shown
        if (hotkeysToast != null) {
            hotkeysToast.cancel();
        }

        hotkeysToast = Toast.makeText(this, toastEvent.getMessage(), Toast.LENGTH_SHORT);
        hotkeysToast.show();
    }

    @Override
    public void onServiceCallback(final int status, final Bundle extras) {
        String action = extras.getString("bundle_action");
        // Callbacks without bundle_action are ignored. Every other status still reaches
        // handleBundleAction, and 401, 490 and 487 do their own handling as well.
        if (action == null) {
            return;
        }
        switch (status) {
            case 401:
                TermiusStorage setting = TermiusStorage.getInstance();
                // The session-expired notice is shown once per process and once per stored flag;
                // the master password flow once per refused key.
                if (!oauthWarningShown && !setting.isSessionExpiredNotified()) {
                    setting.notifySessionExpired();
                    oauthWarningShown = true;
                }
                checkUnauthorizedApi();
                handleBundleAction(extras, action, status);
                break;
            case 490:
                // An empty or missing message skips the update screen.
                String message = extras.getString("bundle_outdated_message");
                if (!TextUtils.isEmpty(message)) {
                    openUpdateInfo(message);
                }
                handleBundleAction(extras, action, status);
                break;
            case 487:
                handleBundleAction(extras, action, status);
                String errorMessage = extras.getString(
                        "bundle_require_two_factor_auth_for_team_members_message");
                // For 487, the two-factor flow opens only for this exact message text and only
                // when its screen is not already shown.
                if (!"Two factor auth should be set up before sync.".equals(errorMessage)) {
                    break;
                }
                if (!RequireTwoFactorAuthActivity.Companion.isShown()) {
                    openTwoFactorFlow();
                }
                break;
            default:
                handleBundleAction(extras, action, status);
        }
    }

    private boolean handleBundleAction(final Bundle extras, final String action, final int status) {
        // The five sync actions go to handleSyncResult, whatever their status. A user profile
        // fetch with status 200 starts a full sync. Logout wipes the account, keeping biometric
        // keys only when the extra says so.
        switch (action) {
            case "action_get_bulk_with_last_synced":
            case "action_full_profile_bulk_sync":
            case "action_full_sync":
            case "action_first_sync":
            case "action_reload_all_data":
                handleSyncResult(extras, status);
                return true;
            case "action_get_user_profile":
                if (status == 200) {
                    ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
                }
                return true;
            case ACTION_LOGOUT:
                boolean keepBiometricKeys = extras.getBoolean("keep_biometric_keys", false);

                AccountWiper.wipeIfSignedIn(this, keepBiometricKeys);
                return true;
        }
        return false;
    }

    private void openTwoFactorFlow() {
        // Opens the two-factor screen with clear-top at its setup destination. The result only
        // re-activates the device.
        Intent forceTwoFactorAuthIntent = new Intent(this, RequireTwoFactorAuthActivity.class);
        forceTwoFactorAuthIntent.setAction("actionTwoFactorEnable");
        forceTwoFactorAuthIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        RequireTwoFactorAuthArgs.Builder twoFactorAuthDirection = new RequireTwoFactorAuthArgs.Builder("actionTwoFactorEnable");
        Bundle args = twoFactorAuthDirection.build().toBundle();

        args.putString("startDestination", "forceTwoFactorAuthDestination");
        forceTwoFactorAuthIntent.putExtras(args);

        twoFactorLauncher.launch(forceTwoFactorAuthIntent);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateBottomNavigationViewVisibility() {
        // Sets the bottom padding from the current login state.
        updateBottomNavVisibility(TermiusStorage.getInstance().isLoggedIn());
    }

    @Subscribe
    public void updateCurrentConnections(ConnectionsUpdatedEvent event) {
        updateNavBadges();
        listenerManager.hostsListener.onChanged(null);
        listenerManager.pfRulesListener.onRulesChanged();
    }

    @Subscribe
    public void updateDrawerIndicator(DrawerIndicatorEvent event) {
        // Sets the lock mode for all drawers and then for each edge by gravity, so both sides end
        // up in the same mode.
        if (event.enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }
    }

    private void activateDevice2() {
        ServiceContainer.getInstance().getSyncServiceHelper().activateDevice();
    }

    private void handleSyncResult(Bundle extras, int status) {
        // 200 or 201 sends the key and connection refresh broadcasts and records the sync time.
        // 400 shows the bad-request dialog. In every case the stored and live in-progress flags
        // are cleared, and a result that asks for a repeat starts another full sync.
        if (status == 200 || status == 201) {
            sendRefreshSshKeysBroadcast();
            sendRefreshConnectionsBroadcast();
            new LastSyncTimeStore(keyValueRepository).updateLastSyncTime();
        } else if (status == 400) {
            BulkBadRequest badRequest = extras.getParcelable("bad_request_error_model");

            lannoVioDialog.showDialog(this, badRequest, syncServiceHelper);
        }

        keyValueRepository.edit().putBoolean("sync_in_progress", false).apply();
        TermiusStorage.getInstance().getSyncInProgressLiveData().postValue(false);

        boolean repeatRequire = extras.getBoolean("is_repeat_require", false);
        if (repeatRequire) {
            syncServiceHelper.startFullSync();
        }
    }

    private void openUpdateInfo(String message) {
        // Marks an update as available before opening the update screen with the server's message.
        ServiceLocator.INSTANCE.getAppSettingsStore().setUpdateAvailable(true);
        Intent updateIntent = new Intent(this, UpdateInfoActivity.class);
        updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        updateIntent.putExtra("bundle_outdated_message", message);
        startActivity(updateIntent);
    }

    private void observeLiveData() {
        // Observed with this activity as lifecycle owner, so the callbacks stop when it is
        // destroyed. The account state drives restoreNavFragments.
        subscriptionStore.getExpiredSubscriptionScreen().observe(this, this::openSubscriptionExpired);
        TermiusStorage.getInstance().getAccountStateLiveData().observe(this, this::onLoginStateChanged);
        TermiusStorage.getInstance().getSyncResultLiveData().observe(this, this::onSyncResultReceived);
        observeIntroductoryOffer();
    }

    private void restoreNavFragments() {
        // Runs on each account state change. It rebuilds the map, then adds SFTP and snippets when
        // their free flags are on, or for a signed-in Pro account, and otherwise hides their menu
        // items. Example: signed in, not Pro, free SFTP on, free snippets off: SFTP is added and
        // snippets are hidden.
        TermiusStorage setting = TermiusStorage.getInstance();

        populateFragmentMap();

        if (featureFlags.isFreeSftpEnabled()) {
            ensureSftpFragment();
        }

        if (featureFlags.isFreeSnippetsAndTabsEnabled()) {
            ensureSnippetsFragment();
        }

        if (setting.isLoggedIn()) {
            if (setting.isProAccount()) {
                if (!featureFlags.isFreeSftpEnabled()) {
                    ensureSftpFragment();
                }

                if (!featureFlags.isFreeSnippetsAndTabsEnabled()) {
                    ensureSnippetsFragment();
                }
            } else {
                updateSftpSnippetsVisibility();
            }
        } else {
            updateSftpSnippetsVisibility();
        }
    }

    private void onSyncResultReceived(String status) {
        // Only the text "success" reaches the accounts repository. The "offline" value from the
        // network listener is ignored here.
        if (status.equals("success")) {
            accountsRepository.onSyncSucceeded(this);
        }
    }

    private void observeIntroductoryOffer() {
        // The promo shows only when this stored flag is true and the user is signed in at that
        // moment.
        ServiceLocator.INSTANCE
                .getKeyStore()
                .getBooleanLiveData("IS_NEED_SHOW_INTRODUCTORY_OFFER_FLOW", false)
                .observe(this, this::maybeShowPromo);
    }

    private void onLoginStateChanged(Boolean isLoggedIn) {
        restoreNavFragments();
    }

    private void maybeShowPromo(Boolean isNeedShowPromo) {
        boolean isLoggedIn = TermiusStorage.getInstance().isLoggedIn();
        if (isLoggedIn && isNeedShowPromo) {
            IntroductoryOfferPreferences.Companion.showIntroductoryOfferEndFlow(this);
        }
    }

    private void updateSftpSnippetsVisibility() {
        // populateFragmentMap has already removed both entries, so this mainly hides the menu
        // items while keeping any page objects created earlier.
        if (!featureFlags.isFreeSftpEnabled()) {
            if (sftpFragment != null) {
                if (fragmentsByMenuId.get(R.id.sftp_nav_item) != null) {
                    fragmentsByMenuId.delete(R.id.sftp_nav_item);
                }
            }

            navView.getMenu().findItem(R.id.sftp_nav_item).setVisible(false);
        }

        if (!featureFlags.isFreeSnippetsAndTabsEnabled()) {
            if (snippetsFragment != null) {
                if (fragmentsByMenuId.get(R.id.snippets_nav_item) != null) {
                    fragmentsByMenuId.delete(R.id.snippets_nav_item);
                }
            }

            navView.getMenu().findItem(R.id.snippets_nav_item).setVisible(false);
        }
    }

    /**
     * Runs on the worker thread started in onCreate.
     */
    private void initSessionsAndFeatures() {
        ResourceCache.reset();
        initAnalyticsSettings();
    }

    private void handleLoginResult(ActivityResult result) {
        if (result.getResultCode() == 12) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void openLoginFlow(boolean isLogoutFlow) {
        // Clear-top is added only for the logout path. The arguments 110, true and true are passed
        // as given, and the result goes to handleBackupResult.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("loginFlowAction");
        if (isLogoutFlow) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        LoginActivityArgs.Builder args = new LoginActivityArgs.Builder(
                110,
                true,
                true
        );
        intent.putExtras(args.build().toBundle());
        loginLauncher.launch(intent);
    }

    private void openTeamPresenceFlow() {
        navigator.openTeamPresenceFlow();
    }

    private void onSshKeyResult(ActivityResult result) {
        handleFlowResult(result.getResultCode());
    }

    private void onAccountFlowResult(ActivityResult result) {
        activateDevice2();
    }

    private void handleFlowResult(int result) {
        // Results 1 and 1001 allow the session-expired notice again. 1001 also closes the current
        // page's sheets and calls its onDone, and other results are ignored.
        switch (result) {
            case 1:
                oauthWarningShown = false;
                break;
            case 1001:
                oauthWarningShown = false;
                notifyCurrentFragmentResumed();
                break;

        }
    }

    private void showHostsFromPanel() {
        showHostsAndCloseDrawer();
    }

    private void onBackupSyncClicked(View view) {
        openBackupAndSyncFlow();
    }

    private void onNavPanelItemClick(View view) {
        showHostsFromPanel();
    }

    /**
     * Logs the backup screen as opened from the drawer panel and as shown, then starts the backup
     * and sync flow.
     */
    private void openBackupAndSyncFlow() {
        AvoAnalytics.getInstance().logBackupAndSyncOpened(Avo.BackupEntryPoint.NAV_PANEL, false);
        AvoAnalytics.getInstance().logBackupAndSyncScreenShown();

        Intent intent = new Intent(this, NavigationRouterActivity.class);
        intent.setAction("backupAndSyncFlow");
        startActivity(intent);
    }
    /**
     * Goes through the hotkey callback, so the account flow opens the same way as from the
     * keyboard. The returned title is dropped.
     */
    private void openAccountScreen() {

        keyCallbacks.openAccount();
    }

    private void onQuickActionClicked(View view) {
        openAccountScreen();
    }

    /**
     * Closes the current page's bottom sheets and calls its onDone, each only when the page
     * implements that interface.
     */
    private void notifyCurrentFragmentResumed() {
        if (currentFragmentLast instanceof BottomSheetsHost) {
            ((BottomSheetsHost) currentFragmentLast).dismissAllSheets();
        }

        if (currentFragmentLast instanceof DoneListener) {
            ((DoneListener) currentFragmentLast).onDone();
        }

    }
    private void onUserTypeChanged(UserType userType) {
        // Rebinds the drawer header to each new user type.
        navPanelPresenter.bindUser(userType);
    }

    private void applyMenuFont(MenuItem mi) {
        // Wraps each title in a span with the custom font over its full length, replacing the
        // plain title.
        Typeface typeface = ResourcesCompat.getFont(this, R.font.circularxx_book);
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", typeface), 0, mNewTitle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    private void updateBottomPadding(Boolean isLogin) {
        // null counts as signed out. Signed out adds 25 dp of bottom padding rounded to pixels.
        // Example: density 2.75 gives (int)(68.75 + 0.5) = 69 px.
        boolean isLoggedIn = isLogin != null && isLogin;
        Menu bottomNavMenu = bottomNavView.getMenu();

        final float scale = getResources().getDisplayMetrics().density;
        int bottomPadding = (int) (25 * scale + 0.5f);
        if (!isLoggedIn) {
            bottomNavView.setPadding(0, 0, 0, bottomPadding);
        } else {
            bottomNavView.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * Received by refreshReceiver, which posts a connections update and reloads hosts and rules.
     */
    protected void sendRefreshConnectionsBroadcast() {
        Intent refreshConnectionsIntent = new Intent("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(refreshConnectionsIntent);
    }

    protected void sendRefreshSshKeysBroadcast() {
        Intent refreshSshKeysIntent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(refreshSshKeysIntent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        // The settings item is neither checked nor made to clear the other menu. Any other item
        // clears the checks in the menu it does not belong to, so only one menu shows a selection.
        if (menuId != R.id.settings_nav_item) {
            if (menuId == R.id.themes_nav_item) {
                // The theme cycles between 0 and 1: from 1 the next value 2 wraps to 0. recreate()
                // then rebuilds the activity, and onCreate clears the theme-changed flag.
                int currentAppTheme = TermiusStorage.getInstance().getAppTheme() + 1;

                if (currentAppTheme > 1) {
                    currentAppTheme = 0;
                }

                TermiusStorage.getInstance().setAppTheme(currentAppTheme);
                TermiusStorage.setThemeChanged(true);
                recreate();
            }

            if (navView.getMenu().findItem(menuId) != null ) {

                uncheckAllMenuItems(bottomNavView.getMenu());
            }

            if (bottomNavView.getMenu().findItem(menuId) != null ) {
                uncheckAllMenuItems(navView.getMenu());
            }

            // Compares the displayed title text, so it depends on that string value.
            if (!item.getTitle().toString().equals("Settings")) {
                item.setChecked(true);
            }
        }

        // Items not in the map, such as themes, leave currentFragment unchanged, so the
        // drawer-close callback keeps the current page.
        ListLoadingHost listLoadingHost = fragmentsByMenuId.get(menuId);
        if (listLoadingHost instanceof Fragment) {
            currentFragment = (Fragment) listLoadingHost;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void uncheckAllMenuItems(Menu menu) {
        final int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            // Descends into submenus, so grouped items are cleared too.
            if (item.hasSubMenu()) {
                uncheckAllMenuItems(item.getSubMenu());
            } else {
                item.setChecked(false);
            }
        }
    }

    private void restoreSyncInProgressState() {
        // A stored in-progress flag survives only for Pro accounts and is cleared for others.
        // setValue is used because this runs on the main thread during onCreate.
        boolean isSyncInProgress = keyValueRepository.getBoolean("sync_in_progress", false);

        if (isSyncInProgress && !TermiusStorage.getInstance().isProAccount()) {
            keyValueRepository.edit().putBoolean("sync_in_progress", false).apply();
            isSyncInProgress = false;
        }

        TermiusStorage.getInstance().getSyncInProgressLiveData().setValue(isSyncInProgress);
    }

    private void initPresenters() {
        // This one presenter serves the hosts page and, through ensureSftpFragment, the SFTP page.
        // Connecting a host opens it as a transport connection.
        sftpHostsPresenter = new HostListPresenter(
                this,
                listenerManager.hostsListener,
                listenerManager.sftpListener,
                syncEngine,
                listenerManager.connectionListener,
                ServiceContainer.getInstance().getSyncRepository()
        ) {
            @Override
            public void onHostConnect(long sshConfigId, final Host host) {
                openHostConnection(host, true);
            }

            @Override
            public void onTeamPresenceRequested() {
                String eventId = UUID.randomUUID().toString();
                // The analytics event records whether the account flow is still unfinished, with a
                // new random event id.
                boolean isOnAccountFlow = !TermiusStorage.getInstance().isAccountFlowFinished();

                AvoAnalytics.getInstance().logTeamPresenceOpened(isOnAccountFlow, eventId);
                openTeamPresenceFlow();
            }
        };
        HostsGroupListener hostsGroupListener = new HostsGroupListener() {
            @Override
            public void onHostsAction(List<Host> hosts, Long groupId, boolean isSftp) {
                syncController.processHosts(
                        hosts,
                        groupId,
                        isSftp);
            }

            @Override
            public void onEditGroup(GroupDBModel groupDBModel) {
                // A null group is ignored. Otherwise the group editor opens with the group's
                // config id.
                if (groupDBModel == null) {
                    return;
                }
                navigator.openGroupEditor(groupDBModel);
            }
        };
        hostsFragment.setHostsPresenter(sftpHostsPresenter);
        hostsFragment.setGroupListener(hostsGroupListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers with the shared state holder, so the @Subscribe methods receive events only
        // while started.
        SharedStateHolder.getInstance().register(this);
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Completes the quick connect pop that failed earlier because state had been saved, as
        // long as that page is still shown.
        if (showBackStackOnStart && frag instanceof QuickConnectFragment) {
            showBackStackOnStart = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Refreshes the launcher shortcuts each time the activity stops, then stops receiving
        // events.
        ShortcutsHelper.updateShortcuts(this);
        SharedStateHolder.getInstance().unregister(this);
    }

    private void restoreLastFragment() {
        // Shows the page from getDefaultFragment, which is the last opened page or hosts.
        Fragment firstFragment = navigator.getDefaultFragment();
        navigator.selectFragmentAndShow(firstFragment);
    }

    private void handleQuickConnectResult(ActivityResult result) {
        // Only RESULT_OK shows the keychain page.
        if (result.getResultCode() == RESULT_OK) {
            navigator.selectFragmentAndShow(keychainFragment);
        }
    }

    private void parseConnectionUri() {
        if (getIntent() != null) {
            Uri connectUri = getIntent().getData();
            if (connectUri == null) {
                return;
            }
            String userName = connectUri.getUserInfo() == null ? "" : connectUri.getUserInfo();
            int port = connectUri.getPort();
            String hostname = connectUri.getHost() == null ? "" : connectUri.getHost();
            String protocol = connectUri.getScheme();
            String password =
                    getIntent().getStringExtra("com.serverauditor.password");

            QuickConnectionProperties quickConnectionProperties
                    = new QuickConnectionProperties();

            String connectionType = protocol;

            if (protocol == null) {
                connectionType = ConnectionType.ssh.name();
            }

            quickConnectionProperties.setProtocol(connectionType);
            quickConnectionProperties.setUsername(userName);
            quickConnectionProperties.setHost(hostname);
            quickConnectionProperties.setPort(port);
            if (password != null) {
                quickConnectionProperties.setPassword(password);
            }

            // The hosts page is shown first, and then it opens the quick connection.
            navigator.selectFragmentAndShow(hostsFragment);
            hostsFragment.openQuickConnection(quickConnectionProperties);
        }
    }

    private void initHistoryListenerBinding() {
        // The history page gets actions that open connections through the shared connection
        // listener.
        HistoryActions actions = new HistoryActions(
                this,
                listenerManager.connectionListener,
                listenerManager.historyListener
        );

        historyFragment.setConnectionHandler(actions);

    }

    private void initSyncListeners() {
        // Wires up the terminals page: its actions use the shared connection listener, and its
        // quick and serial connect buttons use terminalsListener.
        TerminalsActions terminalsActions = new TerminalsActions(this, listenerManager.connectionListener);
        terminalsFragment.setTerminalsActions(terminalsActions);
        terminalsFragment.setConnectionActionsListener(this.terminalsListener);

    }

    private void closeSnippetTargetIfOpen() {
        // Pops only when the run page is the current page and there is an entry to pop.
        if (currentFragment != null && currentFragment.equals(snippetTargetFragment)
                && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void showWelcomeIfNeeded() {
        // Skipped once the welcome screen flag is set in the insensitive repository. Otherwise the
        // welcome flow opens only when signed out, without an animation.
        if (TermiusStorage.getInstance().getInsensitiveKeyValueRepository().getBoolean(WelcomeScreenPresenter.screenName, false)) {
            return;
        }

        if (!TermiusStorage.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction("redesignedWelcomeFlowAction");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            welcomeLauncher.launch(intent);
        }
    }

    private void initNotificationPresenter() {
        // Both view models are scoped to this activity. The help desk model gets helpDeskCallbacks
        // to show its pages.
        ViewModelProvider vmProvider = new ViewModelProvider(this);
        notificationPresenter = vmProvider.get(MainScreenNotificationPresenter.class);

        HelpDeskNavigator helpDeskNavigator = vmProvider.get(HelpDeskNavigationModel.class);

        helpDeskNavigator.createMainView(helpDeskCallbacks);
    }

    private final HelpDeskNavigator.Callbacks helpDeskCallbacks = new HelpDeskNavigator.Callbacks() {
        // Help desk pages are not in the map, so they check no drawer item. They go onto the back
        // stack.
        @Override
        public void showMainScreen() {
            HelpDeskMainFragment fragment = new HelpDeskMainFragment();

            navigator.showFragment(fragment, indexOfFragment(fragment), true);
        }

        @Override
        public void showDetailsScreen(final String email) {
            HelpDeskDetailsFragment fragment = new HelpDeskDetailsFragment(email);
            navigator.showFragment(fragment, indexOfFragment(fragment), true);
        }

    };

    private class FragmentNavigator {

        /**
         * The fragment must implement ListLoadingHost, or the cast throws. Does nothing while the
         * activity is finishing or destroyed. Otherwise it pops one entry and matches the page by
         * title resource id to check its drawer item and save it as the last page.
         */
        private void selectFragmentAndShow(Fragment fragment) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            getSupportFragmentManager().popBackStack();

            int selectedFragmentId = ((ListLoadingHost) fragment).getTitleResId();
            if (selectedFragmentId == terminalsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.terminals_nav_item);
                currentScreen = NavigationScreen.Terminals;
                saveLastOpenedScreen(currentScreen);
            } else if (selectedFragmentId == hostsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.hosts_nav_item);
                currentScreen = NavigationScreen.Hosts;
                saveLastOpenedScreen(currentScreen);
                // Selecting hosts also reloads its list, and selecting rules reloads the rules and
                // badges.
                listenerManager.hostsListener.onChanged(null);
            } else if (selectedFragmentId == pfRulesFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.pf_rules_nav_item);
                currentScreen = NavigationScreen.PFRules;
                saveLastOpenedScreen(currentScreen);
                listenerManager.pfRulesListener.onRulesChanged();
            } else if (selectedFragmentId == historyFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.histories_nav_item);
                currentScreen = NavigationScreen.History;
                saveLastOpenedScreen(currentScreen);
            } else if (sftpFragment != null && selectedFragmentId == sftpFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.sftp_nav_item);
                ensureSftpFragment();
                currentScreen = NavigationScreen.Sftp;
                saveLastOpenedScreen(currentScreen);
                AvoAnalytics.getInstance().logSftpOpened(Avo.SftpEntryPoint.MENU);
            } else if (selectedFragmentId == keychainFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.keychains_nav_item);
                currentScreen = NavigationScreen.Identities;
                saveLastOpenedScreen(currentScreen);
            } else if (selectedFragmentId == knownHostsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.known_hosts_nav_item);
                currentScreen = NavigationScreen.KnownHosts;
                saveLastOpenedScreen(currentScreen);
            }

            // Only the settings and panel pages go onto the back stack. The other main pages
            // replace the frame without an entry.
            boolean isShouldBackStackFragment = fragment instanceof SettingsFragment
                    || fragment instanceof NavPanelFragment;

            navigator.showFragment(
                    fragment,
                    indexOfFragment(fragment),
                    isShouldBackStackFragment
            );
        }

        private void showFragment(Fragment fragment, int menuItemId, boolean isAddToBackStack) {
            // Resets the floating button only when the page changes. The transaction runs on the
            // previous page's fragment manager when it has one, otherwise on the activity's.
            Fragment lastFragment = currentFragmentLast;
            if (fragment != lastFragment) {
                // A page that offers an add action sets the floating button's action and shows it.
                FloatingActionButton fab = findViewById(R.id.material_fab);
                fab.setOnClickListener(null);
                fab.hide();
            }
            currentFragmentLast = fragment;

            currentFragment = currentFragmentLast;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentManager lastFragmentManager = lastFragment != null
                    && lastFragment.getFragmentManager() != null
                    ? lastFragment.getFragmentManager()
                    : fragmentManager;

            FragmentTransaction transaction = lastFragmentManager.beginTransaction();
            MenuItem menuItem = navView.getMenu().findItem(menuItemId);

            if (menuItem != null) {
                menuItem.setChecked(true);
            }

            if (lastFragment != null) {
                // No fade is applied when leaving a page whose class name contains
                // SettingsBackgroundWrapper.
                if (!lastFragment.getClass().toString().contains("SettingsBackgroundWrapper")) {
                    transaction.setCustomAnimations(
                            R.anim.fadein,
                            R.anim.fadeout,
                            R.anim.fadein,
                            R.anim.fadeout
                    );
                }
            } else {
                transaction.setCustomAnimations(
                        R.anim.fadein,
                        R.anim.fadeout,
                        R.anim.fadein,
                        R.anim.fadeout
                );
            }

            if (isAddToBackStack) {
                transaction.replace(R.id.content_frame, fragment).addToBackStack(null);
            } else {
                transaction.replace(R.id.content_frame, fragment);
            }

            transaction.commit();
        }

        private void openGroupEditor(GroupDBModel groupDBModel) {
            // Builds the editor from the group's database id and config id and adds it to the back
            // stack.
            AvoAnalytics.getInstance().logGroupEditorOpened();
            Long sshConfigId = groupDBModel.getSshConfigId();
            GroupEditorFragment fragment = GroupEditorFragment.newInstance(
                    groupDBModel.getIdInDatabase(),
                    sshConfigId);
            showFragment(fragment, indexOfFragment(fragment), true);
        }

        private void openKnownHostsFragment() {
            // Shows whatever onHostOpened last stored in knownHostDetailsFragment, so that field
            // must be set first.
            KnownHostsFragment transactionFragment = knownHostDetailsFragment;
            showFragment(
                    transactionFragment,
                    indexOfFragment(knownHostDetailsFragment),
                    true);
        }

        private void openConnectionFragment(Connection connection) {
            // A local connection opens the local details page and a remote one opens the remote
            // details page. Any other host type does nothing.
            switch (connection.getHostType()) {
                case local:
                    LocalActiveConnectionFragment active =
                            (LocalActiveConnectionFragment) LocalActiveConnectionFragment.newInstance(connection);
                    showFragment(active, indexOfFragment(active), true);
                    break;
                case remote:
                    Fragment activeConnectionFragment =
                            RemoteActiveConnectionFragment.newInstance(connection);
                    showFragment(activeConnectionFragment, indexOfFragment(activeConnectionFragment), true);
                    break;
                default:
                    break;
            }
        }

        private void openUsedHostFragment(UsedHost usedHost, ResultReceiver receiver) {
            // The details page gets the receiver that opens the connection when it reports back.
            Fragment usedHostsFragment = ConnectionDetailsFragment.Companion.newInstance(usedHost, receiver);

            showFragment(usedHostsFragment, indexOfFragment(usedHostsFragment), true);
        }

        private void openIdentityFragment(Identity identity) {
            // A null identity opens an empty editor for a new identity.
            IdentityEditorFragment identityFragment = new IdentityEditorFragment();

            if (identity != null) {
                identityFragment.setIdentity(identity);
            }

            int indexOfIdentityFragment = indexOfFragment(identityFragment);
            showFragment(identityFragment, indexOfIdentityFragment, true);
        }

        private void openSnippetFragment(SnippetDBModel snippet) {
            // A null snippet opens the editor for a new one with no package id. No host is preset,
            // and both flags are false.
            Long definedHost = null;

            SnippetEditorScreen snippetEditorScreen = SnippetEditorScreen.newInstance(
                    snippet,
                    snippet == null ? null : snippet.getPackageId(),
                    definedHost,
                    false,
                    false
            );

            int fragmentId = indexOfFragment(snippetEditorScreen);

            showFragment(snippetEditorScreen, fragmentId, true);
        }

        private void openSnippetTarget(SnippetItem snippet) {
            // Stores the snippet for snippetRunListener before showing the page, because the
            // listener reads snippetToRun when the user picks targets.
            snippetToRun = snippet;
            snippetTargetFragment.setSnippet(snippet);
            snippetTargetFragment.setSelectionListener(snippetRunListener);
            showFragment(snippetTargetFragment, indexOfFragment(snippetTargetFragment), true);
        }

        private void openConnection(Connection connection, boolean showLoader, boolean isTransportConnection) {
            openConnectionWithFlags(connection, showLoader, isTransportConnection, false);
        }

        private void openConnectionWithFlags(Connection connection, boolean showLoader, boolean isTransportConnection, boolean isLocalConnection) {
            // For analytics, transport takes precedence over local, and otherwise a plain
            // connection is logged. showLoader only decides whether the page goes onto the back
            // stack. Other host types do nothing.
            switch (connection.getHostType()) {
                case local:
                    if (isTransportConnection) {
                        AvoAnalytics.getInstance().logTransportConnectionOpened();
                    } else if (isLocalConnection) {
                        AvoAnalytics.getInstance().logLocalConnectionOpened();
                    } else {
                        AvoAnalytics.getInstance().logConnectionOpened();
                    }

                    Fragment localFragment =
                            LocalTerminalFragment.newInstance(connection);
                    showFragment(localFragment, indexOfFragment(localFragment), showLoader);
                    break;
                case remote:
                    if (isTransportConnection) {
                        AvoAnalytics.getInstance().logTransportConnectionOpened();
                    } else if (isLocalConnection) {
                        AvoAnalytics.getInstance().logLocalConnectionOpened();
                    } else {
                        AvoAnalytics.getInstance().logConnectionOpened();
                    }

                    Fragment sshFragment =
                            RemoteTerminalFragment.newInstance(connection);
                    showFragment(sshFragment, indexOfFragment(sshFragment), showLoader);
                    break;
                default:
                    break;
            }
        }

        private void openQuickConnect(View transitionView) {
            // Does nothing when quick connect is already shown. A given view becomes a shared
            // element for the transition.
            Fragment activeFragment
                    = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (activeFragment instanceof QuickConnectFragment) {
                return;
            }
            QuickConnectFragment fragment = new QuickConnectFragment();
            fragment.setListener(quickConnectListener);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (transitionView != null) {
                transaction.addSharedElement(transitionView, "quick_connect_open");
            }
            transaction.setCustomAnimations(
                    R.anim.fadein,
                    R.anim.fadeout,
                    R.anim.fadein,
                    R.anim.fadeout
            );

            transaction.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        }

        private void openSerialConnect() {
            // Does nothing while the serial page is already shown. Otherwise it fades the page in
            // with a back-stack entry.
            if (isSerialFragmentShown()) {
                return;
            }

            SerialConnectParameters parameters = new SerialConnectParameters();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.fadein,
                    R.anim.fadeout,
                    R.anim.fadein,
                    R.anim.fadeout
            );

            transaction.replace(R.id.content_frame, parameters).addToBackStack(null).commit();
        }

        /**
         * Opens the team presence destination in the pop-up-when-large activity.
         */
        private void openTeamPresenceFlow() {
            NavigationPopUpWhenLargeActivity.Companion.start(
                    SshNavigationDrawerActivity.this,
                    NavigationPopUpWhenLargeActivity.NavigationDestination.TeamPresenceFlow.INSTANCE);
        }

        private void registerBackStackListener() {
            // The listener stays registered for the life of the activity's fragment manager.
            getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener());
        }

        private boolean isSerialFragmentShown() {
            // True when the serial connect parameters page is in the content frame. Both
            // handleUsbAttached and openSerialConnect rely on it.
            return getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame) instanceof SerialConnectParameters;
        }

        public Fragment getDefaultFragment() {
            // An unknown stored name falls back to Hosts, and the result is saved back. Sftp
            // creates the SFTP page through ensureSftpFragment, whatever the feature flags and
            // account type.
            try {
                String fragmentName = keyValueRepository.getString("LastOpenedFragment", NavigationScreen.Hosts.name());
                currentScreen = NavigationScreen.valueOf(fragmentName);
            } catch (IllegalArgumentException e) {
                currentScreen = NavigationScreen.Hosts;
            }
            saveLastOpenedScreen(currentScreen);
            switch (currentScreen) {
                case Terminals:
                    return terminalsFragment;
                case Hosts:
                    return hostsFragment;
                case PFRules:
                    return pfRulesFragment;
                case Sftp:
                    return ensureSftpFragment();
                case History:
                    return historyFragment;
                case Identities:
                    return keychainFragment;
                case KnownHosts:
                    return knownHostsFragment;
                default:
                    return hostsFragment;
            }
        }

    }

    private void openMasterPasswordFlow(String userName) {
        // When the tracked current activity implements StringResultListener, it gets the username
        // directly. Otherwise the master password screen opens with clear-top.
        Activity activity = ActivityTracker.INSTANCE.getCurrentActivity();

        if (activity instanceof StringResultListener) {
            ((StringResultListener) activity).onResult(userName);
        } else {
            Intent intent = new Intent(this, NavigationPopUpWhenLargeProtectedActivity.class);
            intent.setAction("masterPasswordFlow");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            MasterPasswordArgs.Builder args = new MasterPasswordArgs.Builder(userName);
            intent.putExtras(args.build().toBundle());
            masterPasswordLauncher.launch(intent);
        }
    }

    private void saveLastOpenedScreen(NavigationScreen lastOpenedScreen) {
        currentScreen = lastOpenedScreen;
        // An enum's toString returns its constant name unless overridden, which is what
        // getDefaultFragment's valueOf expects.
        keyValueRepository.edit()
                .putString("LastOpenedFragment", currentScreen.toString())
                .apply();
    }

    private void notifyFragmentAttached(Fragment fragment) {
        // Pages that are not ListLoadingHost leave the action bar as it is.
        if (fragment instanceof ListLoadingHost) {
            ListLoadingHost hostsTab = (ListLoadingHost) fragment;

            if (actionBarHelper != null) {
                actionBarHelper.update(hostsTab);
            }
        }
    }

    private void updateBottomNavVisibility(Boolean isLoggedIn) {
        updateBottomPadding(isLoggedIn);
    }

    /**
     * Ignores the lock value and always uses the current login state.
     */
    private void refreshBottomNavPadding(Boolean isLocked) {
        updateBottomPadding(TermiusStorage.getInstance().isLoggedIn());
    }

    private void hideKeyboard() {
        // Uses the drawer layout's window token, so the keyboard hides whichever view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
    }

    private void populateFragmentMap() {
        // Clears the map, dropping the SFTP and snippets entries. The ensure methods put them back
        // when they are offered.
        fragmentsByMenuId.clear();
        fragmentsByMenuId.put(R.id.hosts_nav_item, hostsFragment);
        fragmentsByMenuId.put(R.id.terminals_nav_item, terminalsFragment);
        fragmentsByMenuId.put(R.id.pf_rules_nav_item, pfRulesFragment);
        fragmentsByMenuId.put(R.id.keychains_nav_item, keychainFragment);
        fragmentsByMenuId.put(R.id.histories_nav_item, historyFragment);
        fragmentsByMenuId.put(R.id.known_hosts_nav_item, knownHostsFragment);
        fragmentsByMenuId.put(R.id.settings_nav_item, settingsFragment);
        fragmentsByMenuId.put(R.id.feedback_nav_item, feedbackFragment);
    }

    private Fragment ensureSftpFragment() {
        // Creates the page once, with an empty host-id stack. Each call sets the presenter again,
        // re-adds the map entry and shows the menu item.
        if (sftpFragment == null) {
            sftpFragment = new SftpFragment();
            ArrayList<Long> stack = new ArrayList<>();
            sftpFragment.setHostIdsStack(stack);
        }
        sftpFragment.setHostsPresenter(sftpHostsPresenter);
        fragmentsByMenuId.put(R.id.sftp_nav_item, sftpFragment);
        navView.getMenu().findItem(R.id.sftp_nav_item).setVisible(true);
        return sftpFragment;
    }

    private Fragment ensureSnippetsFragment() {
        if (snippetsFragment == null) {
            SnippetClickListener syncTrigger = new SnippetClickListener() {
                @Override
                public void onSnippetClick(long id) {
                    SnippetDBModel snippet = snippetDbAdapter.getItemByLocalId(id);
                    navigator.openSnippetFragment(snippet);
                }

                @Override
                public void onSnippetRun(long id) {
                    // A snippet with at least one variable opens the variable setup flow, whose
                    // result is handled by snippetVariablesLauncher. Without variables it goes
                    // straight to the run page.
                    SnippetItem snippet = new SnippetItem(snippetDbAdapter.getItemByLocalId(id));
                    SnippetVariablesInteractor variables = new SnippetVariablesInteractor(TermiusStorage.getInstance());
                    if (variables.countVariables(variables.parseVariables(snippet.getScriptStructure())) > 0) {
                        Intent intent = new Intent(SshNavigationDrawerActivity.this, FragmentNavigationContainerActivity.class);
                        intent.setAction("snippetVariableSetupFlow");
                        intent.putExtras(new SnippetArgs(snippet, -1, false, SnippetSourceOrigin.SnippetsList, false).toBundle());
                        snippetVariablesLauncher.launch(intent);
                    } else {
                        navigator.openSnippetTarget(snippet);
                    }
                }

                @Override
                public void onNewSnippet() {
                    navigator.openSnippetFragment(null);
                }
            };

            // The page and its click listener are created only once. Later calls only restore the
            // map entry and the menu item.
            snippetsFragment = new SnippetsFragment();
            snippetsFragment.setListener(syncTrigger);
        }
        fragmentsByMenuId.put(R.id.snippets_nav_item, snippetsFragment);
        navView.getMenu().findItem(R.id.snippets_nav_item).setVisible(true);
        return snippetsFragment;
    }

    /**
     * A positive count shows its digits, for example 3 shows "3". Zero or less clears the text.
     * The item's action view must be a TextView.
     */
    private void setNavItemCount(int menuId, int count) {
        ((TextView) navView
                .getMenu()
                .findItem(menuId)
                .getActionView())
                .setText(count > 0 ? String.valueOf(count) : null);

    }

    /**
     * Works like setNavItemCount. It is used for the terminal sessions count.
     */
    private void setNavItemBadge(int menuId, int count) {
        TextView textView = (TextView) navView
                .getMenu()
                .findItem(menuId)
                .getActionView();

        textView.setText(count > 0 ? String.valueOf(count) : null);
    }


}
