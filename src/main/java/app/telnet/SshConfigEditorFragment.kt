/*
 * Edits the SSH settings of a host or group: the port, identity, startup snippet, agent
 * forwarding, host chain, proxy, environment variables, color scheme, charset and mosh. Each
 * sub-editor layout reports user actions to the presenter, and the presenter answers through the
 * IdentityEditorView methods here, most of which run their work inside bind(rootFragment). Edited
 * values collect in the SshProperties reached through propertiesOrNull. Group-level values from
 * getGroupSshProperties are passed along as a "full config", so a layout can show an inherited
 * value next to the group title. setupViews wires the layouts and fills the shared editors list,
 * onResume makes sure a properties object exists, and getNonNullProperties copies the port and
 * mosh fields from the views before handing the properties out.
 */
package app.telnet

import android.animation.LayoutTransition
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.CompoundButton
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentManager
import appearance.CharsetEditorFragment
import app.terminal.colorscheme.ColorSchemeSettingsFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.IdentityEditorView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.NavigationLong
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.proxy.Proxy
import proxytypes.ProxyType
import app.di.ServiceContainer
import com.server.auditor.ssh.client.navigation.EntityEditor
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.presenters.SshConfigEditorPresenter
import com.server.auditor.ssh.client.widget.editors.AgentForwardingEditorLayout
import com.server.auditor.ssh.client.widget.editors.ConfigPortEditorLayout
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout
import com.server.auditor.ssh.client.widget.editors.HostChainEditorLayout
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import com.server.auditor.ssh.client.widget.editors.MoshEditorLayout
import com.server.auditor.ssh.client.widget.editors.ProxyEditorLayout
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout
import com.server.auditor.ssh.client.widget.sharingmodeselector.CredentialsModeSelectorView
import coroutines.bind
import databinding.ProxyEditorDialogBinding
import databinding.SshConfigEditorBinding
import editoractions.CharsetActionsListener
import editoractions.ColorSchemeActionsListener
import editorstate.EditorState
import remoteconnections.RemoteTerminalFragment as HostEditorFragment
import java.util.Optional
import app.logging.ErrorLogger
import moxy.ktx.moxyPresenter
import navigation.EntityEditorArgs
import selection.EntityListFragment
import sshconfig.getGroupSshProperties
import app.terminal2.TerminalThemeManager
import utils.isEmptyIdentity
import utils.orDefault
import utils.textOf
import variable.ui.CreateVariableFragment
import vaultflow.VaultFlowData

/**
 * Declared open; isGroupEditor, getCharsetOrDefault and getColorSchemeForUI are the hooks a
 * subclass can override to change the picker variant and the fallback values.
 */
