package app.telnet

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.terminal2.TerminalThemeManager
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.ConfigEditorView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.presenters.BaseConfigEditorPresenter
import com.server.auditor.ssh.client.widget.editors.ConfigPortEditorLayout
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import com.server.auditor.ssh.client.widget.editors.StatefulEditor
import editorstate.EditorsResolver
import moxy.MvpDelegate
import moxy.MvpDelegateHolder
import remoteconnections.RemoteTerminalFragment
import sshconfig.GroupSettingsProvider
import sshconfig.getGroupSshProperties

/**
 * The part of the host editor that edits one protocol's settings (P) of a host or group. It lives
 * inside the editor root fragment, inflated into the root's layout; the root passes its lifecycle
 * on (create, resume, attach/detach, destroy) and its presenter is kept by its own Moxy delegate.
 */
abstract class BaseConfigEditorFragment<P>(
    private val context: Context,
    protected val rootFragment: RemoteTerminalFragment,
    protected val editorFragmentManager: FragmentManager,
    protected var groupModel: GroupDBModel?,
    private val rootBinding: Any,
) : MvpDelegateHolder, ConfigEditorView {

    private val delegate = MvpDelegate<BaseConfigEditorFragment<P>>(this)
    protected val groupSettingsProvider = GroupSettingsProvider()
    protected val editors = mutableListOf<StatefulEditor>()
    protected val editorsResolver = EditorsResolver()

    /** The edited properties; null until set or until the editor first resumes. */
    var propertiesOrNull: P? = null
        private set

    /** Off while the app lock asks to be unlocked before editing. */
    var isEditable: Boolean = true
        private set

    abstract val presenter: BaseConfigEditorPresenter<*>
    abstract val portLayout: ConfigPortEditorLayout
    abstract val identityLayout: IdentityEditorLayout

    protected abstract fun setupViews()

    override fun getMvpDelegate(): MvpDelegate<*> = delegate

    fun requireContext(): Context = context

    /** Creates the presenter and sets the views up; the root calls it once its view exists. */
    fun create(savedInstanceState: Bundle?) {
        delegate.onCreate(savedInstanceState)
        setupViews()
    }

    fun attach() {
        delegate.onAttach()
    }

    fun detach() {
        delegate.onDetach()
    }

    /**
     * The root's view goes (a picker replaces it): the views are let go and the presenter is kept;
     * an editor created with the returned state gets the same presenter, with the picker's answer.
     */
    fun destroyView(): Bundle {
        delegate.onDetach()
        delegate.onDestroyView()
        return Bundle().also { delegate.onSaveInstanceState(it) }
    }

    /** The root is gone: the presenter ends. */
    fun destroy() {
        delegate.onDestroy()
    }

    open fun onResume() {
        attach()
    }

    protected fun setPropertiesInternal(properties: P) {
        propertiesOrNull = properties
    }

    /** The id of the host or group edited (null for a new one) is what the presenter works on. */
    open fun onEntityIdChanged(entityId: Long?) {
        presenter.selectId(entityId)
    }

    /**
     * The protocol switch of the editor was turned (checked: plain protocol, unchecked: with
     * mosh); the editor's own listener has already shown or hidden its settings. Kept for editors
     * that follow the switch with more of their views.
     */
    protected open fun onProtocolSwitchChanged(checked: Boolean) {
        protocolChecked = checked
    }

    /** The last state of the protocol switch. */
    var protocolChecked: Boolean = true
        private set

    fun getPortText(): String = portLayout.port

    fun setPortText(text: String) {
        portLayout.port = text
    }

    /** The scheme a new session gets when neither the entity nor a group names one. */
    protected fun getColorSchemeOrDefault(): String {
        val default = TerminalThemeManager.getInstance().getDefaultColorSchemeName()
        return AppStorage.getInstance().insensitiveKeyValueRepository.getString("color_scheme_settings", default) ?: default
    }

    /** The group title shown beside a value that comes from the group; null for an own value. */
    protected fun getInheritedTitle(inherited: Boolean): String? =
        if (inherited) groupModel?.title else null

    override fun onEditingEnabled() {
        isEditable = true
    }

    override fun onEditingDisabled() {
        isEditable = false
    }

    override fun requestUnlock() {
        isEditable = false
    }
}

/** The charset this config ends up with: its own, else the one the group (or its parents) sets. */
fun SshProperties.getMergedCharset(groupId: Long): String? =
    charset ?: getGroupSshProperties(groupId).charset
