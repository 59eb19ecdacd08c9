/*
 * Binds the telnet connection editor screen to a TelnetConfigEditorPresenter. Widget listeners
 * forward user edits to the presenter, and the presenter calls back through the
 * TelnetConfigEditorView overrides to change the identity, port, charset and color scheme widgets.
 * The edited settings live in the inherited properties field, which is cast to TelnetProperties
 * throughout. updateView and bindGroup push that field to the presenter, and the pickers write
 * their choice into it before notifying the presenter. Callers read the result through
 * requireProperties, which first copies the port field into the properties.
 */
package app.telnet

import android.animation.LayoutTransition
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.TelnetConfigEditorView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.properties.TelnetProperties
import com.server.auditor.ssh.client.presenters.TelnetConfigEditorPresenter
import com.server.auditor.ssh.client.widget.editors.ConfigPortEditorLayout
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import com.server.auditor.ssh.client.widget.sharingmodeselector.CredentialsModeSelectorView
import coroutines.bind as launch
import databinding.TelnetEditorLayoutBinding
import remoteconnections.RemoteTerminalFragment as RootEditorFragment
import inheritance.TelnetPropertiesInheritance
import app.ui.keys.KeychainFragment
import keychain.KeychainPickerFragment
import editoractions.CharsetActionsListener
import editoractions.ColorSchemeActionsListener
import moxy.ktx.MoxyKtxDelegate
import appearance.CharsetEditorFragment as CharsetPickerFragment
import app.terminal.colorscheme.ColorSchemeSettingsFragment
import app.terminal2.TerminalThemeManager
import utils.isEmptyIdentity as isIdentityEmpty
import utils.textOf
import utils.orDefault as valueOrDefault
import vaultflow.VaultFlowData

/**
 * Open so that subclasses can override isGroupEditor, getColorSchemeName and charset, which
 * changes the color scheme fragment that opens and the fallback values that are shown.
 */