open class SshConfigEditorFragment(
    context: Context,
    rootFragment: HostEditorFragment,
    fragmentManager: FragmentManager,
    private val activityLauncher: ActivityResultLauncher<Intent>,
    pEntityType: String?,
    model: GroupDBModel?,
    val binding: SshConfigEditorBinding
) : BaseConfigEditorFragment<SshProperties>(context, rootFragment, fragmentManager, model, binding), IdentityEditorView {
    /**
     * Set only by bindChainingHost. It supplies the header when bindGroupModel runs without a
     * group, and it is forwarded to the entity editor in showIdentityDeleted.
     */
    var chainingHost: ChainingHost? = null
        private set
    /**
     * Filled by setCurrentHost; showIdentityDeleted forwards it only when entityType is "host".
     */
    private var hostId: Long? = null
    /**
     * Written by both bindGroupModel and setPortHint, so it holds the title of the group that was
     * bound last.
     */
    private var groupTitle: String = ""
    private var destinationName = ""
    /**
     * A null constructor argument falls back to "host", which is the only value
     * showIdentityDeleted tests for.
     */
    private var entityType = pEntityType ?: "host"
    private var sshTitle: String = context.getString(R.string.ssh)
    private var sshMoshTitle: String = context.getString(R.string.ssh_mosh)
    /**
     * Created through the moxyPresenter delegate, so the presenter instance comes from that
     * library's presenter store instead of being built on every access.
     */
    override val presenter: SshConfigEditorPresenter by moxyPresenter {
        SshConfigEditorPresenter()
    }
    /**
     * Checked shows the SSH title and the SSH settings block; unchecked shows the SSH/mosh title
     * and hides the block with GONE. In both cases the base class is told through
     * onProtocolSwitchChanged.
     */
    private val onSwitchCheckedListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
            binding.protocolTitle.text = sshTitle
            binding.sshSettingsLayout.visibility = View.VISIBLE
        } else {
            binding.protocolTitle.text = sshMoshTitle
            binding.sshSettingsLayout.visibility = View.GONE
        }
        onProtocolSwitchChanged(isChecked)
    }
    /**
     * Tapping anywhere in the container flips the switch, and that fires onSwitchCheckedListener.
     */
    private val onToggleClickListener = View.OnClickListener { binding.protocolSwitch.toggle() }
    /**
     * The pop removes the picker that showIdentityPicker pushed onto editorFragmentManager, which
     * returns the user to this editor.
     */
    private val onIdentitySelectedListener = EntityListFragment.OnEntitySelectedListener { item ->
        presenter.onIdentitySelected(item)
        editorFragmentManager.popBackStack()
    }
    /**
     * Same pattern for the key picker pushed by showSshKeyPicker.
     */
    private val onKeySelectedListener = EntityListFragment.OnEntitySelectedListener { item ->
        presenter.onKeySelected(item)
        editorFragmentManager.popBackStack()
    }

    /**
     * Hands the layout's port text and the default-port string resource to orDefault.
     * updatePropertiesFromViews only parses the result after it has checked that the raw text is
     * non-empty.
     */
    private fun getPortOrDefault(): String {
        val defaultValue = requireContext().getString(R.string.ssh_port_default_value)
        return orDefault(portLayout.port, defaultValue)
    }

    /**
     * Null when no group is bound; otherwise it returns the charset that groupSettingsProvider
     * stores for the group's database id.
     */
    private fun getCharsetFromDatabase(): String? {
        return groupModel?.let { groupModel ->
            groupSettingsProvider.getCharset(groupModel.idInDatabase)
        }
    }

    /**
     * True only when these properties carry no color scheme of their own but the bound group has
     * one stored. The result selects the inherited title that onResume shows.
     */
    private fun isColorSchemeOverridden(): Boolean {
        return propertiesOrNull?.colorScheme == null && getColorSchemeFromDatabase() != null
    }

    private fun getColorSchemeFromDatabase(): String? {
        return groupModel?.let { groupModel ->
            groupSettingsProvider.getColorScheme(groupModel.idInDatabase)
        }
    }

    /**
     * Adding the layout to editors means showIdentityId will push state into it. Users without pro
     * access also get a click handler that opens onboarding instead.
     */
    private fun setupEnvironmentVariablesEditor() {
        val layout = binding.environmentVariablesEditorLayout
        layout.setEnvironmentVariablesEditorCallback(createEnvironmentVariablesCallback())
        editors.add(layout)
        if (!AppStorage.getInstance().hasProAccess()) {
            layout.setOnClickListener { view -> openEnvironmentVariablesOnboarding(view) }
        }
    }

    /**
     * Calls onProtocolSwitchChanged directly as well. A CompoundButton only fires its listener
     * when the checked state really changes, so without this call an already unchecked switch
     * would never reach the base class.
     */
    private fun uncheckSwitch() {
        binding.protocolSwitch.isChecked = false
        onProtocolSwitchChanged(false)
    }

    private fun createCredentialsModeCallback(): CredentialsModeSelectorView.OnCredentialsModeSelectorCallback {
        return object : CredentialsModeSelectorView.OnCredentialsModeSelectorCallback {
            override fun onSelectorClicked() {
                presenter.onCredentialsModeSelectorClicked()
            }
        }
    }

    /**
     * Casts the view's context to Activity, so this only works while the layout is inflated with
     * an Activity context.
     */
    private fun openEnvironmentVariablesOnboarding(view: View) {
        OnboardingActivity.start(view.context as Activity, 107)
    }

    private fun createHostChainCallback(): HostChainEditorLayout.OnHostChainEditorCallback {
        return object : HostChainEditorLayout.OnHostChainEditorCallback {
            override fun onLockedClicked() {
                OnboardingActivity.start(requireContext() as Activity, 102)
            }

            override fun onEditorClicked() {
                presenter.onHostChainEditorClicked()
            }
        }
    }

    private fun createMoshCallback(): MoshEditorLayout.OnMoshEditorCallback {
        return object : MoshEditorLayout.OnMoshEditorCallback {
            override fun onLearnMoreClicked() {
                openMoshWebsite()
            }
        }
    }

    /**
     * Inherited mosh values are built only when a group config is given, and they carry the
     * group's useMosh flag, server command and title. With no own config the local flag falls back
     * to false and the command to null. Example: config null and a group using mosh gives a local
     * false plus an inherited true labelled with the group title.
     */
    private fun bindMoshEditor(
        config: SshProperties?,
        fullConfig: SshProperties?,
        inheritedEditorTitle: String?
    ) {
        var fullProperties: MoshEditorLayout.InheritedMoshProperties? = null
        if (fullConfig != null) {
            fullProperties = MoshEditorLayout.InheritedMoshProperties(
                fullConfig.isUseMosh,
                fullConfig.moshServerCommand,
                inheritedEditorTitle
            )
        }
        val properties = MoshEditorLayout.MoshEditorProperties(
            config?.let { config -> config.isUseMosh } ?: false,
            config?.moshServerCommand,
            fullProperties
        )
        binding.moshEditorLayout.updateProperties(properties)
    }

    /**
     * Checks first that some activity can handle the VIEW intent and shows the error dialog if
     * none can. If the start still throws ActivityNotFoundException, the same dialog is shown and
     * the exception is reported.
     */
    private fun openMoshWebsite() {
        val intent = Intent(Intent.ACTION_VIEW)
        val URL = requireContext().getString(R.string.mosh_website_link)
        intent.data = Uri.parse(URL)
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            try {
                requireContext().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showBrowserError(URL)
                ErrorLogger.reportException(e)
            }
        } else {
            showBrowserError(URL)
        }
    }

    /**
     * Registered in editors so that identity state changes reach the host chain layout as well.
     */
    private fun setupHostChainEditor() {
        val layout = binding.hostChainEditorLayout
        layout.setOnHostChainEditorCallback(createHostChainCallback())
        editors.add(layout)
    }

    /**
     * Returns null when the group config has no proxy, so the proxy layout shows no inherited
     * value. Otherwise only the group proxy's host and port are copied, together with the title.
     */
    private fun createProxyEditorProperties(
        fullConfig: SshProperties?,
        inheritedEditorTitle: String?
    ): ProxyEditorLayout.InheritedProxyProperties? {
        val proxy = fullConfig?.proxy
        return if (proxy != null) {
            val fullProperties = ProxyEditorLayout.InheritedProxyProperties(
                proxy.host,
                proxy.port,
                inheritedEditorTitle
            )
            fullProperties
        } else {
            null
        }
    }

    /**
     * Connects every identity layout event to its matching presenter call; the private forwarders
     * below drop the View argument.
     */
    private fun setupIdentityEditor() {
        val layout = identityLayout
        layout.setOnCredentialsModeSelectorCallback(createCredentialsModeCallback())
        layout.setOnMultikeyClickListener { view -> onMultikeyClicked(view) }
        layout.setOnAttachIdentityButtonClickListener { view -> onAttachIdentityClicked(view) }
        layout.setOnDetachIdentityButtonClickListener { view -> onDetachIdentityClicked(view) }
        layout.setOnIdentityContainerClickListener { view -> onIdentityContainerClicked(view) }
        layout.addUsernameTextChangedListener { given0 -> onUsernameTextChanged(given0) }
        layout.addPasswordTextChangedListener { given0 -> onPasswordTextChanged(given0) }
        layout.setOnRevealPasswordButtonClickListener { button, flag -> onRevealPasswordChanged(button, flag) }
        layout.setOnAttachKeyButtonClickListener { view -> onAttachKeyClicked(view) }
        layout.setOnDetachKeyButtonClickListener { view -> onDetachKeyClicked(view) }
        layout.setOnKeySectionClickListener { view -> onKeySectionClicked(view) }
    }

    private fun onKeySectionClicked(view: View) {
        presenter.onKeySectionClicked()
    }

    private fun onRevealPasswordChanged(button: CompoundButton, active: Boolean) {
        presenter.onRevealPasswordChanged(active)
    }

    /**
     * Returns null when the group config has no startup snippet; otherwise it wraps that snippet
     * with the group title as the inherited value.
     */
    private fun createSnippetEditorProperties(
        fullConfig: SshProperties?,
        inheritedEditorTitle: String?
    ): SnippetEditorLayout.InheritedSnippetProperties? {
        val startupSnippet = fullConfig?.startupSnippet
        return if (startupSnippet != null) {
            SnippetEditorLayout.InheritedSnippetProperties(startupSnippet, inheritedEditorTitle)
        } else {
            null
        }
    }

    /**
     * A locked click first resets the layout to off with no inherited value, then opens
     * onboarding. Changes are written into the properties only for users with pro access, so a
     * non-pro toggle never reaches the saved config.
     */
    private fun createAgentForwardingCallback(): AgentForwardingEditorLayout.AgentForwardingEditorLayoutCallback {
        return object : AgentForwardingEditorLayout.AgentForwardingEditorLayoutCallback {
            override fun onLockedClicked() {
                binding.agentForwardingEditorLayout.updateProperties(
                    AgentForwardingEditorLayout.AgentForwardingProperties(false, null)
                )
                OnboardingActivity.start(requireContext() as Activity, 101)
            }

            override fun onPropertiesChanged(properties: AgentForwardingEditorLayout.AgentForwardingProperties) {
                if (AppStorage.getInstance().hasProAccess()) {
                    propertiesOrNull?.setUseAgentForwarding(properties.useAgentForwarding)
                }
            }
        }
    }

    private fun onMultikeyClicked(view: View) {
        presenter.onMultikeyClicked()
    }

    private fun setupAgentForwardingEditor() {
        val layout = binding.agentForwardingEditorLayout
        layout.setAgentForwardingEditorLayoutCallback(createAgentForwardingCallback())
        editors.add(layout)
        if (!AppStorage.getInstance().hasProAccess()) {
            layout.setOnClickListener { view -> openAgentOnboardingFromView(view) }
        }
    }

    /**
     * The hint always shows the resolved port number. The group title is attached only when the
     * port really came from the group hierarchy. Example: a group port of 2222 gives hint "2222"
     * plus the group title, while no group gives hint "22" and no title.
     */
    private fun setPortHint(port: Int, parentGroupTitle: String, hasPortFromHierarchy: Boolean) {
        groupTitle = parentGroupTitle
        portLayout.setHint(port.toString())
        if (hasPortFromHierarchy) {
            portLayout.setInheritGroupTitle(parentGroupTitle)
        }
    }

    /**
     * Own values come from config.proxy and may be null on both fields; inherited values come from
     * createProxyEditorProperties.
     */
    private fun bindProxyEditor(
        config: SshProperties?,
        fullConfig: SshProperties?,
        groupTitle: String?
    ) {
        val fullProperties = createProxyEditorProperties(fullConfig, groupTitle)
        val properties = ProxyEditorLayout.ProxyEditorProperties(
            config?.proxy?.host,
            config?.proxy?.port,
            fullProperties
        )
        binding.proxyEditorLayout.updateProperties(properties)
    }

    /**
     * Mirror of uncheckSwitch: it notifies the base class even when the switch was already
     * checked.
     */
    private fun checkSwitch() {
        binding.protocolSwitch.isChecked = true
        onProtocolSwitchChanged(true)
    }

    /**
     * The snippet shown as the host's own comes from config, and the inherited one from
     * fullConfig.
     */
    private fun bindSnippetEditor(
        config: SshProperties?,
        fullConfig: SshProperties?,
        inheritedEditorTitle: String?
    ) {
        val fullProperties = createSnippetEditorProperties(fullConfig, inheritedEditorTitle)
        val snippet = config?.startupSnippet
        val properties = SnippetEditorLayout.SnippetEditorProperties(snippet, fullProperties)
        binding.snippetEditorLayout.updateProperties(properties)
    }

    private fun setupMoshEditor() {
        binding.moshEditorLayout.setOnMoshEditorCallback(createMoshCallback())
    }

    /**
     * Starts with the generic port hint resource. setPortHint later replaces it with a concrete
     * number once a group is bound.
     */
    private fun setupPortEditor() {
        val layout = portLayout
        layout.setPortLabel(R.string.ssh_default_port_edit_hint)
        layout.setupEditText(true, R.id.ssh_port_edit_text)
        val hint = layout.context.getString(R.string.port_edit_hint)
        layout.setHint(hint)
    }

    private fun showBrowserError(url: String) {
        MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.message_could_not_open_browser).setMessage(url)
            .setPositiveButton(R.string.ok, null).show()
    }

    private fun refreshPresenter() {
        presenter.refresh()
    }

    /**
     * Each callback maps a proxy layout event to the presenter, to onboarding, or to the
     * properties.
     */
    private fun createProxyEditorCallback(): ProxyEditorLayout.OnProxyEditorCallback {
        return object : ProxyEditorLayout.OnProxyEditorCallback {
            override fun onLockedClicked() {
                OnboardingActivity.start(requireContext() as Activity, 103)
            }

            /**
             * Keeps the existing Proxy object and updates it in place when the layout reports a
             * host. A null port leaves the old port unchanged. When there is no current proxy, or
             * the reported host is null, the assignment below sets the proxy to null. Example:
             * existing proxy, host "h", port null changes the host to "h" and keeps the old port.
             */
            override fun onPropertiesChanged(proxyEditorProperties: ProxyEditorLayout.ProxyEditorProperties) {
                if (propertiesOrNull == null) {
                    return
                }
                var proxy: Proxy? = null
                val currentProxy = propertiesOrNull?.proxy
                val host = proxyEditorProperties.host
                val port = proxyEditorProperties.port
                if (currentProxy != null && host != null) {
                    currentProxy.setHost(proxyEditorProperties.host)
                    if (port != null) {
                        currentProxy.setPort(port)
                    }
                    proxy = currentProxy
                }
                propertiesOrNull?.proxy = proxy
            }

            override fun onEditorClicked() {
                presenter.onProxyEditorClicked()
            }
        }
    }

    private fun openAgentOnboardingFromView(view: View) {
        OnboardingActivity.start(view.context as Activity, 101)
    }

    private fun setupProxyEditor() {
        val layout = binding.proxyEditorLayout
        layout.setOnProxyEditorCallback(createProxyEditorCallback())
        editors.add(layout)
    }

    /**
     * Does nothing unless the editor is editable. When it is editable and no properties exist yet,
     * a fresh SshProperties is created before the views are read.
     */
    private fun updatePropertiesFromViews() {
        if (propertiesOrNull == null) {
            if (!isPresenterReady()) {
                return
            }
            setProperties(SshProperties())
        } else if (!isPresenterReady()) {
            return
        }
        // Emptiness is tested on the raw field text, while the value parsed comes from
        // getPortOrDefault.
        val portText = getPortText()
        val port = getPortOrDefault()
        // Empty text stores null, which means no own port. Text that does not parse, such as
        // "22a", also stores null. "2222" stores 2222.
        if (TextUtils.isEmpty(portText)) {
            propertiesOrNull?.port = null
        } else {
            try {
                propertiesOrNull?.port = port.toInt()
            } catch (e: NumberFormatException) {
                propertiesOrNull?.port = null
            }
        }
        // The mosh flag and server command are copied from the layout every time, overwriting
        // whatever the properties held.
        val moshProperties = binding.moshEditorLayout.moshProperties
        propertiesOrNull?.setUseMosh(moshProperties.useMosh)
        propertiesOrNull?.setMoshServerCommand(moshProperties.serverCommand)
    }

    private fun setupCharsetEditor() {
        binding.charsetEditorLayout.setCharsetActionsListener(object : CharsetActionsListener {
            override fun onCharsetClicked() {
                presenter.onCharsetEditorClicked()
            }
        })
    }

    /**
     * Enables CHANGING animations on the editors container, 200 ms with a linear curve, so that
     * showing or hiding the SSH settings block animates its siblings.
     */
    private fun setupSwitchesAndTransitions() {
        binding.protocolSwitch.setOnCheckedChangeListener(onSwitchCheckedListener)
        binding.protocolSwitchContainer.setOnClickListener(onToggleClickListener)
        binding.editorsLayout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        binding.editorsLayout.layoutTransition.setDuration(200L)
        binding.editorsLayout.layoutTransition.setInterpolator(LayoutTransition.CHANGING, LinearInterpolator())
    }

    private fun onAttachIdentityClicked(view: View) {
        presenter.onAttachIdentityClicked()
    }

    /**
     * Readiness here is only the base class's isEditable flag.
     */
    private fun isPresenterReady(): Boolean {
        return isEditable
    }

    private fun onDetachIdentityClicked(view: View) {
        presenter.onDetachIdentityClicked()
    }

    private fun createSnippetCallback(): SnippetEditorLayout.OnSnippetEditorCallback {
        return object : SnippetEditorLayout.OnSnippetEditorCallback {
            override fun onLockedClicked() {
                OnboardingActivity.start(requireContext() as Activity, 100)
            }

            override fun onPropertiesChanged(snippetEditorProperties: SnippetEditorLayout.SnippetEditorProperties) {
                propertiesOrNull?.startupSnippet = snippetEditorProperties.snippet
            }

            override fun onEditorClicked() {
                presenter.onSnippetEditorClicked()
            }
        }
    }

    /**
     * Both the own and the inherited agent forwarding values are shown only with pro access. The
     * inherited value is created only when the group has forwarding on. Example: without pro
     * access the layout always gets false and no inherited value.
     */
    private fun bindAgentForwardingEditor(
        config: SshProperties?,
        fullConfig: SshProperties?,
        inheritedEditorTitle: String?
    ) {
        val hasProAccess = AppStorage.getInstance().hasProAccess()
        val fullProperties = if (fullConfig != null && fullConfig.isUseAgentForwarding && hasProAccess) {
            AgentForwardingEditorLayout.InheritedAgentForwardingProperties(
                fullConfig.isUseAgentForwarding,
                inheritedEditorTitle
            )
        } else {
            null
        }
        // The explicit == true check together with the pro flag makes a missing config or a
        // missing pro access show as off.
        val useAgentForwarding = config != null && config.isUseAgentForwarding == true && hasProAccess
        val properties = AgentForwardingEditorLayout.AgentForwardingProperties(useAgentForwarding, fullProperties)
        binding.agentForwardingEditorLayout.updateProperties(properties)
    }

    /**
     * Tells the layout whether it sits in a group editor before wiring the click, so the layout
     * can adapt to that mode.
     */
    private fun setupColorSchemeEditor() {
        val layout = binding.colorSchemeEditorLayout
        layout.setIsGroupEditor(isGroupEditor())
        layout.setColorSchemeActionsListener(object : ColorSchemeActionsListener {
            override fun onColorSchemeClicked() {
                presenter.onColorSchemeEditorClicked()
            }
        })
    }

    /**
     * Removing and clicking pass the list index to the presenter. The variable pair itself is not
     * used here.
     */
    private fun createEnvironmentVariablesCallback(): EnvironmentVariablesEditorLayout.EnvironmentVariablesEditorCallback {
        return object : EnvironmentVariablesEditorLayout.EnvironmentVariablesEditorCallback {
            override fun onLockedClicked() {
                OnboardingActivity.start(requireContext() as Activity, 107)
            }

            override fun onVariableRemoveClicked(index: Int) {
                presenter.onEnvironmentVariableDeleteClicked(index)
            }

            override fun onVariableClicked(variable: Pair<String, String>, index: Int) {
                presenter.onEnvironmentVariableClicked(index)
            }

            override fun onAddVariableClicked() {
                presenter.onAddEnvironmentVariableClicked()
            }
        }
    }

    /**
     * Registered in editors; users without pro access get a click handler that opens onboarding.
     */
    private fun setupSnippetEditor() {
        val layout = binding.snippetEditorLayout
        layout.setOnSnippetEditorCallback(createSnippetCallback())
        editors.add(layout)
        if (!AppStorage.getInstance().hasProAccess()) {
            layout.setOnClickListener { view -> openSnippetOnboarding(view) }
        }
    }

    private fun onIdentityContainerClicked(view: View) {
        presenter.onIdentityContainerClicked()
    }

    private fun openSnippetOnboarding(view: View) {
        OnboardingActivity.start(view.context as Activity, 100)
    }

    /**
     * True only when the properties have no charset but the group has a stored one; onResume uses
     * it to choose the inherited title.
     */
    private fun isCharsetOverridden(): Boolean {
        return propertiesOrNull?.charset == null && getCharsetFromDatabase() != null
    }

    /**
     * textOf turns the Editable into the value the presenter receives.
     */
    private fun onUsernameTextChanged(editable: Editable) {
        presenter.onUsernameChanged(textOf(editable))
    }

    private fun onPasswordTextChanged(editable: Editable) {
        presenter.onPasswordChanged(textOf(editable))
    }

    private fun onAttachKeyClicked(view: View) {
        presenter.onAttachKeyClicked()
    }

    private fun onDetachKeyClicked(view: View) {
        presenter.onDetachKeyClicked()
    }

    override fun setUsername(user: String?) {
        bind(rootFragment) {
            identityLayout.setUsername(user)
        }
    }

    override fun setPasswordVisible(visible: Boolean) {
        bind(rootFragment) {
            identityLayout.setPasswordVisible(visible)
        }
    }

    override fun setAuthType(iconState: IdentityEditorLayout.AuthTypeState, enable: Boolean) {
        bind(rootFragment) {
            identityLayout.setAuthType(iconState, enable)
        }
    }

    override fun setPassphrase(teamName: String) {
        bind(rootFragment) {
            identityLayout.setPassphrase(teamName)
        }
    }

    /**
     * Resolves the state once from the identity id and applies it to every layout registered in
     * editors. Those are the snippet, agent forwarding, host chain, proxy and environment
     * variables layouts.
     */
    override fun showIdentityId(identityId: Long?) {
        bind(rootFragment) {
            val state = editorsResolver.resolveState(identityId)
            for (editor in editors) {
                editor.setState(state)
            }
        }
    }

    /**
     * Always false here. It decides the color scheme layout mode and which color scheme picker is
     * created.
     */
    protected open fun isGroupEditor(): Boolean {
        return false
    }

    override fun setLabel(label: String?) {
        bind(rootFragment) {
            identityLayout.setLabel(label)
        }
    }

    /**
     * Loads the group's SSH properties, or empty ones when there is no group. The port hint falls
     * back to 22 when the group has no port.
     */
    fun bindGroupModel(model: GroupDBModel?) {
        groupModel = model
        groupTitle = groupModel?.title ?: ""
        val config = groupModel?.let { groupModel ->
            getGroupSshProperties(groupModel.idInDatabase)
        } ?: SshProperties()
        setPortHint(config.port ?: 22, groupTitle, groupModel != null && config.port != null)
        // With a group, every editor gets the group config and title as its inherited source.
        // Without a group, inherited values are cleared, and the chain header, charset (default
        // "UTF-8") and color scheme are shown from the own properties.
        if (groupModel != null) {
            bindSnippetEditor(propertiesOrNull, config, groupTitle)
            bindMoshEditor(propertiesOrNull, config, groupTitle)
            bindProxyEditor(propertiesOrNull, config, groupTitle)
            bindAgentForwardingEditor(propertiesOrNull, config, groupTitle)
        } else {
            bindSnippetEditor(propertiesOrNull, null, null)
            bindMoshEditor(propertiesOrNull, null, null)
            bindProxyEditor(propertiesOrNull, null, null)
            bindAgentForwardingEditor(propertiesOrNull, null, null)
            portLayout.setInheritGroupTitle(null)
            binding.hostChainEditorLayout.setHostChainHeader(chainingHost?.header ?: "")
            binding.charsetEditorLayout.setCharsetForUI(
                propertiesOrNull?.charset ?: "UTF-8",
                null
            )
            binding.colorSchemeEditorLayout.setColorSchemeName(
                propertiesOrNull?.colorScheme ?: getColorSchemeOrDefault(),
                null
            )
        }

        // The group identity is labelled with the group title before it is handed to the
        // presenter.
        val identity = config.identity
        identity?.setGroupTitle(groupTitle)
        // The presenter is bound only once properties exist; onResume makes sure they do.
        propertiesOrNull?.let { properties ->
            presenter.bindProperties(properties, config, groupModel)
        }
    }

    override fun setKeySectionVisible(visible: Boolean) {
        bind(rootFragment) {
            identityLayout.setKeySectionVisible(visible)
        }
    }

    override fun setIdentitySectionVisible(visible: Boolean) {
        bind(rootFragment) {
            identityLayout.setIdentitySectionVisible(visible)
        }
    }

    override val identityLayout: IdentityEditorLayout
        get() = binding.sshIdentityEditorLayout

    /**
     * Throws IllegalStateException when no properties exist and the editor is not editable,
     * because updatePropertiesFromViews creates them only in the editable case.
     */
    fun getNonNullProperties(): SshProperties {
        updatePropertiesFromViews()
        return propertiesOrNull ?: throw IllegalStateException()
    }

    override fun setAuthTypeIcon(iconState: IdentityEditorLayout.AuthTypeIconState, mustBeFilled: Boolean) {
        bind(rootFragment) {
            identityLayout.setAuthTypeIcon(iconState, mustBeFilled)
        }
    }

    /**
     * Pushes the given list of pairs into the environment variables layout.
     */
    override fun setHostChainList(variables: List<Pair<String, String>>) {
        bind(rootFragment) {
            binding.environmentVariablesEditorLayout.updateProperties(
                EnvironmentVariablesEditorLayout.EnvironmentVariablesProperties(variables)
            )
        }
    }

    /**
     * Drops an identity that isEmptyIdentity rejects, so such an identity is stored as null.
     */
    fun getPropertiesWithoutEmptyIdentity(): SshProperties {
        val properties = getNonNullProperties()
        if (isEmptyIdentity(properties.identity)) {
            properties.identity = null
        }
        return properties
    }

    fun updateSaveState(changedFromListeners: Boolean, value: Boolean) {
        presenter.onSaveStateChanged(changedFromListeners, value)
    }

    fun setDestinationName(destinationName: String) {
        this.destinationName = destinationName
    }

    override fun setHost(address: String?) {
        bind(rootFragment) {
            identityLayout.setHost(address)
        }
    }

    /**
     * Refreshes the presenter after the base class has recorded the new id.
     */
    override fun onEntityIdChanged(entityId: Long?) {
        super.onEntityIdChanged(entityId)
        presenter.refresh()
    }

    override fun setPort(port: String?) {
        bind(rootFragment) {
            identityLayout.setPort(port)
        }
    }

    fun setCurrentHost(host: Host?) {
        hostId = host?.id
    }

    override fun setKeyName(inheritanceName: String) {
        bind(rootFragment) {
            identityLayout.setKeyName(inheritanceName)
        }
    }

    override fun setPrivateKey(inheritanceName: String) {
        bind(rootFragment) {
            identityLayout.setPrivateKey(inheritanceName)
        }
    }

    /**
     * Replaces content_frame and adds the transaction to the back stack.
     * onIdentitySelectedListener pops it again after a pick.
     */
    override fun showIdentityPicker(selectedId: Long?, isMultiple: Boolean) {
        bind(rootFragment) {
            val fragment = EntityListFragment.newInstance(selectedId, isMultiple)
            fragment.setOnEntitySelectedListener(onIdentitySelectedListener)
            editorFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * Disables the port field and the listed layouts only; the identity, host chain and proxy
     * layouts are left as they are. The presenter is refreshed afterwards.
     */
    fun disableEditors() {
        portLayout.isEnabled = false
        binding.snippetEditorLayout.isEnabled = false
        binding.agentForwardingEditorLayout.isEnabled = false
        binding.moshEditorLayout.isEnabled = false
        binding.environmentVariablesEditorLayout.isEnabled = false
        binding.colorSchemeEditorLayout.isEnabled = false
        binding.charsetEditorLayout.isEnabled = false
        presenter.refresh()
    }

    override fun setLoading(visible: Boolean) {
        bind(rootFragment) {
            identityLayout.setLoading(visible)
        }
    }

    override fun setNoneSelected(visible: Boolean) {
        bind(rootFragment) {
            identityLayout.setNoneSelected(visible)
        }
    }

    override fun setNote(inheritanceName: String) {
        bind(rootFragment) {
            identityLayout.setNote(inheritanceName)
        }
    }

    /**
     * The host chain header is always cleared. A proxy identity is removed only when it is
     * visible, and the proxy editor is then re-bound against the group config.
     */
    fun clearInheritedEditors() {
        presenter.onClearInheritedEditors()
        val properties = propertiesOrNull
        val proxy = properties?.proxy
        binding.hostChainEditorLayout.setHostChainHeader("")
        if (proxy != null) {
            val inheritedEditorTitle = groupModel?.title ?: ""
            val fullConfig = if (groupModel != null) {
                getGroupSshProperties(groupModel?.idInDatabase)
            } else {
                null
            }

            if (proxy.identity != null && proxy.identity.isVisible) {
                proxy.identity = null
                bindProxyEditor(propertiesOrNull, fullConfig, inheritedEditorTitle)
            }
        }

        // Any startup snippet is cleared, and the snippet editor is re-bound so that the group's
        // snippet, if there is one, appears as inherited.
        if (propertiesOrNull?.startupSnippet != null) {
            propertiesOrNull?.startupSnippet = null
            val inheritedEditorTitle = groupModel?.title ?: ""

            val fullConfig = groupModel?.let { groupModel ->
                getGroupSshProperties(groupModel.idInDatabase)
            }

            bindSnippetEditor(propertiesOrNull, fullConfig, inheritedEditorTitle)
        }
    }

    override val portLayout: ConfigPortEditorLayout
        get() = binding.sshConfigPortEditorLayout

    /**
     * All three conditions must hold: logged in, pro access, and not expired. Only then are the
     * presenter and the root fragment's editors refreshed.
     */
    fun checkPremiumFeatures() {
        if (AppStorage.getInstance().isLoggedIn()
            && AppStorage.getInstance().hasProAccess()
            && !AppStorage.getInstance().isExpired()
        ) {
            refreshPresenter()
            rootFragment.refreshEditors()
        }
    }

    /**
     * Lookup order is the own charset, then the group's stored charset, then "UTF-8".
     */
    protected open fun getCharsetOrDefault(): String {
        val charset = propertiesOrNull?.charset
        if (charset != null) {
            return charset
        }
        return getCharsetFromDatabase() ?: "UTF-8"
    }

    override fun setIdentityTitle(title: String?) {
        bind(rootFragment) {
            identityLayout.setIdentityTitle(title)
        }
    }

    /**
     * The username hint is made expandable only while no public key is set.
     */
    override fun setPublicKey(key: String?) {
        bind(rootFragment) {
            identityLayout.setPublicKey(key)
            identityLayout.setUsernameHintExpandable(key == null)
        }
    }

    /**
     * Posting defers the check until the switch's message queue runs it, after the work currently
     * in progress.
     */
    fun scheduleCheckedUpdate() {
        binding.protocolSwitch.post {
            checkSwitch()
        }
    }

    /**
     * Enables or disables only the protocol switch controls; the individual editors are handled by
     * disableEditors.
     */
    fun setEditorsEnabled(isEnabled: Boolean) {
        binding.protocolSwitchContainer.isEnabled = isEnabled
        binding.protocolTitle.isEnabled = isEnabled
        binding.protocolSwitch.isEnabled = isEnabled
    }

    override fun setPasswordText(password: String?) {
        bind(rootFragment) {
            identityLayout.setPasswordText(password)
        }
    }

    override fun setSshAgentVisible(visible: Boolean) {
        bind(rootFragment) {
            identityLayout.setSshAgentVisible(visible)
        }
    }

    fun resetEditor() {
        presenter.onEditorReset()
    }

    /** The stored snippets to pick from; the picked one runs after login. */
    override fun showStartupSnippet(snippetId: Long?) {
        bind(rootFragment) {
            // Only snippets that are not deleted are listed, by title. The dialog's index which
            // refers to the same position in this list.
            val snippets = ServiceContainer.getInstance().snippetDBAdapter.itemListWhichNotDeleted
            MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.host_editor_startup_snippet)
                .setItems(snippets.map { it.title }.toTypedArray()) { _, which ->
                    propertiesOrNull?.startupSnippet = SnippetItem(snippets[which])
                    // After the pick, the snippet editor is re-bound against the group config so
                    // the inherited value stays visible.
                    val model = groupModel
                    val fullConfig = model?.let { groupModel ->
                        getGroupSshProperties(groupModel.idInDatabase)
                    }
                    bindSnippetEditor(propertiesOrNull, fullConfig, model?.title ?: "")
                }.show()
        }
    }

    /** The proxy's type, host and port; an empty host removes the proxy. */
    override fun showProxy(proxy: Proxy?, hostId: Long?) {
        bind(rootFragment) {
            val dialogBinding = ProxyEditorDialogBinding.inflate(LayoutInflater.from(requireContext()))
            // Maps each radio button id to a proxy type. The same map converts the checked button
            // back into a type when the dialog is confirmed.
            val types = mapOf(
                R.id.proxy_type_http to ProxyType.http,
                R.id.proxy_type_socks to ProxyType.socks,
                R.id.proxy_type_socks4 to ProxyType.socks4,
            )
            // Picks the radio button whose type matches the current proxy. A null proxy or an
            // unlisted type selects HTTP.
            dialogBinding.proxyType.check(types.entries.firstOrNull { it.value == proxy?.type }?.key ?: R.id.proxy_type_http)
            dialogBinding.proxyHost.setText(proxy?.host)
            dialogBinding.proxyPort.setText(proxy?.port?.toString())
            MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.host_editor_proxy).setView(dialogBinding.root)
                .setPositiveButton(R.string.ok) { _, _ ->
                    val host = dialogBinding.proxyHost.text.toString().trim()
                    // A blank host after trimming clears the proxy. A port that is not a number
                    // becomes null through toIntOrNull. The identity of the previous proxy is
                    // carried over into the new object.
                    propertiesOrNull?.proxy = if (host.isEmpty()) null else Proxy(
                        types[dialogBinding.proxyType.checkedRadioButtonId],
                        host,
                        dialogBinding.proxyPort.text.toString().toIntOrNull(),
                        proxy?.identity
                    )
                    val model = groupModel
                    val fullConfig = model?.let { groupModel ->
                        getGroupSshProperties(groupModel.idInDatabase)
                    }
                    bindProxyEditor(propertiesOrNull, fullConfig, model?.title ?: "")
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * When the own chain is empty but the inherited host has entries, the inherited header is
     * shown with the group title and the method returns. Otherwise the own header is shown, even
     * when it is empty.
     */
    fun bindChainingHost(chainingHostFromSshConfig: ChainingHost, host: ChainingHost?, parentGroupTitle: String) {
        chainingHost = chainingHostFromSshConfig
        if (chainingHostFromSshConfig.hostList.isEmpty() && host != null) {
            val hostList: Collection<*> = host.hostList
            if (!hostList.isEmpty()) {
                val header = host.header
                binding.hostChainEditorLayout.setInheritedHostChainHeader(header, parentGroupTitle)
                return
            }
        }
        binding.hostChainEditorLayout.setHostChainHeader(chainingHostFromSshConfig.header)
    }

    /**
     * Wires every layout, then refreshes the presenter. The editors list is filled in the order
     * snippet, agent forwarding, host chain, proxy, environment variables.
     */
    override fun setupViews() {
        setupSwitchesAndTransitions()
        setupPortEditor()
        setupIdentityEditor()
        setupSnippetEditor()
        setupAgentForwardingEditor()
        setupHostChainEditor()
        setupProxyEditor()
        setupEnvironmentVariablesEditor()
        setupColorSchemeEditor()
        setupCharsetEditor()
        setupMoshEditor()
        presenter.refresh()
    }

    fun setProperties(config: SshProperties) {
        setPropertiesInternal(config)
    }

    override fun setTitleVisible(visible: Boolean) {
        bind(rootFragment) {
            identityLayout.setTitleVisible(visible)
        }
    }

    override fun setDeleteVisible(visible: Boolean) {
        bind(rootFragment) {
            identityLayout.setDeleteVisible(visible)
        }
    }

    /**
     * The password hint becomes expandable only while no passphrase is present.
     */
    override fun setPassphraseText(passphrase: String?) {
        bind(rootFragment) {
            identityLayout.setPassphraseText(passphrase)
            identityLayout.setPasswordHintExpandable(passphrase == null)
        }
    }

    override fun setProxyVisible(visible: Boolean) {
        bind(rootFragment) {
            identityLayout.setProxyVisible(visible)
        }
    }

    /**
     * The inherited charset is the merge for the bound group, or "UTF-8" when there is no group or
     * the merge gives null. The picker preselects getCharsetOrDefault.
     */
    override fun openCharsetPicker() {
        bind(rootFragment) {
            val model = groupModel
            val mergedCharset = if (model != null) {
                propertiesOrNull?.getMergedCharset(model.idInDatabase) ?: "UTF-8"
            } else {
                "UTF-8"
            }
            val inheritedCharset: String = Optional.ofNullable(mergedCharset).orElse("UTF-8")
            val charsetForUI: String = getCharsetOrDefault()
            val fragment = CharsetEditorFragment()
            // A pick updates the layout and then tells the presenter; the picker was pushed onto
            // the back stack below.
            fragment.setSelectedCharset(charsetForUI) { charset ->
                binding.charsetEditorLayout.setCharsetForUI(charset, null)
                presenter.setCharset(charset)
            }
            fragment.setInheritedCharset(inheritedCharset)
            editorFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    override fun setKeyPrivateVisible(inheritanceName: String) {
        bind(rootFragment) {
            identityLayout.setKeyPrivateVisible(inheritanceName)
        }
    }

    fun onBackPressedInternal() {
        presenter.onBackPressed()
    }

    override fun setCredentialsMode(credentialsMode: String) {
        bind(rootFragment) {
            identityLayout.setCredentialsMode(credentialsMode)
        }
    }

    /**
     * The edited value goes to the presenter with its original index, so it replaces that entry.
     */
    override fun showEnvironmentVariableEditor(variable: String, index: Int) {
        bind(rootFragment) {
            val fragment = CreateVariableFragment.newInstance(variable)
            fragment.setCreateVariableListener { newVariable ->
                presenter.onEnvironmentVariableEdited(index, newVariable)
            }
            editorFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    fun updateCredentialsMode(credentialsMode: String) {
        presenter.onCredentialsModeChanged(credentialsMode)
    }

    /**
     * Ensures a properties object exists before anything reads it. The port text is filled only
     * for a non-null, non-zero port.
     */
    override fun onResume() {
        if (propertiesOrNull == null) {
            setPropertiesInternal(SshProperties())
        }
        if (propertiesOrNull?.port != null && propertiesOrNull?.port != 0) {
            setPortText(String.format("%s", propertiesOrNull?.port))
        }
        // Binds every editor without inherited values; bindGroupModel supplies the group values
        // when it runs.
        bindSnippetEditor(propertiesOrNull, null, null)
        bindProxyEditor(propertiesOrNull, null, null)
        bindMoshEditor(propertiesOrNull, null, null)
        bindAgentForwardingEditor(propertiesOrNull, null, null)
        binding.colorSchemeEditorLayout.setColorSchemeName(
            getColorSchemeForUI(),
            getInheritedTitle(isColorSchemeOverridden())
        )
        binding.charsetEditorLayout.setCharsetForUI(getCharsetOrDefault(), getInheritedTitle(isCharsetOverridden()))
        // The presenter is bound after super.onResume with no group config and no group model.
        super.onResume()
        propertiesOrNull?.let { config ->
            presenter.bindProperties(config, null, null)
        }
    }

    override fun openCreateVariableScreen() {
        bind(rootFragment) {
            val fragment = CreateVariableFragment()
            fragment.setCreateVariableListener { variable ->
                presenter.onEnvironmentVariableAdded(variable)
            }
            editorFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    override fun setCheckboxChecked(checked: Boolean) {
        bind(rootFragment) {
            identityLayout.setCheckboxChecked(checked)
        }
    }

    fun setHostChainState(stateByHostName: EditorState) {
        binding.hostChainEditorLayout.setState(stateByHostName)
    }

    override fun openColorSchemePicker() {
        bind(rootFragment) {
            // Group editors get the group variant of the picker. The current scheme falls back to
            // the default when the properties have none.
            val fragment = if (isGroupEditor()) {
                ColorSchemeSettingsFragment.newGroupEditorInstance()
            } else {
                ColorSchemeSettingsFragment()
            }
            fragment.setFontSettingsListener { _, colorScheme, _ ->
                binding.colorSchemeEditorLayout.setColorSchemeName(colorScheme, null)
                presenter.setColorScheme(colorScheme)
            }
            fragment.showCurrentColorScheme(propertiesOrNull?.colorScheme ?: getColorSchemeOrDefault())
            fragment.showDefaultColorScheme(getColorSchemeOrDefault())
            editorFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * Resolution order is the own scheme, then the group's stored scheme, then the
     * "color_scheme_settings" preference, then the theme manager's default. The preference is
     * replaced by that default when it returns null.
     */
    protected open fun getColorSchemeForUI(): String {
        val colorSchemeFromDatabase = getColorSchemeFromDatabase()
        val preferences = AppStorage.getInstance().insensitiveKeyValueRepository
        var defaultColorScheme = preferences.getString(
            "color_scheme_settings",
            TerminalThemeManager.getInstance().getDefaultColorSchemeName()
        )
        if (defaultColorScheme == null) {
            defaultColorScheme = TerminalThemeManager.getInstance().getDefaultColorSchemeName()
        }
        val colorScheme = propertiesOrNull?.colorScheme
        if (colorScheme != null) {
            return colorScheme
        }
        return colorSchemeFromDatabase ?: defaultColorScheme
    }

    override fun showKeyPicker() {
        bind(rootFragment) {
            rootFragment.showKeyPicker()
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        bind(rootFragment) {
            identityLayout.setLoadingVisible(visible)
        }
    }

    override fun setAgentChecked(checked: Boolean) {
        bind(rootFragment) {
            identityLayout.setAgentChecked(checked)
        }
    }

    /**
     * Launches EntityEditor for the identity id with the destination name, the entity type and the
     * chaining host when one is set. A host id is added only when entityType is "host".
     */
    override fun showIdentityDeleted(id: Long?) {
        bind(rootFragment) {
            val serviceIntent = Intent(requireContext(), EntityEditor::class.java)
            val builder = EntityEditorArgs.Builder(NavigationLong(id))
            hostId?.let { hostId ->
                if ("host" == entityType) {
                    builder.setHostId(hostId)
                }
            }
            builder.setDestinationName(destinationName)
            chainingHost?.let { chainingHost ->
                builder.setChainingHost(chainingHost)
            }
            builder.setEntityType(entityType)
            val args = builder.build().toBundle()
            serviceIntent.putExtras(args)
            activityLauncher.launch(serviceIntent)
        }
    }

    override fun setIdentityMode(mode: IdentityEditorLayout.IdentityMode) {
        bind(rootFragment) {
            identityLayout.setIdentityMode(mode)
        }
    }

    /**
     * Posted for the same reason as scheduleCheckedUpdate, so that the uncheck runs after the
     * current work.
     */
    fun scheduleUncheckSwitch() {
        binding.protocolSwitch.post {
            uncheckSwitch()
        }
    }

    /**
     * Same push as the identity picker, but onKeySelectedListener sends the pick to onKeySelected.
     */
    override fun showSshKeyPicker(selectedId: Long?, isMultiple: Boolean) {
        bind(rootFragment) {
            val fragment = EntityListFragment.newInstance(selectedId, isMultiple)
            fragment.setOnEntitySelectedListener(onKeySelectedListener)
            editorFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    override fun setSelectionChecked(vaultFlowData: VaultFlowData, valid: Boolean) {
        bind(rootFragment) {
            rootFragment.startVaultFlow(valid, vaultFlowData)
        }
    }
}
