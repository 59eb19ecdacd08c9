package app.history

import android.content.DialogInterface
import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.history.HistoryItemViewModel
import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties
import app.accounts.JsonPairCodec
import app.analytics.AnalyticsTypes
import app.analytics.AvoAnalytics
import app.cache.LastConnectionRepository
import app.connection.ConnectionType
import app.databinding.FragmentConnectionDetailsBinding
import app.di.ServiceLocator
import app.dialogs.DialogBuilder
import app.base.BaseFragment
import app.hostmenu.AdvancedSettingsPresenterImpl
import app.hostmenu.SharedStateHolder
import app.screens.ListLoadingHost
import app.lannovio.ErrorDialogBuilder
import app.navigation.SearchStateEvent
import sessionevents.SessionConnectedEvent
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.Subscribe

/**
 * Screen showing the details of one past connection taken from its arguments. Its menu can
 * reconnect, delete the record or send a result back through the supplied receiver, and it follows
 * session updates from the shared event holder while started.
 */
class ConnectionDetailsFragment : BaseFragment(), ListLoadingHost {
    companion object {
        /**
         * Factory that packs the host and receiver into the arguments under the keys that
         * onCreateView and openHistoryAndFinish read later. If the "connection_bundle" entry is
         * missing, currentUsedHost stays unset and onViewCreated throws on its first access.
         */
        fun newInstance(usedHost: UsedHost, resultReceiver: ResultReceiver): Fragment {
            return ConnectionDetailsFragment().withArguments(usedHost, resultReceiver)
        }

        /**
         * Extension that returns the same fragment so newInstance can chain the call; it replaces
         * any arguments bundle already set.
         */
        private fun Fragment.withArguments(host: UsedHost, receiver: ResultReceiver): Fragment {
            arguments = Bundle().apply {
                putParcelable("connection_bundle", host)
                putParcelable("result_receiver_bundle", receiver)
            }
            return this
        }
    }

    /**
     * Holds the view binding only between onCreateView and onDestroyView; getBinding throws
     * outside that window.
     */
    private var binding: FragmentConnectionDetailsBinding? = null
    /**
     * Assigned from the arguments in onCreateView, and every later use relies on that having
     * happened first.
     */
    private lateinit var currentUsedHost: UsedHost

    /**
     * Starts as the history record id and becomes the session id once startSession's callback
     * runs. The event handlers match and look up sessions with it, converting it to Int for
     * SessionManager.
     */
    private var connectionId: Long = 0

    /**
     * Action view of the reconnect menu item; it is null until the options menu is created, so
     * every use goes through safe calls.
     */
    private var reconnectView: ImageView? = null
    private var addToHostItem: MenuItem? = null
    private var deleteItem: MenuItem? = null

    /**
     * Rotation played on the reconnect icon while a session starts; it is set to repeat forever,
     * so only clearAnimation stops it.
     */
    private lateinit var reconnectRotation: Animation
    private lateinit var historyItemViewModel: HistoryItemViewModel

    override fun getTitleResId(): Int = R.string.connect_to

    private val envParser = JsonPairCodec(ServiceLocator.instance.json)