open class TelnetEditorView(
        context: Context,
        fragment: RootEditorFragment,
        fragmentManager: FragmentManager,
        model: GroupDBModel?,
        binding: TelnetEditorLayoutBinding
) : BaseTelnetConfigEditorView(context, fragment, fragmentManager, model, binding), TelnetConfigEditorView {

    //region MVP view state
    private val presenterDelegate = MoxyKtxDelegate(mvpDelegate,
            TelnetConfigEditorPresenter::class.java.name + ".presenter") { createPresenter() }
    /**
     * The presenter comes from the Moxy delegate, tagged with the presenter class name plus
     * ".presenter"; createPresenter is the factory the delegate calls when it needs a new
     * instance.
     */
    override val presenter: TelnetConfigEditorPresenter by presenterDelegate
    //endregion

    private fun createPresenter(): TelnetConfigEditorPresenter {
        return TelnetConfigEditorPresenter()
    }

    override fun getIdentityLayout(): IdentityEditorLayout {
        return binding.telnetIdentityEditorLayout
    }

    /**
     * Defaults to false; when a subclass returns true, the color scheme layout is flagged as a
     * group editor and showColorSchemeSelector opens the group-editor instance of the settings
     * fragment.
     */
    protected open fun isGroupEditor(): Boolean = false

    override fun getPortLayout(): ConfigPortEditorLayout {
        return binding.telnetConfigPortEditorLayout
    }

    private fun configurePortEditor() {
        val portEditorLayout = getPortLayout()
        portEditorLayout.setPortLabel(R.string.ssh_default_port_edit_hint)
        portEditorLayout.setupEditText(true, R.id.telnet_port_edit_text)
        portEditorLayout.setHint(portEditorLayout.context.getString(R.string.telnet_port_edit_hint))
    }

    private fun setupIdentityEditor() {
        val identityEditorLayout = getIdentityLayout()
        // Every identity widget event is forwarded to the presenter with no local handling; the
        // presenter then decides which of the setters below to call.
        identityEditorLayout.setOnCredentialsModeSelectorCallback(object : CredentialsModeSelectorView.OnCredentialsModeSelectorCallback {
            override fun onSelectorClicked() {
                presenter.onCredentialsModeSelectorClicked()
            }
        })
        identityEditorLayout.setOnMultikeyClickListener { presenter.onMultikeyClicked() }
        identityEditorLayout.setOnAttachIdentityButtonClickListener { presenter.onAttachIdentityClicked() }
        identityEditorLayout.setOnDetachIdentityButtonClickListener { presenter.onDetachIdentityClicked() }
        identityEditorLayout.setOnIdentityContainerClickListener { presenter.onIdentityContainerClicked() }
        // Username and password are reported on every text change, converted to strings through
        // textOf.
        identityEditorLayout.addUsernameTextChangedListener {
            presenter.onUsernameChanged(textOf(it))
        }
        identityEditorLayout.addPasswordTextChangedListener {
            presenter.onPasswordChanged(textOf(it))
        }
        identityEditorLayout.setOnRevealPasswordButtonClickListener { button, isChecked ->
            presenter.onRevealPasswordChanged(isChecked)
        }
        identityEditorLayout.setOnAttachKeyButtonClickListener { presenter.onAttachKeyClicked() }
        identityEditorLayout.setOnDetachKeyButtonClickListener { presenter.onDetachKeyClicked() }
    }

    private fun setupListeners() {
        binding.expand.setOnCheckedChangeListener(expandCheckListener)
        binding.expandButton.setOnClickListener(toggleClickListener)
        // Only the CHANGING transition is enabled, with a 200 ms linear interpolator, so the block
        // animates when the visibility change in onExpandChanged resizes it.
        binding.expandableBlock.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        binding.expandableBlock.layoutTransition.setDuration(200L)
        binding.expandableBlock.layoutTransition.setInterpolator(LayoutTransition.CHANGING, LinearInterpolator())
    }

    /**
     * Installs listeners and labels on the expand toggle, port editor, identity layout, color
     * scheme and charset layouts; none of these steps reads the properties.
     */
    override fun setupViews() {
        setupListeners()
        configurePortEditor()
        setupIdentityEditor()
        setupColorSchemeEditor()
        setupCharsetEditor()
    }

    /**
     * Opens the keychain picker in content_frame on the back stack. The identity id is put under
     * "current_encrypted_with" only when it is non-null and needSelectCharset is true; otherwise
     * the bundle stays empty. The picked item comes back through identityListener, which notifies
     * the presenter and pops the picker.
     */
    override fun onIdentityChanged(identityId: Long?, needSelectCharset: Boolean) {
        launch(keychainFragment) {
            val fragment = KeychainPickerFragment()
            val bundle = Bundle()
            if (identityId != null && needSelectCharset) {
                bundle.putLong("current_encrypted_with", identityId)
            }
            fragment.arguments = bundle
            fragment.setSelectionListener(identityListener)
            requireFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit()
        }
    }

    /**
     * Hands the vault flow to keychainFragment, passing the backup flag and the vault unchanged.
     */
    override fun onVaultSelected(vault: VaultFlowData, backup: Boolean) {
        launch(keychainFragment) {
            keychainFragment.startVaultFlow(backup, vault)
        }
    }

    /**
     * Creates empty TelnetProperties when none are set, so the casts below and the presenter
     * update have an object to work on. A null port and port 0 are both treated as unset and leave
     * the port field as it is; port 2323, for example, is shown as "2323".
     */
    override fun updateView() {
        if (properties == null) {
            properties = TelnetProperties()
        }

        if ((properties as TelnetProperties?)?.getPort() != null &&
                ((properties as TelnetProperties?)?.getPort() != 0)) {
            val portText = String.format("%s", (properties as TelnetProperties?)?.getPort())
            setPortText(portText)
        }

        // isColorSchemeInherited, and likewise isCharsetInherited, is true only when the
        // properties have no value of their own and the identity model's group supplies one.
        binding.colorSchemeLayout.setColorSchemeName(getColorSchemeName(),
                showInheritedHint(isColorSchemeInherited))
        binding.charsetLayout.setCharsetForUI(charset,
                showInheritedHint(isCharsetInherited))

        // The base update runs after the charset and color scheme widgets are filled, and before
        // the presenter receives the properties.
        super.updateView()

        (properties as TelnetProperties?)?.let {
            // The inherited properties and the group are passed as null here; bindGroup is the
            // call that supplies them.
            presenter.updateProperties(it, null, null)
        }
    }

    /**
     * Toggles only the expand controls; the editors inside the block are turned off separately by
     * disableEditors.
     */
    fun setControlsEnabled(enabled: Boolean) {
        binding.expandButton.isEnabled = enabled
        binding.expandTitle.isEnabled = enabled
        binding.expand.isEnabled = enabled
    }

    fun disableEditors() {
        getPortLayout().isEnabled = false
        binding.colorSchemeLayout.isEnabled = false
        binding.charsetLayout.isEnabled = false
    }

    /**
     * Each presenter-facing setter from here on wraps its identity layout calls in
     * launch(keychainFragment) and keeps no state of its own.
     */
    override fun setCredentialsModeSelected(credentialsMode: IdentityEditorLayout.IdentityMode) {
        launch(keychainFragment) { getIdentityLayout().setIdentityMode(credentialsMode) }
    }

    override fun setCredentialsModeText(alias: String) {
        launch(keychainFragment) { getIdentityLayout().setCredentialsMode(alias) }
    }

    override fun setIdentityVisible(visible: Boolean) {
        launch(keychainFragment) { getIdentityLayout().setIdentitySectionVisible(visible) }
    }

    override fun setAuthVisible(visible: Boolean) {
        launch(keychainFragment) { getIdentityLayout().setPasswordVisible(visible) }
    }

    override fun setKeyVisible(visible: Boolean) {
        launch(keychainFragment) { getIdentityLayout().setKeySectionVisible(visible) }
    }

    override fun setIdentityIcon(icon: IdentityEditorLayout.AuthTypeIconState, enable: Boolean) {
        launch(keychainFragment) { getIdentityLayout().setAuthTypeIcon(icon, enable) }
    }

    override fun setIdentityHint(hint: String?) {
        launch(keychainFragment) { getIdentityLayout().setIdentityTitle(hint) }
    }

    /**
     * A non-null hint shows the delete control and makes the username hint non-expandable; a null
     * hint hides the control and makes the hint expandable.
     */
    override fun showUsernameHint(hint: String?) {
        launch(keychainFragment) {
            getIdentityLayout().setPublicKey(hint)
            getIdentityLayout().setDeleteVisible(hint != null)
            getIdentityLayout().setUsernameHintExpandable(hint == null)
        }
    }

    /**
     * Same pattern as showUsernameHint: a non-null hint shows the agent control and makes the
     * password hint non-expandable, and null reverses both.
     */
    override fun showPasswordHint(hint: String?) {
        launch(keychainFragment) {
            getIdentityLayout().setPassphraseText(hint)
            getIdentityLayout().setSshAgentVisible(hint != null)
            getIdentityLayout().setPasswordHintExpandable(hint == null)
        }
    }

    override fun showInheritedUsername(identityName: String) {
        launch(keychainFragment) { getIdentityLayout().setHost(identityName) }
    }

    override fun showInheritedPassword(identityName: String) {
        launch(keychainFragment) { getIdentityLayout().setPort(identityName) }
    }

    override fun showInheritedKey(identityName: String) {
        launch(keychainFragment) { getIdentityLayout().setKeyPrivateVisible(identityName) }
    }

    override fun setIdentityHasKey(hasKey: Boolean) {
        launch(keychainFragment) { getIdentityLayout().setAgentChecked(hasKey) }
    }

    override fun setKeyHint(hint: String?) {
        // A null hint is shown as an empty key name.
        launch(keychainFragment) { getIdentityLayout().setKeyName(hint.orEmpty()) }
    }

    override fun setPasswordText(passwordText: String?) {
        launch(keychainFragment) { getIdentityLayout().setPasswordText(passwordText) }
    }

    override fun setUsername(username: String?) {
        launch(keychainFragment) { getIdentityLayout().setUsername(username) }
    }

    override fun setUsernameEnabled(enabled: Boolean) {
        // Username and password are switched by view id through setFieldEnabled rather than
        // through the identity layout.
        launch(keychainFragment) { setFieldEnabled(R.id.username_edit_text, enabled) }
    }

    override fun setPasswordEnabled(enabled: Boolean) {
        launch(keychainFragment) { setFieldEnabled(R.id.password_edit_text, enabled) }
    }

    override fun setAuthEnabled(enabled: Boolean) {
        launch(keychainFragment) { getIdentityLayout().isEnabled = enabled }
    }

    override fun setKeyEnabled(enabled: Boolean) {
        // The flag is captured in a new key section click listener: a click attaches a key only if
        // enabled was true when this method ran.
        launch(keychainFragment) { getIdentityLayout().setOnKeySectionClickListener { if (enabled) presenter.onAttachKeyClicked() } }
    }

    override fun showCharsetSelector() {
        launch(keychainFragment) {
            // The inherited charset shown in the picker comes from the properties merged for the
            // identity model's database id. It falls back to "UTF-8" when there is no identity
            // model or when the merge gives null.
            val mergedCharset = identityModel?.let {
                (properties as TelnetProperties?)
                        ?.getMergedCharset(it.idInDatabase)
            } ?: "UTF-8"
            // The preselected value is the effective charset: the properties' own value, then the
            // inherited one, then "UTF-8".
            val selected = charset
            val fragment = CharsetPickerFragment()
            // The pick is written into the properties before the presenter is notified, so the
            // presenter reads the new charset. The picker pops itself off the back stack.
            fragment.setSelectedCharset(selected) { badge ->
                run {
                    (properties as TelnetProperties?)
                            ?.charset = badge
                    presenter.onCharsetSelected(badge)
                }
            }
            fragment.setInheritedCharset(mergedCharset)
            requireFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit()
        }
    }

    private fun setupCharsetEditor() {
        binding.charsetLayout.setCharsetActionsListener(object : CharsetActionsListener {
            override fun onCharsetClicked() {
                presenter.onCharsetClicked()
            }
        })
    }

    override fun showColorSchemeSelector() {
        launch(keychainFragment) {
            val fragment = if (isGroupEditor())
                ColorSchemeSettingsFragment.newGroupEditorInstance()
            else
                ColorSchemeSettingsFragment()
            // As with the charset picker, the result is stored in the properties before the
            // presenter is told of it; the other two callback arguments are ignored.
            fragment.setFontSettingsListener { _, result, _ ->
                run {
                    (properties as TelnetProperties?)
                            ?.colorScheme = result
                    presenter.onColorSchemeSelected(result)
                }
            }

            // The current scheme is the properties' own scheme or else the default; unlike
            // getColorSchemeName, the inherited group scheme is not consulted here.
            fragment.showCurrentColorScheme((properties as TelnetProperties?)?.colorScheme ?: getDefaultColorScheme())
            fragment.showDefaultColorScheme(getDefaultColorScheme())
            requireFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit()
        }
    }

    private fun setupColorSchemeEditor() {
        val colorSchemeEditorLayout = binding.colorSchemeLayout
        colorSchemeEditorLayout.setIsGroupEditor(isGroupEditor())
        colorSchemeEditorLayout.setColorSchemeActionsListener(object : ColorSchemeActionsListener {
            override fun onColorSchemeClicked() {
                presenter.onColorSchemeClicked()
            }
        })
    }

    /**
     * Resolves the displayed name in this order: own scheme, inherited group scheme, the stored
     * "color_scheme_settings" value, then the theme manager's default, which also covers a null
     * from storage. The storage lookup runs even when an earlier value wins.
     */
    protected open fun getColorSchemeName(): String {
        val defaultColorSchemeName = inheritedColorScheme
        val defaultColorScheme = AppStorage.getInstance().insensitiveKeyValueRepository.getString(
                "color_scheme_settings",
                TerminalThemeManager.getInstance().getDefaultColorSchemeName())
                ?: TerminalThemeManager.getInstance().getDefaultColorSchemeName()
        return (properties as TelnetProperties?)
                ?.colorScheme ?: (defaultColorSchemeName ?: defaultColorScheme)
    }

    /**
     * Always false when there is no identity model, because inheritedCharset is then null.
     */
    private val isCharsetInherited: Boolean
        get() = (properties as TelnetProperties?)
                ?.charset == null && inheritedCharset != null

    /**
     * Fallback chain: the properties' own charset, then the inherited charset, then "UTF-8";
     * subclasses may override it.
     */
    protected open val charset: String
        get() = (properties as TelnetProperties?)
                ?.charset ?: (inheritedCharset ?: "UTF-8")

    /**
     * Null without an identity model; otherwise it is looked up by the model's database id through
     * the inheritance provider on every read, with nothing cached.
     */
    private val inheritedCharset: String?
        get() = identityModel
                ?.let {
                    getInheritanceProvider().getInheritedCharsetFor(it.idInDatabase)
                }

    private val isColorSchemeInherited: Boolean
        get() = (properties as TelnetProperties?)
                ?.colorScheme == null && inheritedColorScheme != null

    /**
     * Resolved like inheritedCharset, through the inheritance provider on every read.
     */
    private val inheritedColorScheme: String?
        get() = identityModel
                ?.let {
                    getInheritanceProvider().getInheritedColorSchemeFor(it.idInDatabase)
                }

    /**
     * This method and the three after it are public entry points that forward straight to the
     * presenter, so the host can drive credential changes.
     */
    fun setCredentialsMode(credentialsMode: String) {
        presenter.onCredentialsModeChanged(credentialsMode)
    }

    fun refreshCredentials() {
        presenter.onRefreshCredentials()
    }

    fun resetCredentials() {
        presenter.onResetCredentials()
    }

    fun updateCredentialsAvailability(primary: Boolean, secondary: Boolean) {
        presenter.onCredentialsAvailabilityChanged(primary, secondary)
    }

    private fun getDefaultPort(): String {
        // Returns the port field's text or the telnet_port_default_value resource, whichever
        // valueOrDefault picks.
        val defaultPortValue = requireContext().getString(R.string.telnet_port_default_value)
        return valueOrDefault(getPortLayout().port, defaultPortValue)
    }

    private fun isEditableConfig(): Boolean {
        return isEditable
    }

    // Writes the port field into the properties; an empty field clears the port.
    private fun savePort() {
        // A read-only config is never written: when properties are missing nothing is created, and
        // existing ones are left alone. An editable config without properties first gets fresh
        // TelnetProperties.
        if (properties == null) {
            if (!isEditableConfig()) {
                return
            }
            setProperties(TelnetProperties())
        } else if (!isEditableConfig()) {
            return
        }
        val portText = getPortText()
        val port = getDefaultPort()
        // An empty field stores a null port. Otherwise the string from getDefaultPort is parsed,
        // and text that is not an integer, such as "abc", also stores null instead of throwing.
        if (TextUtils.isEmpty(portText)) {
            (properties as TelnetProperties?)?.port = null
        } else {
            try {
                (properties as TelnetProperties?)?.port = Integer.parseInt(port)
            } catch (e: NumberFormatException) {
                (properties as TelnetProperties?)?.port = null
            }
        }
    }

    /**
     * Saves the port first so callers see the field's current value; throws IllegalStateException
     * while properties are still null, as for a read-only config that was never given any.
     */
    fun requireProperties(): TelnetProperties {
        savePort()
        return properties as TelnetProperties? ?: throw IllegalStateException()
    }

    fun getPropertiesWithoutIdentity(): TelnetProperties {
        val properties = requireProperties()
        // Drops the identity when isIdentityEmpty reports it as empty; this changes the same
        // object the view keeps, not a copy.
        if (isIdentityEmpty(properties.identity)) {
            properties.identity = null
        }
        return properties
    }

    fun setProperties(config: TelnetProperties) {
        properties = config
    }

    fun saveConfig() {
        presenter.onSaveConfig()
    }

    /**
     * With a null group the port hint falls back to 23 with no group title, and charset and scheme
     * are shown from their own values or defaults without an inherited hint. With a group, its
     * inherited TelnetProperties supply the hint: a group port of 2222 shows the hint "2222"
     * labelled with the group title.
     */
    fun bindGroup(groupModel: GroupDBModel?) {
        setGroupModel(groupModel)
        var groupTitle: String? =
                if (groupModel != null) {
                    groupModel.title
                } else {
                    null
                }
        // A group without a title gets an empty string, so setPortHint and the identity always
        // receive a non-null title.
        if (groupTitle == null) {
            groupTitle = ""
        }
        val telnetProperties = if (groupModel != null)
            TelnetPropertiesInheritance.getForGroup(groupModel.idInDatabase)
        else
            TelnetProperties()
        val telnetPort = telnetProperties.port ?: 23
        // The inherited label is shown only when a group exists and that group actually sets a
        // port.
        setPortHint(telnetPort, groupTitle, groupModel != null &&
                telnetProperties.port != null)

        if (groupModel == null) {
            getPortLayout().setInheritGroupTitle(null)
            binding.charsetLayout.setCharsetForUI(
                    (properties as TelnetProperties?)
                            ?.charset ?: "UTF-8", null)
            binding.colorSchemeLayout.setColorSchemeName(
                    (properties as TelnetProperties?)
                            ?.colorScheme ?: getDefaultColorScheme(), null)
        }
        // The group's identity gets the title before the presenter receives the own properties,
        // the inherited properties and the group together; this update is skipped while own
        // properties are null.
        telnetProperties.identity?.setGroupTitle(groupTitle)
        (properties as TelnetProperties?)
                ?.let { presenter.updateProperties(it, telnetProperties, groupModel) }
    }

    private fun setPortHint(port: Int, groupTitle: String, showInheritedHint: Boolean) {
        getPortLayout().setHint(port.toString())
        // The title is never cleared here; bindGroup clears it itself when the group is null.
        if (showInheritedHint) {
            getPortLayout().setInheritGroupTitle(groupTitle)
        }
    }

    private fun onToggleClick(binding: TelnetEditorLayoutBinding, view: View) {
        binding.expand.toggle()
    }

    /**
     * Posts the expansion to the expand view's message queue so that it runs after work already
     * queued there.
     */
    fun checkAndExpandLater() {
        binding.expand.post { checkAndExpand() }
    }

    private fun checkAndExpand() {
        // Setting the checkbox fires expandCheckListener when the state changes, which shows the
        // block; setExpanded(true) then runs again directly.
        binding.expand.isChecked = true
        setExpanded(true)
    }

    private fun onExpandChanged(binding: TelnetEditorLayoutBinding, buttonView: CompoundButton?, isChecked: Boolean) {
        // This visibility change is what the CHANGING layout transition set up in setupListeners
        // animates.
        binding.expandableTelnet.visibility = if (isChecked) View.VISIBLE else View.GONE
        setExpanded(isChecked)
    }

    /**
     * The handlers capture binding so that onExpandChanged and onToggleClick receive it
     * explicitly.
     */
    private val expandCheckListener = CompoundButton.OnCheckedChangeListener { button, isChecked -> onExpandChanged(binding, button, isChecked) }

    private val toggleClickListener = View.OnClickListener { view -> onToggleClick(binding, view) }

    private val identityListener = KeychainFragment.SelectionListener { item -> onIdentitySelected(item) }

    /**
     * The presenter gets the item, which may be null, before the keychain picker opened by
     * onIdentityChanged is popped off the back stack.
     */
    private fun onIdentitySelected(item: Any?) {
        presenter.onKeychainItemSelected(item)
        requireFragmentManager().popBackStack()
    }
}
