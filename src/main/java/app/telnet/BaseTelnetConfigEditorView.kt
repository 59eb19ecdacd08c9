package app.telnet

import android.content.Context
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import app.terminal2.TerminalThemeManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.TelnetConfigEditorView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.properties.TelnetProperties
import com.server.auditor.ssh.client.presenters.TelnetConfigEditorPresenter
import com.server.auditor.ssh.client.widget.editors.ConfigPortEditorLayout
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import databinding.TelnetEditorLayoutBinding
import inheritance.TelnetPropertiesInheritance
import moxy.MvpDelegate
import moxy.MvpDelegateHolder
import remoteconnections.RemoteTerminalFragment

/**
 * The Telnet part of the host (or group) editor, inflated into the editor root's layout. The root
 * passes its lifecycle on (create, resume, detach, destroy); the presenter is kept by this view's
 * own Moxy delegate. It holds the edited TelnetProperties and the group whose values are hints.
 */
abstract class BaseTelnetConfigEditorView(
    private val context: Context,
    private val fragment: RemoteTerminalFragment,
    private val fragmentManager: FragmentManager,
    private var groupModel: GroupDBModel?,
    protected val binding: TelnetEditorLayoutBinding,
) : MvpDelegateHolder, TelnetConfigEditorView {

    private val delegate = MvpDelegate<BaseTelnetConfigEditorView>(this)

    /** The edited TelnetProperties; null until set or until the view is first updated. */
    protected var properties: Any? = null

    /** Off while the app lock asks to be unlocked before editing. */
    var isEditable: Boolean = true
        private set

    /** Whether the Telnet settings are shown (the section's expand box). */
    var isExpanded: Boolean = false
        private set

    abstract val presenter: TelnetConfigEditorPresenter

    abstract fun getIdentityLayout(): IdentityEditorLayout

    abstract fun getPortLayout(): ConfigPortEditorLayout

    protected abstract fun setupViews()

    override fun getMvpDelegate(): MvpDelegate<*> = delegate

    /** The screen the editor lives in: its view updates run only while it has its view. */
    protected val keychainFragment: RemoteTerminalFragment
        get() = fragment

    /** The group whose settings the edited ones inherit. */
    protected val identityModel: GroupDBModel?
        get() = groupModel

    fun requireContext(): Context = context

    fun requireFragmentManager(): FragmentManager = fragmentManager

    fun setGroupModel(model: GroupDBModel?) {
        groupModel = model
    }

    protected fun getInheritanceProvider(): TelnetPropertiesInheritance = TelnetPropertiesInheritance

    /** The group title shown beside a value that comes from the group; null for an own value. */
    protected fun showInheritedHint(inherited: Boolean): String? =
        if (inherited) groupModel?.title else null

    /** The scheme a new session gets when neither the entity nor a group names one. */
    protected fun getDefaultColorScheme(): String {
        val default = TerminalThemeManager.getInstance().getDefaultColorSchemeName()
        return AppStorage.getInstance().insensitiveKeyValueRepository.getString("color_scheme_settings", default) ?: default
    }

    fun getPortText(): String = getPortLayout().port

    fun setPortText(text: String) {
        getPortLayout().port = text
    }

    protected fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
    }

    /** Creates the presenter, sets the views up and shows the properties set so far. */
    fun create(savedInstanceState: Bundle?) {
        delegate.onCreate(savedInstanceState)
        setupViews()
        updateView()
    }

    fun onResume() {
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

    /** Shows the properties' state that is common to the editors: whether they can be edited. */
    open fun updateView() {
        getPortLayout().isEnabled = isEditable
    }

    override fun onEditingEnabled() {
        isEditable = true
    }

    override fun onEditingDisabled() {
        isEditable = false
    }

    override fun requestUnlock() {
        isEditable = false
    }

    private fun identityField(id: Int): EditText? = getIdentityLayout().findViewById(id)

    override fun setPasswordRevealed(revealed: Boolean) {
        identityField(R.id.password_edit_text)?.transformationMethod =
            if (revealed) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
    }

    /** The username and password fields take no typing while disabled. */
    protected fun setFieldEnabled(id: Int, enabled: Boolean) {
        identityField(id)?.isEnabled = enabled
    }
}

/** The charset this config ends up with: its own, else the one the group (or its parents) sets. */
fun TelnetProperties.getMergedCharset(groupId: Long): String? =
    charset ?: TelnetPropertiesInheritance.getInheritedCharsetFor(groupId)