    /**
     * Label for the connection row. Telnet and local use the enum's string, and ssh shows the mosh
     * string when mosh is enabled and the ssh enum string otherwise. Any other type gives null,
     * which hides the row in onViewCreated.
     */
    private fun describeConnectionType(host: UsedHost): String? {
        return when (host.type) {
            ConnectionType.telnet,
            ConnectionType.local -> host.type.toString()
            ConnectionType.ssh -> if (host.safeSshProperties.isUseMosh) {
                getString(R.string.mosh)
            } else {
                ConnectionType.ssh.toString()
            }
            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both lateinit fields are assigned only when an activity is attached; the view model is
        // scoped to this fragment through this@ConnectionDetailsFragment.
        activity?.apply {
            historyItemViewModel = ViewModelProvider(this@ConnectionDetailsFragment)[HistoryItemViewModel::class.java]
            reconnectRotation = AnimationUtils.loadAnimation(this, R.anim.rotate_reconnect)
                .apply { repeatCount = Animation.INFINITE }
        }
        // Required so that onCreateOptionsMenu runs and the reconnect, add and delete items exist.
        setHasOptionsMenu(true)
    }

    //region ==================== UI Lifecycle ====================
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connection_editor_menu, menu)
        setupReconnectAction(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Replaces the reconnect item's action view with a custom ImageView so it can be animated,
     * copying the item's icon onto it. The add and delete items are kept so a reconnect can
     * disable them.
     */
    private fun setupReconnectAction(menu: Menu) {
        val reconnectItem = menu.findItem(R.id.reconnect)
        reconnectView = (reconnectItem.setActionView(R.layout.reconnect_image_view)
            .actionView as ImageView)
            .apply {
            setImageDrawable(reconnectItem.icon)
            setOnClickListener { startReconnect(it) }
        }

        addToHostItem = menu.findItem(R.id.add_to_host)
        deleteItem = menu.findItem(R.id.delete)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Reads the host passed by newInstance; connectionId begins as the record id, e.g. 42,
        // until a reconnect replaces it with a session id.
        arguments?.getParcelable<UsedHost>("connection_bundle")?.let { host ->
            currentUsedHost = host
            connectionId = host.id
        }

        binding = FragmentConnectionDetailsBinding.inflate(inflater, container, false)
        // Tells listeners on the shared holder to turn search off while this screen is shown;
        // onDestroyView posts the matching true event.
        SharedStateHolder.getInstance().post(SearchStateEvent(false))
        return wrapRootView(getBinding().root)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the destroyed view hierarchy is not retained; any bind call after this would
        // throw through getBinding.
        binding = null
        SharedStateHolder.getInstance().post(SearchStateEvent(true))
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop, so the @Subscribe handlers below run
        // only in that span.
        SharedStateHolder.getInstance().register(this)
    }

    override fun onStop() {
        SharedStateHolder.getInstance().unregister(this)
        // Stops the spinning and restores the click listener that startReconnect removed, so the
        // icon is idle and tappable after the screen returns.
        reconnectView?.apply {
            setOnClickListener { startReconnect(it) }
            clearAnimation()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = TermiusApplication.getTermiusAppContext()
        // Fills the view model from the stored record first; the observers attached further down
        // receive these current values as soon as they are attached.
        historyItemViewModel.update(ctx, currentUsedHost)
        // Environment variables are stored as JSON pairs. They are decoded and joined one per line
        // as name=value, e.g. pairs (LANG, C) and (TERM, xterm) become "LANG=C\nTERM=xterm".
        val environmentVariablesText = StringBuilder()
        if (!TextUtils.isEmpty(currentUsedHost.safeSshProperties.environmentVariables)) {
            envParser
                .fromJson(currentUsedHost.safeSshProperties.environmentVariables)
                .forEach { userValues ->
                    if (environmentVariablesText.isNotEmpty()) {
                        environmentVariablesText.append("\n")
                    }
                    environmentVariablesText
                        .append(userValues.first)
                        .append("=")
                        .append(userValues.second)
                }
            // An empty decoded list leaves the view model value unchanged rather than clearing it;
            // only a blank stored string sets it to null.
            if (!environmentVariablesText.isEmpty()) {
                historyItemViewModel.environmentVariable.value = environmentVariablesText.toString()
            }
        } else {
            historyItemViewModel.environmentVariable.value = null
        }

        // Only local hosts have a working-directory row; ssh and every other type give null, which
        // hides it.
        val localProperties: LocalProperties? = when (currentUsedHost.type) {
            ConnectionType.ssh -> {
                null
            }
            ConnectionType.local -> currentUsedHost.localProperties
            else -> null
        }
        // Port, user, password and proxy rows come from ssh or telnet properties; any other type
        // hides all four in the final else branch.
        val remoteProperties: ConnectionRemoteProperties? = when (currentUsedHost.type) {
            ConnectionType.ssh -> currentUsedHost.sshProperties
            ConnectionType.telnet -> currentUsedHost.telnetProperties
            else -> null
        }

        if (localProperties == null) {
            getBinding().layoutLocalTerminalPwd.visibility = View.GONE
        } else {
            getBinding().layoutLocalTerminalPwd.visibility = View.VISIBLE
            getBinding().txtLocalTerminalPwdValue.text = localProperties.localPath
        }

        // The mosh row depends only on the mosh flag of the ssh properties, not on the host type.
        if (currentUsedHost.safeSshProperties.isUseMosh) {
            getBinding().layoutMoshServerCommand.visibility = View.VISIBLE
            getBinding().txtMoshServerCommandValue.text = currentUsedHost.safeSshProperties.moshServerCommand
        } else {
            getBinding().layoutMoshServerCommand.visibility = View.GONE
        }

        // Each observer is tied to the view lifecycle, so updates stop once the view is destroyed
        // and the bind methods do not reach a null binding.
        historyItemViewModel.environmentVariable.observe(viewLifecycleOwner, ::bindEnvironment)
        historyItemViewModel.alias.observe(viewLifecycleOwner, ::bindAlias)
        historyItemViewModel.errorMessage.observe(viewLifecycleOwner, ::bindError)
        historyItemViewModel.status.observe(viewLifecycleOwner, ::bindStatus)
        historyItemViewModel.connectionTime.observe(viewLifecycleOwner, ::bindConnectionTime)
        historyItemViewModel.relativeDate.observe(viewLifecycleOwner, ::bindRelativeDate)

        // Local sessions never show a host row; other types show it only when the host string is
        // non-empty.
        if (currentUsedHost.type != ConnectionType.local) {
            if (!TextUtils.isEmpty(currentUsedHost.host)) {
                getBinding().layoutHostValue.visibility = View.VISIBLE
                getBinding().txtHostValue.text = currentUsedHost.host
            } else {
                getBinding().layoutHostValue.visibility = View.GONE
            }
        } else {
            getBinding().layoutHostValue.visibility = View.GONE
        }

        describeConnectionType(currentUsedHost).let { typeName ->
            if (typeName.isNullOrEmpty()) {
                getBinding().layoutConnection.visibility = View.GONE
            } else {
                getBinding().layoutConnection.visibility = View.VISIBLE
                getBinding().valueConnection.text = typeName
            }
        }

        if (remoteProperties != null) {
            getBinding().layoutPort.visibility = View.VISIBLE
            // The row shows portOrDefaultValue for both ssh and telnet hosts.
            getBinding().txtPortValue.text = remoteProperties.portOrDefaultValue.toString()

            if (remoteProperties.user.isNullOrEmpty()) {
                getBinding().layoutUsername.visibility = View.GONE
            } else {
                getBinding().layoutUsername.visibility = View.VISIBLE
                getBinding().txtUsernameValue.text = remoteProperties.user
            }

            if (remoteProperties.password.isNullOrEmpty()) {
                getBinding().layoutPwd.visibility = View.GONE
            } else {
                getBinding().layoutPwd.visibility = View.VISIBLE
                // The stored password is never displayed directly; it first passes through the
                // masking helper.
                getBinding().txtPwd.text = AdvancedSettingsPresenterImpl
                        .prepareLabelValueToMask(remoteProperties.password)
            }

            if (remoteProperties.proxy != null) {
                getBinding().layoutProxy.visibility = View.VISIBLE
                getBinding().txtProxyValue.text = remoteProperties.proxy.toString()
            } else {
                getBinding().layoutProxy.visibility = View.GONE
            }
        } else {
            getBinding().layoutPort.visibility = View.GONE
            getBinding().layoutUsername.visibility = View.GONE
            getBinding().layoutPwd.visibility = View.GONE
            getBinding().layoutProxy.visibility = View.GONE
        }
    }
    //endregion

    //region ================= View updating =================
    private fun bindEnvironment(environment: String?) {
        // Like bindError, bindConnectionTime and bindRelativeDate, this hides its row on null or
        // empty input and shows the text otherwise. bindAlias and bindStatus set their text
        // directly, including null.
        if (environment.isNullOrEmpty()) {
            getBinding().layoutEnvironmentVariables.visibility = View.GONE
        } else {
            getBinding().layoutEnvironmentVariables.visibility = View.VISIBLE
            getBinding().txtEnvironmentVariables.text = environment
        }
    }

    private fun bindAlias(alias: CharSequence?) {
        getBinding().txtHost.text = alias
    }

    private fun bindError(error: String?) {
        if (error.isNullOrEmpty()) {
            getBinding().layoutErrorMessage.visibility = View.GONE
        } else {
            getBinding().layoutErrorMessage.visibility = View.VISIBLE
            getBinding().txtErrorMessage.text = error
        }
    }

    private fun bindStatus(status: String?) {
        getBinding().txtConnectionState.text = status
    }

    private fun bindConnectionTime(time: String?) {
        if (time.isNullOrEmpty()) {
            getBinding().layoutDuration.visibility = View.GONE
        } else {
            getBinding().layoutDuration.visibility = View.VISIBLE
            getBinding().txtDuration.text = time
        }
    }

    private fun bindRelativeDate(relativeDate: String?) {
        if (relativeDate.isNullOrEmpty()) {
            getBinding().layoutConnectedDate.visibility = View.GONE
        } else {
            getBinding().layoutConnectedDate.visibility = View.VISIBLE
            getBinding().txtConnectedDate.text = relativeDate
        }
    }
    //endregion

    //region ==================== View Actions ====================
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Delete opens a confirmation and add_to_host sends a result to the caller. Both report
        // the item as handled, and other items go to the superclass.
        return when(item.itemId) {
            R.id.delete -> onDeleteSelected()
            R.id.add_to_host -> openHistoryAndFinish()
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Records the history screen in analytics, then sends code 0 with no data to the receiver
     * stored in the arguments. If no receiver was stored, nothing is sent, and true is returned
     * either way.
     */
    private fun openHistoryAndFinish(): Boolean {
        AvoAnalytics.getInstance().trackScreen(AnalyticsTypes.HistoryScreen.HISTORY)
        requireArguments()
                .getParcelable<ResultReceiver>("result_receiver_bundle")
                ?.send(0, null)
        return true
    }

    private fun onDeleteSelected(): Boolean {
        confirmDelete()
        return true
    }

    private fun confirmDelete() {
        val lastConnectionsRepository = LastConnectionRepository.getInstance()

        // The dialog title falls back to the host when the alias is null or blank.
        val name = currentUsedHost.alias.takeUnless { it.isNullOrBlank() }
                ?: currentUsedHost.host

        // One listener serves both buttons. Only the positive button deletes, and either button
        // closes the dialog.
        val deleteListener = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Blocks until the repository call finishes, before leaving the screen. With sync
                // enabled the record is marked deleted by its server id; otherwise it is removed
                // by its local id.
                runBlocking {
                    if (TermiusStorage.getInstance().isSyncEnabled()) {
                        lastConnectionsRepository.markDeletedByServerId(currentUsedHost.remoteId)
                    } else {
                        lastConnectionsRepository.deleteById(currentUsedHost.id)
                    }
                }

                // Leaves the details screen once the record has been handled.
                requireFragmentManager().popBackStack()
            }
            dialog.cancel()
            dialog.dismiss()
        }
        val dialog = ErrorDialogBuilder(DialogBuilder(requireContext()))
                .setTitle(name)
                .setPositiveButton(R.string.ok, deleteListener)
                .setNegativeButton(R.string.cancel, deleteListener)
                .create()

        dialog.show()
    }

    /**
     * Reverses startReconnect: it stops the spinning, restores the click listener and re-enables
     * the add and delete items.
     */
    private fun resetReconnect() {
        reconnectView?.apply {
            clearAnimation()
            setOnClickListener { startReconnect(it) }
        }
        addToHostItem?.isEnabled = true
        deleteItem?.isEnabled = true
    }

    /**
     * Spins the tapped view and removes the listener so a second tap cannot queue another session.
     * It disables add and delete until resetReconnect, then queues the session.
     */
    private fun startReconnect(reconnectView: View) {
        reconnectView.startAnimation(reconnectRotation)
        this.reconnectView?.setOnClickListener(null)
        addToHostItem?.isEnabled = false
        deleteItem?.isEnabled = false
        startSession()
    }
    //endregion

    private fun startSession() {

        // The callback receives the new session id. The view model is refreshed from that active
        // connection, and connectionId switches to the session id so the event handlers track it.
        TerminalConnectionManager.enqueueStartTerminalSession(currentUsedHost) { sessionId ->
            val ctx = TermiusApplication.getTermiusAppContext()
            historyItemViewModel.update(ctx, SessionManager.getInstance().getActiveConnection(sessionId))
            connectionId = sessionId.toLong()
        }
    }

    //region ========= Events handling ==========
    @Subscribe
    fun onHistoryUpdated(ignore: HistoryUpdatedEvent) {
        // On every history update, refreshes from the tracked connection and resets the reconnect
        // controls unless it is still connecting. If SessionManager has no active connection for
        // connectionId, the event is ignored.
        SessionManager.getInstance().getActiveConnection(connectionId.toInt())?.let { currentConnection ->
            if (currentConnection.connectionStatus != ConnectionState.connecting)
                resetReconnect()
            historyItemViewModel.update(TermiusApplication.getTermiusAppContext(), currentConnection)
        }
    }

    @Subscribe
    fun onSessionConnected(event: SessionConnectedEvent) {
        // Reacts only to the session being tracked; a zero id never matches. A match refreshes the
        // view, resets the reconnect controls unless the connection is still connecting, then pops
        // the back stack to leave the screen.
        if (connectionId > 0 && connectionId == event.sessionId) {
            SessionManager.getInstance().getActiveConnection(connectionId.toInt())?.let { currentConnection ->
                if (currentConnection.connectionStatus != ConnectionState.connecting)
                    resetReconnect()
                historyItemViewModel.update(TermiusApplication.getTermiusAppContext(), currentConnection)
            }
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    //endregion

    private fun getBinding(): FragmentConnectionDetailsBinding {
        // Throws IllegalStateException when called before onCreateView or after onDestroyView.
        return binding ?: throw IllegalStateException()
    }
}
