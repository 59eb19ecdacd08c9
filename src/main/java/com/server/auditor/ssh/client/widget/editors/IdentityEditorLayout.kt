/*
 * Builds the credentials form in code and lets a presenter drive it through setters: each setter
 * either stores a value, writes a text, or switches a view between VISIBLE and GONE, while the
 * listener setters hand listeners to the child views. Each inherited hint comes in two halves, a
 * value and a group title, kept in fields, and the setter called last rebuilds the hint from both,
 * so the halves may arrive in either order. Text pushed by the presenter goes through setText,
 * which mutes the text watchers so only the user's typing reaches the listeners.
 */
package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.widget.sharingmodeselector.CredentialsModeSelectorView

/**
 * The credentials part of a config editor: the sharing mode line, an attached keychain identity
 * or a typed username and password, and an attached key; each with the inherited (group) value
 * as a hint when the own one is empty.
 */
class IdentityEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** USERNAME: typed username, password and key; IDENTITY: a keychain identity; INVISIBLE: multikey. */
    enum class IdentityMode { USERNAME, IDENTITY, INVISIBLE }

    /** Whether a keychain identity is attached. */
    enum class AuthTypeState { Selected, Empty }

    /** Whether a key is attached. */
    enum class AuthTypeIconState { Selected, Empty }

    private val credentialsModeSelector = CredentialsModeSelectorView(context)
    private val sharedKeyView = TextView(context)
    private val multikeyButton = TextView(context)
    private val identityContainer = LinearLayout(context)
    private val identityTitleView = TextView(context)
    private val inheritedIdentityView = TextView(context)
    private val attachIdentityButton = TextView(context)
    private val detachIdentityButton = TextView(context)
    private val usernameRow = LinearLayout(context)
    private val usernameEdit = EditText(context)
    private val usernameHint = TextView(context)
    private val passwordRow = LinearLayout(context)
    private val passwordEdit = EditText(context)
    private val revealPassword = CheckBox(context)
    private val passwordHint = TextView(context)
    private val keySection = LinearLayout(context)
    private val keyNameView = TextView(context)
    private val inheritedKeyView = TextView(context)
    private val attachKeyButton = TextView(context)
    private val detachKeyButton = TextView(context)
    private val loadingView = TextView(context)

    /**
     * The two halves of each inherited hint, kept so that a change to either one can rebuild the
     * hint text through showInherited.
     */
    private var inheritedIdentityTitle: String? = null
    private var identityGroupTitle: String = ""
    private var inheritedUsername: String? = null
    private var usernameGroupTitle: String? = null
    private var inheritedPassword: String? = null
    private var passwordGroupTitle: String? = null
    private var inheritedKey: String = ""
    private var keyGroupTitle: String = ""
    private var usernameHintExpandable = true
    private var passwordHintExpandable = true

    init {
        orientation = VERTICAL
        // Every sub-container stacks its children vertically, like the root.
        for (container in listOf(identityContainer, usernameRow, passwordRow, keySection)) {
            container.orientation = VERTICAL
        }
        multikeyButton.setText(R.string.host_editor_multikey)
        attachIdentityButton.setText(R.string.host_editor_attach_identity)
        detachIdentityButton.setText(R.string.host_editor_detach)
        attachKeyButton.setText(R.string.host_editor_attach_key)
        detachKeyButton.setText(R.string.host_editor_detach)
        loadingView.setText(R.string.host_editor_loading)
        usernameEdit.id = R.id.username_edit_text
        usernameEdit.setHint(R.string.host_editor_username)
        usernameEdit.inputType = InputType.TYPE_CLASS_TEXT
        passwordEdit.id = R.id.password_edit_text
        // The SSH and Telnet layouts share these ids, so a saved view state would give both fields one
        // text; the presenters fill them again when an editor is rebuilt.
        usernameEdit.isSaveEnabled = false
        passwordEdit.isSaveEnabled = false
        passwordEdit.setHint(R.string.host_editor_password)
        // The reveal check box does not change this input type itself; its check changes only
        // reach whatever listener setOnRevealPasswordButtonClickListener set.
        passwordEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        revealPassword.setText(R.string.host_editor_show_password)

        identityContainer.addView(identityTitleView)
        identityContainer.addView(inheritedIdentityView)
        identityContainer.addView(attachIdentityButton)
        identityContainer.addView(detachIdentityButton)
        usernameRow.addView(usernameEdit)
        usernameRow.addView(usernameHint)
        passwordRow.addView(passwordEdit)
        passwordRow.addView(revealPassword)
        passwordRow.addView(passwordHint)
        keySection.addView(keyNameView)
        keySection.addView(inheritedKeyView)
        keySection.addView(attachKeyButton)
        keySection.addView(detachKeyButton)
        // The order of this list is the top-to-bottom order of the form.
        for (view in listOf(credentialsModeSelector, sharedKeyView, multikeyButton, identityContainer,
                usernameRow, passwordRow, keySection, loadingView)) {
            addView(view)
        }
        // Starts with the optional parts hidden: the mode line, the shared key, both detach
        // buttons, the inherited hints and the loading line. The attach buttons, fields and key
        // section stay visible until a presenter changes them.
        for (view in listOf(credentialsModeSelector, sharedKeyView, detachIdentityButton, detachKeyButton,
                inheritedIdentityView, usernameHint, passwordHint, inheritedKeyView, loadingView)) {
            view.visibility = View.GONE
        }
        // Hidden as well, so setCheckboxChecked(true) is what shows the multikey button.
        multikeyButton.visibility = View.GONE
    }

    // region listeners
    fun setOnCredentialsModeSelectorCallback(callback: CredentialsModeSelectorView.OnCredentialsModeSelectorCallback) {
        credentialsModeSelector.setCallback(callback)
    }

    /**
     * Each of these listener setters replaces the previous listener of its view.
     */
    fun setOnMultikeyClickListener(listener: OnClickListener) = multikeyButton.setOnClickListener(listener)

    fun setOnAttachIdentityButtonClickListener(listener: OnClickListener) =
        attachIdentityButton.setOnClickListener(listener)

    fun setOnDetachIdentityButtonClickListener(listener: OnClickListener) =
        detachIdentityButton.setOnClickListener(listener)

    /**
     * Only the identity title view takes this click, not the whole container;
     * setOnKeySectionClickListener does the same with the key name view.
     */
    fun setOnIdentityContainerClickListener(listener: OnClickListener) = identityTitleView.setOnClickListener(listener)

    fun setOnAttachKeyButtonClickListener(listener: OnClickListener) = attachKeyButton.setOnClickListener(listener)

    fun setOnDetachKeyButtonClickListener(listener: OnClickListener) = detachKeyButton.setOnClickListener(listener)

    fun setOnKeySectionClickListener(listener: OnClickListener) = keyNameView.setOnClickListener(listener)

    fun setOnRevealPasswordButtonClickListener(listener: CompoundButton.OnCheckedChangeListener) =
        revealPassword.setOnCheckedChangeListener(listener)

    /**
     * Watchers are added, not replaced, so each call adds one more listener on the field.
     */
    fun addUsernameTextChangedListener(listener: (Editable) -> Unit) = usernameEdit.addTextChangedListener(watcher(listener))

    fun addPasswordTextChangedListener(listener: (Editable) -> Unit) = passwordEdit.addTextChangedListener(watcher(listener))

    /**
     * Only afterTextChanged is used: it hands on the whole Editable after each change, except
     * while settingText is true.
     */
    private fun watcher(listener: (Editable) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            if (!settingText) listener(s)
        }
    }
    // endregion

    // region sharing mode
    fun setCredentialsMode(credentialsMode: String) = credentialsModeSelector.setMode(credentialsMode)

    /** The sharing mode line is offered only for an item that is already stored. */
    fun setTitleVisible(visible: Boolean) = show(credentialsModeSelector, visible)

    /**
     * Enables or disables the sharing mode line without changing its visibility; a disabled view
     * takes no clicks, so onSelectorClicked is not called.
     */
    fun setProxyVisible(enabled: Boolean) {
        credentialsModeSelector.isEnabled = enabled
    }

    /**
     * Only stores the shared key text; setCheckboxChecked decides whether the line shows, so this
     * must come first for the text to count.
     */
    fun setPassphrase(sharedKeyText: String) {
        sharedKeyView.text = sharedKeyText
    }

    /** Multikey mode shows the shared key line and the multikey button instead of the credentials. */
    fun setCheckboxChecked(multikey: Boolean) {
        // The shared key line needs both multikey mode and non-empty text: multikey with an empty
        // text shows only the multikey button.
        show(sharedKeyView, multikey && sharedKeyView.text.isNotEmpty())
        show(multikeyButton, multikey)
    }
    // endregion

    // region identity
    fun setIdentityMode(mode: IdentityMode) {
        // INVISIBLE hides the identity container and the username row; IDENTITY keeps the
        // container and hides the username row; USERNAME shows both. The password row and key
        // section are left as they were.
        show(identityContainer, mode != IdentityMode.INVISIBLE)
        show(usernameRow, mode == IdentityMode.USERNAME)
    }

    /**
     * Sets the same container as setIdentityMode, so the later of the two calls wins.
     */
    fun setIdentitySectionVisible(visible: Boolean) = show(identityContainer, visible)

    /**
     * After this, exactly one of the attach and detach identity buttons is visible;
     * setAuthTypeIcon keeps the same rule for the key buttons.
     */
    fun setAuthType(state: AuthTypeState, animate: Boolean) {
        show(attachIdentityButton, state == AuthTypeState.Empty)
        show(detachIdentityButton, state == AuthTypeState.Selected)
    }

    fun setIdentityTitle(title: String?) {
        // A null title clears the text.
        identityTitleView.text = title ?: ""
    }

    /**
     * Stores the inherited identity title and rebuilds the hint with the group title stored by
     * setNote.
     */
    fun setLabel(inheritedTitle: String?) {
        inheritedIdentityTitle = inheritedTitle
        showInherited(inheritedIdentityView, inheritedIdentityTitle, identityGroupTitle)
    }

    fun setNote(groupTitle: String) {
        identityGroupTitle = groupTitle
        showInherited(inheritedIdentityView, inheritedIdentityTitle, identityGroupTitle)
    }

    /**
     * Only shows or hides the inherited identity hint; its text stays, so showing it again shows
     * the last hint built.
     */
    fun setNoneSelected(hintVisible: Boolean) = show(inheritedIdentityView, hintVisible)
    // endregion

    // region username and password
    fun setUsername(username: String?) = setText(usernameEdit, username)

    /**
     * Reads the field as it is now, whether typed by the user or written by setUsername.
     */
    val username: String
        get() = usernameEdit.text.toString()

    /**
     * Stores the inherited username and rebuilds the username hint with the group title stored by
     * setHost; setUsernameHintExpandable(false) also uses this value as the field's own hint.
     */
    fun setPublicKey(inheritedUsername: String?) {
        this.inheritedUsername = inheritedUsername
        showInherited(usernameHint, inheritedUsername, usernameGroupTitle)
    }

    /**
     * Stores the username's group title and rebuilds the hint with the inherited username.
     */
    fun setHost(groupTitle: String?) {
        usernameGroupTitle = groupTitle
        showInherited(usernameHint, inheritedUsername, usernameGroupTitle)
    }

    /**
     * Shows or hides the inherited username line, keeping its text.
     */
    fun setDeleteVisible(hintVisible: Boolean) = show(usernameHint, hintVisible)

    /** With no inherited username, the field's own hint says "Username"; with one, it shows it. */
    fun setUsernameHintExpandable(expandable: Boolean) {
        // The inherited username is read now, so setPublicKey must come first for the hint to
        // match it; a null inherited username leaves the field with no hint.
        usernameHintExpandable = expandable
        if (expandable) usernameEdit.setHint(R.string.host_editor_username) else usernameEdit.hint = inheritedUsername
    }

    /**
     * Goes through setText, so the password listeners are not called for this value.
     */
    fun setPasswordText(password: String?) = setText(passwordEdit, password)

    /**
     * Stores the inherited password and rebuilds the password hint with the group title stored by
     * setPort.
     */
    fun setPassphraseText(inheritedPassword: String?) {
        this.inheritedPassword = inheritedPassword
        showInherited(passwordHint, inheritedPassword, passwordGroupTitle)
    }

    /**
     * Stores the password's group title and rebuilds the hint with the inherited password.
     */
    fun setPort(groupTitle: String?) {
        passwordGroupTitle = groupTitle
        showInherited(passwordHint, inheritedPassword, passwordGroupTitle)
    }

    /**
     * Shows or hides the inherited password line, keeping its text.
     */
    fun setSshAgentVisible(hintVisible: Boolean) = show(passwordHint, hintVisible)

    /**
     * As with the username, the inherited password is read at call time, so setPassphraseText must
     * come first.
     */
    fun setPasswordHintExpandable(expandable: Boolean) {
        passwordHintExpandable = expandable
        if (expandable) passwordEdit.setHint(R.string.host_editor_password) else passwordEdit.hint = inheritedPassword
    }

    /**
     * Hides the whole row: the field, the reveal box and the hint.
     */
    fun setPasswordVisible(visible: Boolean) = show(passwordRow, visible)
    // endregion

    // region key
    fun setKeySectionVisible(visible: Boolean) = show(keySection, visible)

    /**
     * The own key name; the inherited key is shown apart, in the inherited key line.
     */
    fun setKeyName(keyName: String) {
        keyNameView.text = keyName
    }

    /**
     * Stores the inherited key and rebuilds its hint with the group title from
     * setKeyPrivateVisible.
     */
    fun setPrivateKey(inheritedKey: String) {
        this.inheritedKey = inheritedKey
        showInherited(inheritedKeyView, inheritedKey, keyGroupTitle)
    }

    /**
     * Stores the key's group title and rebuilds the hint; it changes no visibility.
     */
    fun setKeyPrivateVisible(groupTitle: String) {
        keyGroupTitle = groupTitle
        showInherited(inheritedKeyView, inheritedKey, keyGroupTitle)
    }

    /**
     * Shows or hides the inherited key line, keeping its text.
     */
    fun setAgentChecked(hintVisible: Boolean) = show(inheritedKeyView, hintVisible)

    fun setAuthTypeIcon(state: AuthTypeIconState, animate: Boolean) {
        show(attachKeyButton, state == AuthTypeIconState.Empty)
        show(detachKeyButton, state == AuthTypeIconState.Selected)
    }
    // endregion

    fun setLoading(loading: Boolean) = show(loadingView, loading)

    /**
     * Both loading setters switch the same view.
     */
    fun setLoadingVisible(loading: Boolean) = show(loadingView, loading)

    /**
     * GONE rather than INVISIBLE, so hidden parts take no space in the form.
     */
    private fun show(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** True while the presenter's value is written: the text watchers report only the user's typing. */
    private var settingText = false

    private fun setText(editText: EditText, text: String?) {
        // Only a real change is written, and the text watchers do not echo the presenter's own value.
        if (editText.text.toString() != (text ?: "")) {
            // TextWatcher callbacks run inside setText on this thread, so the flag is in place for
            // them and is cleared right after.
            settingText = true
            editText.setText(text ?: "")
            settingText = false
        }
    }

    /**
     * The cases are tried in order: value null or empty gives an empty text whatever the group;
     * value root with no group gives root; value root with group Prod gives the formatted string
     * built from both.
     */
    private fun showInherited(view: TextView, value: String?, groupTitle: String?) {
        view.text = when {
            value.isNullOrEmpty() -> ""
            groupTitle.isNullOrEmpty() -> value
            else -> context.getString(R.string.host_editor_inherited_value, value, groupTitle)
        }
    }
}
