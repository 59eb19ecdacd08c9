/*
 * The fragment edits one snippet: its title, a script expression with inline variable chips,
 * default hosts, package and vault. onCreate reads the arguments into fields. onViewCreated starts
 * initializeScreen, which wires the views, resolves the vault, binds any existing snippet and
 * records the contentHash baseline last. Saving runs onSaveClick, then the vault access check,
 * then onSaveAllowed and validateAndSave; saveSnippet stores the snippet, reconciles host links
 * against the database, starts a full sync and posts an event. A vault change goes through
 * onVaultSelected, and the move, conflict and flow results reset the hash baseline or reload the
 * snippet.
 */
package com.server.auditor.ssh.client.fragments.snippets

import access.VaultAccessChecker
import adapters.SnippetVariablesAdapter
import app.analytics.AvoAnalytics as Analytics
import analytics.AnalyticsSchema
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResultListener
import base.BaseEditorFragment
import callbacks.MoveResultListener
import callbacks.TalmeLioListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptInteractor
import com.server.auditor.ssh.client.models.NavigationLong
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure
import com.server.auditor.ssh.client.models.snippet.SnippetScriptType
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.SnippetPackagesActivity
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import com.server.auditor.ssh.client.widget.SnippetVariableDrawable
import com.server.auditor.ssh.client.widget.VaultMoveBottomSheet
import com.server.auditor.ssh.client.widget.VaultMoveBottomSheetListener
import com.server.auditor.ssh.client.widget.VaultSelectorBottomSheet
import com.server.auditor.ssh.client.widget.VaultSelectorBottomSheetListener
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import conflicts.ConflictsArgDataMapper
import app.conflicts.ConflictsEntities
import app.selection.HostGroupSelection
import databinding.SnippetEditorBinding
import app.di.ServiceContainer as AppComponent
import app.di.ServiceLocator as JsonProvider
import editor.EditorScreen
import eventbus.SnippetSavedEvent
import events.VaultWizardFinishedEvent
import events.VaultWizardStartedEvent
import helpers.ConflictsTypeResolver
import app.hostmenu.KeyboardHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import lifecycle.launchMain
import lifecycle.launchMainImmediate
import app.logging.ErrorLogger as CrashReporter
import movetovault.MoveToVaultController
import app.sync2.HostRepository as ConnectionsRepository
import tracking.VaultAnalyticsMapper
import utils.EventBusProvider
import utils.PackagesAvailability
import app.hostmenu.ThemeUtils
import vault.VaultFeatureFlags
import vault.DefaultVaultProvider
import app.vault.ui.RecreatedCredentialsInfo
import vault.VaultSelectorInitializer
import vaultflow.VaultFlowData
import java.util.UUID

/**
 * Implements the vault selector, move controller, bottom sheet, access checker and move-result
 * callbacks itself, so each of those components reports back into this same instance and its
 * shared fields.
 */
class SnippetEditorScreen : BaseEditorFragment(), EditorScreen, VaultSelectorView.Listener,
    VaultSelectorBottomSheetListener, MoveToVaultController.Callback, VaultMoveBottomSheetListener,
    VaultAccessChecker.Listener, MoveResultListener, TalmeLioListener {

    companion object SnippetEditorFactory {

        /**
         * Both a null package id and a null vault id are stored as -1L, which readArguments treats
         * as absent. The snippet is written only when non-null, and isOpenedFromCarousel goes
         * under the panel-terminal key.
         */
        @JvmStatic
        fun newInstance(
            snippet: SnippetDBModel?,
            packageId: Long?,
            vaultEncryptedWith: Long?,
            isOpenedFromCarousel: Boolean,
            isVaultShouldBeLocked: Boolean,
        ): SnippetEditorScreen {
            val fragment = SnippetEditorScreen()
            val args = Bundle()

            if (packageId != null) {
                args.putLong("bundle_package_id_key", packageId)
            } else {
                args.putLong("bundle_package_id_key", -1L)
            }

            if (snippet != null) {
                args.putParcelable("bundle_snippet_key", snippet)
            }

            args.putBoolean("bundle_vault_should_be_locked", isVaultShouldBeLocked)

            if (vaultEncryptedWith != null) {
                args.putLong("bundle_encrypted_with_value_to_be_locked", vaultEncryptedWith)
            } else {
                args.putLong("bundle_encrypted_with_value_to_be_locked", -1L)
            }

            args.putBoolean("bundle_is_panel_terminal_key", isOpenedFromCarousel)

            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Callback the hosts editor fragment uses to hand back the chosen host links; openHostsSheet
     * supplies the only implementation shown.
     */
    interface OnSnippetHostsSelectedListener {
        fun onSnippetHostsSelected(snippetHostDBModelList: List<SnippetHostDBModel>)
    }

    /**
     * Kept so the vault sheets can be dismissed later from dismissVaultDialogs, onMovedToVault or
     * the conflict path; hideSelectorSheet and dismissVaultSelector null them after dismissal.
     */
    private var selectorSheet: VaultSelectorBottomSheet? = null
    private var vaultSheet: VaultMoveBottomSheet? = null
    /**
     * Baseline hash of the form taken after binding and after successful moves or conflict
     * resolution; hasUnsavedChanges compares the current form against it.
     */
    private var contentHash = 0
    /**
     * True only when the arguments carried a package id; resolveEncryptedWith then takes a new
     * snippet's vault from that package.
     */
    private var packageIdFromArgs = false
    private lateinit var snippetPackagesEditorActivityLauncher: ActivityResultLauncher<Intent>
    private lateinit var conflictsFlowActivityLauncher: ActivityResultLauncher<Intent>
    private var binding: SnippetEditorBinding? = null
    internal var snippet: SnippetDBModel? = null
    /**
     * Vault the snippet had when opened, or the locked vault from the arguments. It serves as the
     * lock target and as the source vault in analytics.
     */
    private var originalEncryptedWith: Long? = null
    /**
     * Vault currently chosen in the form. isReadOnly, the move calls and buildSnippetFromForm all
     * read it, and onVaultSelected overwrites it.
     */
    private var encryptedWith: Long? = null
    private var vaultLocked = false
    /**
     * Working copy of the snippet's host links. Nothing is written to the database until
     * saveSnippet or handleVaultSelection diffs it against the stored links.
     */
    private val snippetHosts: MutableList<SnippetHostDBModel> =
        ArrayList<SnippetHostDBModel>()
    /**
     * Set to a fresh random id by trackVaultEvent and reused by the wizard-finished event and the
     * conflict screen intents, so a start and its finish share one id.
     */
    private var wizardId = ""

    private val analytics = Analytics.getInstance()
    private val app = TermiusStorage.getInstance()
    private val syncServiceHelper = AppComponent.getInstance().getSyncServiceHelper()
    private val accessChecker = PackagesAvailability()
    private val snippetInteractor = SnippetScriptInteractor(app)
    internal val snippetDBAdapter = AppComponent.getInstance().getSnippetDBAdapter()

    private val snippetPackageDBAdapter = AppComponent.getInstance().getSnippetPackageDBAdapter()
    private val snippetHostDBAdapter = AppComponent.getInstance().getSnippetHostDBAdapter()
    private val snippetHostApiAdapter = AppComponent.getInstance().getSnippetHostApiAdapter()
    private val connectionsRepository: ConnectionsRepository = AppComponent.getInstance().getHostDBRepository()

    private var packageId: Long = -1L
    private var isOpenedFromCarousel = true

    /**
     * Created on first use, which is setupBottomBar during view setup, so the click lambda it
     * receives already exists.
     */
    private val variablesAdapterLazy = lazy { createVariablesAdapter() }
    private val variablesAdapter by variablesAdapterLazy

    /**
     * Lazy because resolveBubbleColor needs requireContext; after the first resolution every new
     * variable drawable reuses the cached color.
     */
    private val variableColorLazy: Lazy<Int> = lazy { resolveBubbleColor() }

    @get:JvmName("variableColorValue")
    private val variableColor: Int by variableColorLazy

    private val conflictsHelper: ConflictsTypeResolver = ConflictsTypeResolver()
    private val vaultLockHelper = VaultAccessChecker()
    private var editingEnabled: Boolean = true

    /**
     * Registered during construction, which meets the rule that result launchers be registered
     * before the fragment reaches the started state.
     */
    private val vaultFlowLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleVaultFlowResult(result) }

    /**
     * The list's click handler inserts the tapped name at the caret; endIndex defaults to
     * startIndex, so nothing is replaced.
     */
    private val onVariableClick: (String) -> Unit = {
        insertVariable(
            startIndex = getBinding().expressionEditText.selectionEnd,
            text = it,
        )
    }

    /**
     * Makes each variable chip behave as one unit. beforeTextChanged records the ImageSpans a
     * deletion overlaps, and afterTextChanged removes those spans along with whatever characters
     * they still cover.
     */
    private val mTextWatcher = object : TextWatcher {
        private val spans: MutableList<ImageSpan> = ArrayList()

        private fun removeSpans(text: Editable) {
            // The list is copied and cleared first because text.delete below fires this watcher
            // again, and the nested pass must not process the same spans a second time.
            val pendingSpans = spans.toList()
            spans.clear()
            for (span in pendingSpans) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                text.removeSpan(span)

                // Equal bounds mean none of the variable's characters are left. This includes a
                // span no longer attached, where both calls return -1. Example: backspace on the
                // last character of "<dir>" leaves four spanned characters, which are deleted
                // here.
                if (start != end) {
                    text.delete(start, end)
                }
            }
        }

        // The parameter is ignored and the field's own editable is used. Any edit also clears the
        // "required" error set by validateExpression.
        override fun afterTextChanged(s: Editable?) {
            val text: Editable = getBinding().expressionEditText.editableText

            removeSpans(text)
            updateVariablesAdapter()
            getBinding().expressionInputLayout.error = null
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            val text: Editable? = getBinding().expressionEditText.editableText

            // Remember variable spans touched by a deletion so the whole variable is removed afterwards
            if (text != null && text.isNotEmpty() && count > after) {
                // count > after means the change removes more characters than it adds. end is the
                // exclusive end of the removed range; for a backspace at position 10, start is 9
                // and the range is [9, 10).
                val end = count + start
                val touchedSpans: Array<ImageSpan> = text.getSpans(start, end, ImageSpan::class.java)

                if (touchedSpans.isEmpty()) return

                for (span in touchedSpans) {
                    val spanStart = text.getSpanStart(span)
                    val spanEnd = text.getSpanEnd(span)

                    // getSpans can return spans that only touch the range at an edge, such as one
                    // ending exactly at start. The strict comparison keeps only spans that share a
                    // removed character.
                    if (spanStart < end && spanEnd > start) {
                        spans.add(span)
                    }
                }
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Deferred to the main dispatcher, so the list refresh runs after the current edit has
            // finished rather than in the middle of it.
            launchMain {
                updateVariablesAdapter()
            }
        }
    }

    /**
     * Despite its name, this flag switches structured variables on. When true, chips are rebuilt
     * from the stored structure, the structure is rebuilt from spans on save, and the variables
     * bar may show. Any single condition listed makes it true.
     */
    private val isReadOnly: Boolean
        get() = (!app.isAuthenticated()
                || !app.isVaultsEnabled()
                || encryptedWith == null
                || app.isMultikeyEnabled()
                || app.isNewCryptoEnabled())

    private fun registerPackageResultListener() {
        // Another route for package selection besides the activity launcher; both funnel into
        // selectPackage.
        setFragmentResultListener("SELECT_PACKAGE_REQUEST_KEY") { _: String, bundle: Bundle ->
            selectPackage(bundle.getLong("extraPackageIdKey"))
        }
    }

    private fun selectPackage(packageId: Long) {
        // -1L is the "no package" value throughout this screen, so such a result leaves the
        // current package in place.
        if (packageId == -1L) return
        this.packageId = packageId
        updatePackageLabel()
    }

    private fun resetPackage() {
        packageId = -1L
        updatePackageLabel()
    }

    /**
     * The label is null when there is no package or the id no longer resolves. A null or blank
     * label shows the add icon, anything else the remove icon, and each icon rebinds the button's
     * click action.
     */
    private fun updatePackageLabel() {
        val packageLabel = getPackageLabel()
        getBinding().packageText.setText(packageLabel)

        if (packageLabel == null || packageLabel.isBlank()) {
            showAddPackageIcon()
        } else {
            showRemovePackageIcon()
        }
    }

    private fun showAddPackageIcon() {
        getBinding().packageIconButton.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_package_full_icon
            )
        getBinding().packageIconButton.setOnClickListener { onAddPackageClick() }
    }

    private fun showRemovePackageIcon() {
        getBinding().packageIconButton.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_package_remove
            )
        getBinding().packageIconButton.setOnClickListener { onRemovePackageClick() }
    }

    private fun onAddPackageClick() = openPackageSelector()
    private fun onRemovePackageClick() = resetPackage()

    private fun setupPackageChip() {
        // The listeners set here are replaced when updatePackageLabel runs later in
        // initializeScreen, so the final click action on the icon depends on whether a package is
        // shown.
        if (accessChecker.isAvailable()) {
            getBinding().packageContainer.visibility = View.VISIBLE

            getBinding().packageText.setOnClickListener { onPackageChipClick() }
            getBinding().packageIconButton.setOnClickListener { onPackageSelectClick() }
        } else {
            getBinding().packageContainer.visibility = View.GONE
            getBinding().packageIconButton.setOnClickListener(null)
        }
    }

    private fun onPackageChipClick() = openPackageSelector()
    private fun onPackageSelectClick() = openPackageSelector()

    private fun initializeViews() {
        // Order matters: setupActionButtons calls updateHostsLabel, which needs the package
        // container already configured in the same view pass.
        setupPackageChip()
        setupActionButtons()
    }

    private fun setFieldsVisible(visible: Boolean) {
        // Shows or hides the whole variables bar; setVariablesVisible controls the parts inside
        // it.
        getBinding().variablesBar.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setupBottomBar() {
        getBinding().variablesBar.snippetVariablesRecycler.adapter = variablesAdapter
    }

    private fun setupActionButtons() {
        getBinding().clearDefaultsImageButton.setOnClickListener { onClearHostsClick() }
        getBinding().snippetHostsLayout.setOnClickListener { onHostsClick() }
        updateHostsLabel()
    }

    private fun onClearHostsClick() {
        // Only the working list changes here; stored links are deleted when the snippet is saved
        // or moved.
        snippetHosts.clear()
        updateHostsLabel()
    }

    /**
     * Picking default hosts requires an active subscription; otherwise onboarding opens instead.
     */
    private fun onHostsClick() {
        if (app.hasActiveSubscription()) {
            openHostsSheet()
        } else {
            openOnboarding()
        }
    }

    private fun updateHostsLabel() {
        val hostLabel: String = buildHostsLabel()
        getBinding().snippetHostsText.setText(hostLabel)
        setClearDefaultsVisible(hostLabel.isNotBlank())
    }

    private fun setClearDefaultsVisible(visible: Boolean) {
        getBinding().clearDefaultsImageButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hosts whose connection lookup returns null are skipped, and a separator is added only before
     * the second and later entries. An alias wins unless it is blank. Example: hosts aliased "web"
     * and unaliased "db.local" give "web, db.local".
     */
    private fun buildHostsLabel(): String {
        val builder = StringBuilder()
        for (snippetHost in snippetHosts) {
            val connection = connectionsRepository.getConnectionById(snippetHost.getHostId()) ?: continue
            if (builder.isNotEmpty()) {
                builder.append(", ")
            }
            val alias = connection.getAlias()
            if (alias != null && !alias.isBlank()) {
                builder.append(alias)
                continue
            }
            builder.append(connection.getHost())
        }
        return builder.toString()
    }

    private fun openPackageSelector() {
        // Sends the selector's current vault wrapped in NavigationLong. The picked package comes
        // back through handleSnippetPackagesResult.
        val intent = Intent(requireContext(), SnippetPackagesActivity::class.java).apply {
            action = "actionSelectPackage"
            putExtra("bundle_is_panel_terminal_key", false)
            putExtra("bundle_vault_encrypted_with",
                NavigationLong(getBinding().vaultSelector.getCurrentEncryptedWith()))
        }
        snippetPackagesEditorActivityLauncher.launch(intent)
    }

    private fun getPackageLabel(): String? =
        if (packageId != -1L) {
            // Looks the package up afresh on each call, so the label follows database changes and
            // a deleted package yields null.
            getPackageById(packageId)?.getLabel()
        } else null

    private fun getPackageById(packageId: Long?): SnippetPackageDBModel? {
        if (packageId != null && packageId != -1L) {
            return snippetPackageDBAdapter.getItemByLocalId(packageId)
        }
        return null
    }

    private fun openHostsSheet() {
        // Hands the hosts editor the working host list and current vault. On selection it replaces
        // the list, refreshes the label and pops the editor off the stack. It is added to the main
        // navigation container inside SnippetPackagesActivity and to content_frame elsewhere.
        val fragment = SnippetHostsEditorFragment()
        val snippet = snippet
        if (snippet != null) {
            fragment.setSnippet(SnippetItem(snippet))
        }
        fragment.setPanelTerminal(isOpenedFromCarousel)

        fragment.setSnippetHosts(snippetHosts)
        fragment.setEncryptedWith(encryptedWith)
        fragment.setOnHostsSelectedListener(object : OnSnippetHostsSelectedListener {
            override fun onSnippetHostsSelected(snippetHostDBModelList: List<SnippetHostDBModel>) {
                snippetHosts.clear()
                snippetHosts.addAll(snippetHostDBModelList)
                updateHostsLabel()
                navigateBack()
            }
        })

        val activity = this.activity
        if (activity != null) {
            val containerId =
                if (activity is SnippetPackagesActivity) R.id.main_navigation_container else R.id.content_frame
            activity.supportFragmentManager.beginTransaction()
                .add(containerId, fragment)
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Only the expression counts; a snippet with just a title is still treated as empty.
     */
    override fun isContentEmpty(): Boolean {
        val snippetExpression = getBinding().expressionEditText.text
        return snippetExpression == null || snippetExpression.isEmpty()
    }

    override fun setupTextWatchers() {
        getBinding().expressionEditText.addTextChangedListener(mTextWatcher)
    }

    override fun onSaveClick() {
        // The save is gated by the vault access check, which is handed this fragment as listener;
        // a permitted save arrives through onSaveAllowed.
        vaultLockHelper.checkSaveAccess(encryptedWith, this)
    }

    override fun onVaultSelected(vaultFlowData: VaultFlowData) {
        // Choosing the current vault only closes the sheet. Otherwise the wizard start is tracked
        // and encryptedWith is set before branching, so the tests below see the target vault. A
        // new snippet is reassigned locally and its hosts cleared. An existing one with hosts
        // moving to a non-null vault gets the move sheet; every other case moves directly.
        launchMainImmediate {
            if (matchesEncryptedWith(vaultFlowData)) {
                selectorSheet?.dismiss()
                return@launchMainImmediate
            }

            trackVaultEvent(resolveActionTitle(vaultFlowData),
                vaultFlowData.encryptedWith == null)

            encryptedWith = vaultFlowData.encryptedWith
            when {
                isNewSnippet() -> {
                    selectorSheet?.dismiss()
                    getBinding().vaultSelector.selectVault(vaultFlowData.encryptedWith)
                    onEncryptedWithChanged(vaultFlowData.encryptedWith)
                    snippetHosts.clear()
                    updateHostsLabel()
                }
                snippetHosts.size > 0 && encryptedWith != null -> {
                    showVaultSelector(vaultFlowData)
                }
                else -> {
                    handleVaultSelection(vaultFlowData)
                }
            }

            // After any vault change the variable input resets. When structured variables are off,
            // the expression is also emptied and the bar hidden; otherwise the bar follows the
            // expression field's focus.
            if (isReadOnly) {
                resetInputFields()
                setFieldsVisible(getBinding().expressionEditText.hasFocus())
            } else {
                resetInputFields()
                setFieldsVisible(false)
                getBinding().expressionEditText.setText(null)
            }
        }
    }

    // The move sheet's choice of how the hosts' credentials go along
    override fun onCredentialsModeSelected(selection: HostGroupSelection) {
        launchMain { checkMultikeyPromotion(selection, this@SnippetEditorScreen) }
    }

    override fun onVaultSelectionBlocked(vaultFlowData: VaultFlowData) {
        // A blocked selection closes the sheet and opens the multikey promotion flow instead.
        launchMain {
            selectorSheet?.dismiss()
            showMultikeyPromotion()
        }
    }

    override fun onAccessRevoked() {
        // The isAdded guard keeps navigateBack from calling requireActivity while the fragment is
        // detached.
        if (isAdded) {
            navigateBack()
        }
    }

    override fun dismissVaultDialogs() {
        selectorSheet?.dismiss()
        vaultSheet?.dismiss()
    }

    override fun disableEditing(isFromCarousel: Boolean) {
        // Greys out every input and gives the package button an empty click action, so it does
        // nothing. The disabled icon matches whatever package label is showing. The owner-only
        // alert appears only when opened from the carousel.
        editingEnabled = false
        val color = ContextCompat.getColor(
            requireContext(),
            R.color.colorDisabledButtonText
        )

        getBinding().titleEditText.isEnabled = false
        getBinding().titleEditText.setTextColor(color)
        getBinding().titleEditText.setHintTextColor(color)

        getBinding().expressionEditText.isEnabled = false
        getBinding().expressionEditText.setTextColor(color)
        getBinding().expressionEditText.setHintTextColor(color)

        getBinding().closeAfterRunCheckbox.isEnabled = false
        getBinding().snippetHostsLayout.isEnabled = false

        getBinding().packageText.isEnabled = false
        getBinding().packageText.setTextColor(color)
        getBinding().packageText.setHintTextColor(color)
        getBinding().packageIconButton.isEnabled = false
        getBinding().packageIconButton.setOnClickListener { }

        val packageText = getBinding().packageText.text
        if (packageText != null && !packageText.isBlank()) {
            getBinding().packageIconButton.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_package_remove_disabled
            )
        } else {
            getBinding().packageIconButton.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_package_full_icon_disabled
            )
        }

        getBinding().closeAfterRunCheckbox.setTextColor(color)

        if (isFromCarousel) {
            showOwnerOnlyAlert()
        }
    }

    private fun showOwnerOnlyAlert() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.alert_edit_only_owner)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read first, so the fields they set are ready before the launchers are
        // registered and before the view is built.
        readArguments()
        registerPackageResultListener()
        snippetPackagesEditorActivityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::handleSnippetPackagesResult
        )

        conflictsFlowActivityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            handleConflictsFlowResult(result)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding lives only between onCreateView and onDestroyView; getBinding throws outside
        // that window.
        binding = SnippetEditorBinding.inflate(layoutInflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initializeScreen launches on the main dispatcher, so view setup runs after this call
        // returns.
        initializeScreen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here means any later getBinding call throws IllegalStateException
        // instead of touching views that have been destroyed.
        binding = null
    }

    override fun getTitleResId(): Int =
        if (isNewSnippet()) R.string.snippet_new else R.string.snippet_edit

    private fun getBinding(): SnippetEditorBinding = binding ?: throw IllegalStateException()

    private fun isNewSnippet(): Boolean = snippet == null

    /**
     * Always false for a new snippet; an existing one counts as changed when the form's hash
     * differs from the baseline.
     */
    private fun hasUnsavedChanges(): Boolean {
        val currentHash = computeContentHash()
        return (contentHash != currentHash) && (snippet) != null
    }

    /**
     * Adds the form model's hash to the hash of the visible hosts label, so host changes count
     * only through the names they display.
     */
    private fun computeContentHash(): Int {
        val snippet: SnippetDBModel = buildSnippetFromForm()
        return snippet.hashCode() + getBinding().snippetHostsText.text
            .hashCode()
    }

    private fun hasPackage(): Boolean = packageId != -1L

    override fun hideKeyboard() {
        // Only the view that currently has focus is handled; with no focused view, nothing
        // happens.
        launchMainImmediate {
            val view = requireActivity().currentFocus
            if (view != null) {
                KeyboardHelper.hideKeyboard(view)
                view.clearFocus()
            }
        }
    }

    override fun onSaveAllowed() {
        // Navigation happens only after a successful save; a failed validation leaves the user on
        // the form with the field error showing.
        launchMain {
            if (!validateAndSave()) return@launchMain
            navigateBack()
        }
    }

    private fun openOnboarding() {
        // Passes request code 119 to the onboarding start helper.
        OnboardingActivity.start(requireActivity(), 119)
    }

    override fun onCreateTalmeLioClick() {
        launchMain {
            submitNew()
        }
    }

    private fun onCloseClicked() {
        navigateBack()
    }

    internal fun navigateBack() {
        // Carousel mode goes through the activity's back handling, while other modes pop the
        // fragment manager's back stack directly.
        val activity = requireActivity()
        if (isOpenedFromCarousel) {
            activity.onBackPressed()
        } else {
            activity.supportFragmentManager.popBackStack()
        }
    }

    private fun resetInputFields() {
        // Returns the bar to its idle state: empty name field, focus back on the expression, add
        // button and list shown.
        getBinding().variablesBar.variableNameEditText.setText(null)
        getBinding().expressionEditText.requestFocus()

        setVariablesVisible(false)
    }

    private fun setVariablesVisible(visible: Boolean) {
        // The flag is inverted for the first two views: true shows the name input and hides the
        // add button and list. INVISIBLE keeps the input's layout space reserved.
        getBinding().variablesBar.addSnippetVariableButton.visibility = if (!visible) View.VISIBLE else View.GONE
        getBinding().variablesBar.snippetVariablesRecycler.visibility = if (!visible) View.VISIBLE else View.GONE
        getBinding().variablesBar.variableInputLayout.visibility = if (!visible) View.INVISIBLE else View.VISIBLE
    }

    private fun resolveEncryptedWith() {
        // Applies only to new snippets with the default-vault flag. A package from the arguments
        // wins; otherwise the default vault is used unless the vault is locked, where
        // readArguments already set it.
        if (isNewSnippet() && VaultFeatureFlags.isDefaultVaultEnabled()) {
            if (packageIdFromArgs) {
                val snippetPackage = getPackageById(packageId)
                if (snippetPackage != null) {
                    encryptedWith = snippetPackage.getEncryptedWith()
                    originalEncryptedWith = snippetPackage.getEncryptedWith()
                }
            } else if (!vaultLocked) {
                val defaultEncryptedWith = DefaultVaultProvider.getDefaultEncryptedWith()
                encryptedWith = defaultEncryptedWith
                originalEncryptedWith = defaultEncryptedWith
            }
        }
    }

    private fun setupVaultSelector() {
        // Runs before the selector is set up so the selector opens on the resolved vault; the lock
        // is applied afterwards using originalEncryptedWith.
        resolveEncryptedWith()
        VaultSelectorInitializer.setup(
            getBinding().vaultSelector,
            encryptedWith,
            listener = this,
        )

        if (vaultLocked) {
            getBinding().vaultSelector.lock(originalEncryptedWith)
        }
    }

    private fun showVaultSelector(vaultFlowData: VaultFlowData) {
        launchMain {
            // The selector sheet is closed before the move sheet opens, so only one vault sheet is
            // showing at a time.
            hideSelectorSheet()

            vaultSheet = VaultMoveBottomSheet(
                this@SnippetEditorScreen,
                vaultFlowData,
                true
            )

            vaultSheet?.show(
                this@SnippetEditorScreen.requireActivity().supportFragmentManager,
                "EditorVaultSelectorBottomSheetDialogTag"
            )
        }
    }

    internal fun handleVaultSelection(vaultFlowData: VaultFlowData) {
        // A new snippet moves the model built from the form directly. An existing one first
        // reconciles its host links with the database; an empty working list deletes all stored
        // links. Then it moves.
        launchMain {
            val snippetModel = buildSnippetForMove()
            if (isNewSnippet()) {
                MoveToVaultController.moveToVault(
                    arrayListOf(snippetModel),
                    encryptedWith,
                    vaultFlowData.vaultTitle,
                    "editor_screen",
                    this@SnippetEditorScreen
                )
                return@launchMain
            }

            val loadedSnippetHosts = loadSnippetHosts(snippetModel.getIdInDatabase())
            if (snippetHosts.isNotEmpty()) {
                syncSnippetHosts(snippetModel, loadedSnippetHosts)
            } else {
                for (snippetHost in loadedSnippetHosts) {
                    snippetHostApiAdapter.deleteItem(snippetHost)
                }
            }

            MoveToVaultController.moveToVault(
                arrayListOf(snippetModel),
                encryptedWith,
                vaultFlowData.vaultTitle,
                "editor_screen",
                this@SnippetEditorScreen
            )
        }
    }

    private fun syncSnippetHosts(snippetModel: SnippetDBModel, loadedSnippetHosts: List<SnippetHostDBModel>) {
        // Two set differences. Example: stored {A, B} and working {B, C} delete A and post C
        // stamped with the snippet's vault. Membership relies on SnippetHostDBModel equality.
        for (snippetHost in loadedSnippetHosts.subtract(snippetHosts.toSet())) {
            snippetHostApiAdapter.deleteItem(snippetHost)
        }
        for (snippetHost in snippetHosts.subtract(loadedSnippetHosts.toSet())) {
            snippetHost.setEncryptedWith(snippetModel.getEncryptedWith())
            snippetHostApiAdapter.postItem(snippetHost)
        }
    }

    private fun trackVaultEvent(
        source: String,
        hostsExist: Boolean,
    ) {
        // An unmapped action records nothing and leaves wizardId unchanged. A mapped one starts a
        // new wizard id, which the finished event and conflict intents reuse.
        val vaultAction = VaultAnalyticsMapper.toVaultAction(source) ?: return
        wizardId = UUID.randomUUID().toString()
        val targetVault = VaultAnalyticsMapper.toTargetVault(hostsExist)
        val sourceVault = VaultAnalyticsMapper.toSourceVault(originalEncryptedWith)
        val selectionWizard = VaultWizardStartedEvent(
            vaultAction,
            AnalyticsSchema.VaultActionScreen.EDIT_FORM,
            AnalyticsSchema.VaultEntityType.SNIPPET,
            wizardId,
            targetVault,
            sourceVault
        )
        Analytics.getInstance().trackVaultWizardStarted(selectionWizard)
    }

    private fun trackVaultWizardFinished(source: String) {
        // Reports against the wizardId from the last trackVaultEvent; an unmapped action records
        // nothing.
        val vaultAction = VaultAnalyticsMapper.toVaultAction(source) ?: return
        val finishedEvent = VaultWizardFinishedEvent(
            vaultAction,
            wizardId,
            AnalyticsSchema.VaultEntityType.SNIPPET,
            AnalyticsSchema.VaultActionScreen.EDIT_FORM
        )
        Analytics.getInstance().trackVaultWizardFinished(finishedEvent)
    }

    private suspend fun validateAndSave(): Boolean {
        // Nothing is stored when validation fails, and callers use the false result to skip
        // navigation or the setup flow.
        if (!validateExpression()) return false
        saveSnippet()
        return true
    }

    private fun validateExpression(): Boolean {
        // The trim means whitespace-only input fails like an empty field and gets the "required"
        // error.
        val expression = getBinding().expressionEditText.text?.trim()
        return if (expression != null && expression.isNotEmpty()) {
            true
        } else {
            getBinding().expressionInputLayout.error = getString(R.string.required_field)
            false
        }
    }

    private suspend fun saveSnippet() {
        val snippetModel = buildSnippetFromForm()
        val snippetItem = SnippetItem(snippetModel)
        // For a new snippet, post returns the local id. Assigning snippet makes isNewSnippet false
        // from here on, and every working host link is pointed at the new id before the links are
        // stored.
        if (isNewSnippet()) {
            val snippetId = AppComponent.getInstance().getSnippetApiAdapter().postItem(snippetModel)
            snippet = snippetModel
            snippetModel.setIdInDatabase(snippetId)
            for (snippetHost in snippetHosts) {
                snippetHost.setSnippetId(snippetId)
            }
            trackSnippetCreated(snippetItem)
        } else {
            AppComponent.getInstance().getSnippetApiAdapter().putItem(snippetModel)
        }

        // Stored links missing from the working list are deleted, and working links not yet stored
        // are posted, using the same set-difference rule as syncSnippetHosts.
        val loadedSnippetHosts = loadSnippetHosts(snippetItem.getId())
        for (snippetHost in loadedSnippetHosts.subtract(snippetHosts.toSet())) {
            snippetHostApiAdapter.deleteItem(snippetHost)
        }
        for (snippetHost in snippetHosts.subtract(loadedSnippetHosts.toSet())) {
            if (!isNewSnippet()) {
                snippetHost.setEncryptedWith(snippetModel.getEncryptedWith())
            }
            snippetHostApiAdapter.postItem(snippetHost)
        }
        // The sync and saved-event run only after the snippet and all link changes are written.
        syncServiceHelper.startFullSync()
        EventBusProvider.getEventBus().post(SnippetSavedEvent(snippetItem))
    }

    private fun trackSnippetCreated(snippetItem: SnippetItem) {
        // Any failure while parsing or counting is reported and swallowed, so analytics can never
        // abort the save that called it.
        try {
            val structures = snippetInteractor.parseScriptStructure(snippetItem.getScriptStructure())
            val variablesCount = snippetInteractor.countVariables(structures)
            val snippetsCount = snippetDBAdapter.getItemListWhichNotDeleted().size
            Analytics.getInstance().trackSnippetCreated(
                snippetsCount,
                1,
                snippetItem.getScript(),
                snippetItem.getEncryptedWith() != null,
                variablesCount
            )
        } catch (e: Exception) {
            CrashReporter.reportException(e)
        }
    }

    private fun handleAddVariable() {
        val snippet = snippet
        val snippetId = snippet?.getIdOnServer()?.toString()
        Analytics.getInstance().trackSnippetAddVariableClicked(snippetId)
        // Opens the crypto migration screen when signed in and not migrated, unless vaults and
        // multikey are both on and a vault is chosen; every other case inserts a variable.
        val isEncryptedWithSelected = app.isVaultsEnabled() && encryptedWith != null && app.isMultikeyEnabled()

        if (app.isAuthenticated() && !app.isNewCryptoMigrated() && !isEncryptedWithSelected) {
            openNewCryptoScreen()
        } else {
            insertVariableFromSelection()
        }
    }

    private fun insertVariableFromSelection() {
        val editable: CharSequence? = getBinding().expressionEditText.editableText
        val selectionStart = getBinding().expressionEditText.selectionStart
        val selectionEnd = getBinding().expressionEditText.selectionEnd
        // A selection is turned into a variable, and a blank one is ignored. Example: selecting
        // "host" in "ssh host" gives "ssh <host>". Selecting " host " trims the name but still
        // replaces the spaces. With no selection, the name input opens instead.
        if (selectionEnd > selectionStart) {
            val selectedText = editable?.subSequence(selectionStart, selectionEnd)?.toString()?.trim()
            if (selectedText == null || selectedText.isBlank()) return
            insertVariable(selectionStart, selectionEnd, selectedText)
        } else {
            setVariablesVisible(true)
            getBinding().variablesBar.variableNameEditText.requestFocus()
        }
    }

    private fun onEncryptedWithChanged(newEncryptedWithId: Long?) {
        // A package whose vault differs from the new one is dropped; with no package, or a lookup
        // that returns null, nothing changes.
        if (!hasPackage()) return
        val snippetPackage = getPackageById(packageId) ?: return

        if (snippetPackage.getEncryptedWith() != newEncryptedWithId) {
            resetPackage()
        }
    }

    private fun createVariablesAdapter(): SnippetVariablesAdapter {
        // The adapter calls onVariableClick when a listed name is tapped.
        return SnippetVariablesAdapter(
            onVariableClick,
        )
    }

    /**
     * Reads the inactive bubble color from the current theme; it is called once through
     * variableColorLazy.
     */
    private fun resolveBubbleColor(): Int = ThemeUtils.getColorFromAttr(
        requireContext(),
        R.attr.snippetVariableBubbleInactiveColor,
    )

    private fun getVariableColor(): Int = variableColor

    private suspend fun submitNew() {
        // Starts a wizard with fixed move, personal and not-personal values under a new tracking
        // id. It then saves the form and opens the setup flow only when the save succeeds.
        val snippetTrackingId = UUID.randomUUID().toString()

        val selectionWizard = VaultWizardStartedEvent(
            AnalyticsSchema.VaultAction.MOVE,
            AnalyticsSchema.VaultActionScreen.EDIT_FORM,
            AnalyticsSchema.VaultEntityType.SNIPPET,
            snippetTrackingId,
            AnalyticsSchema.TargetVault.NOT_MINUSPERSONAL,
            AnalyticsSchema.SourceVault.PERSONAL
        )

        analytics.trackVaultWizardStarted(selectionWizard)

        analytics.trackCreateTalmeLioClicked()

        val isValid = validateAndSave()

        if (!isValid) return

        openTalmeLioSetup(snippetTrackingId)
    }

    private fun openTalmeLioSetup(
        snippetTrackingId: String,
    ) {
        // Relies on saveSnippet having set snippet; the flow receives the snippet's local id and
        // class as its entity identifier.
        val snippet = snippet ?: return

        analytics.trackTalmeLioSetupOpened(
            AnalyticsSchema.TalmeLioSetupSource.EDIT_SNIPPET,
            snippetTrackingId
        )

        NavigationPopUpWhenLargeActivity.startForResult(
            vaultFlowLauncher,
            requireActivity(),
            NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTalmeLioFlow(
                NavigationPopUpWhenLargeActivity.SetupTalmeLioFlowStartDestination.Onboarding(
                    listOf(
                        TypedEntityIdentifier(
                            snippet.getIdInDatabase(),
                            snippet.javaClass,
                        ),
                    ),
                    snippetTrackingId,
                )
            )
        )
    }

    private fun handleVaultFlowResult(activityResult: ActivityResult) {
        launchMain {
            // On success the snippet is reloaded from the database, so later saves and moves use
            // the record as the flow left it.
            if (activityResult.resultCode == Activity.RESULT_OK) {
                val currentSnippet = snippet ?: return@launchMain
                snippet = snippetDBAdapter.getItemByLocalId(currentSnippet.getIdInDatabase())
            }
        }
    }

    private fun handleConflictsFlowResult(result: ActivityResult) {
        // Result code 1001 marks resolved conflicts. The baseline is reset so the moved form does
        // not look unsaved, the selector shows encryptedWith, and a full sync runs.
        if (result.resultCode == 1001) {
            contentHash = computeContentHash()
            getBinding().vaultSelector.selectVault(encryptedWith)
            AppComponent.getInstance().getSyncServiceHelper().startFullSync()
        }
    }

    private fun handleSnippetPackagesResult(result: ActivityResult) {
        // Result code 5463 carries the package id; missing data returns early, and a missing extra
        // yields -1L, which selectPackage ignores.
        if (result.resultCode == 5463) {
            val data = result.data ?: return
            selectPackage(data.getLongExtra("extraPackageIdKey", -1L))
        }
    }

    private suspend fun loadSnippetHosts(snippetId: Long): List<SnippetHostDBModel> =
        withContext(Dispatchers.IO) {
            snippetHostDBAdapter.getItemList(
                String.format(
                    "%s=%s and %s!=%s",
                    "snippet_id",
                    snippetId, "status", 2
                )
            )
        }

    override fun onMovedToVault(recreatedCredentialsInfo: RecreatedCredentialsInfo) {
        // After a move, the package is always cleared and the selector shows the new vault. The
        // sync runs, the wizard finishes under the current wizardId, and the baseline is retaken.
        launchMain {
            selectorSheet?.dismissDialog()
            vaultSheet?.dismissDialog()

            resetPackage()

            getBinding().vaultSelector.selectVault(encryptedWith)

            syncServiceHelper.startFullSync()

            trackVaultWizardFinished("Move")

            contentHash = computeContentHash()
        }
    }

    override fun onMoveStarted() {}

    override fun onConflictsFound(
        sourceEntitiesToMove: ArrayList<Any>,
        conflictsEntities: ConflictsEntities,
        targetEncryptedWith: Long?,
        credentialsMode: String,
    ) {
        // Both sheets are closed before the conflict screen opens.
        hideSelectorSheet()
        dismissVaultSelector()

        handleConflictsResolution(
            sourceEntitiesToMove,
            conflictsEntities,
            targetEncryptedWith,
            credentialsMode,
        )
    }

    private fun hideSelectorSheet() {
        // Dismissal is posted to the main dispatcher; nulling the field makes later dismiss calls
        // do nothing.
        launchMain {
            selectorSheet?.dismiss()
            selectorSheet = null
        }
    }

    private fun dismissVaultSelector() {
        launchMain {
            vaultSheet?.dismiss()
            vaultSheet = null
        }
    }

    private fun handleConflictsResolution(
        sourceEntitiesToMove: List<Any>,
        conflictsEntities: ConflictsEntities,
        targetEncryptedWith: Long?,
        credentialsMode: String,
    ) {
        selectorSheet?.dismiss()
        val conflictsData = ConflictsArgDataMapper.toConflictsArgData(conflictsEntities)
        val hasPfConflicts = conflictsHelper.hasPortForwardingConflicts(conflictsData)
        // A null target is sent as -1L because intent extras here carry a plain long.
        val encryptedWithTarget = targetEncryptedWith ?: -1L
        val sourceData = ConflictsArgDataMapper.toSourceEntitiesArgData(sourceEntitiesToMove)
        // Port-forwarding conflicts take their own screen; every other conflict set takes the
        // ordinary one. Both report back through conflictsFlowActivityLauncher.
        if (hasPfConflicts) {
            launchPfConflicts(encryptedWithTarget, credentialsMode, conflictsData, sourceData)
        } else {
            launchOrdinaryConflicts(encryptedWithTarget, credentialsMode, conflictsData, sourceData)
        }
    }

    private fun launchPfConflicts(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflictsData: Array<ConflictsArgData>,
        sourceData: Array<SourceEntitiesArgData>,
    ) {
        val navIntent = Intent(requireActivity(), NavigationRouterActivity::class.java).apply {
            // The port-forwarding screen is given "No conflicts" as the ordinary resolution
            // method, together with the same data the ordinary screen receives.
            action = "showPFConflictsScreen"
            putExtra("ordinaryConflictsResolveMethod", "No conflicts")
            putExtra("sourceData", sourceData)
            putExtra("conflictsData", conflictsData)
            putExtra("targetEncryptedWith", targetEncryptedWith)
            putExtra("credentialsMode", credentialsMode)
            putExtra("targetDragAndDropIdArg", -1L)
            putExtra("wizardId", wizardId)
            putExtra("wayToMove", "editor_screen")
        }
        conflictsFlowActivityLauncher.launch(navIntent)
    }

    private fun launchOrdinaryConflicts(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflictsData: Array<ConflictsArgData>,
        sourceData: Array<SourceEntitiesArgData>,
    ) {
        val navIntent = Intent(requireActivity(), NavigationRouterActivity::class.java).apply {
            action = "showOrdinaryConflictsScreen"
            putExtra("sourceData", sourceData)
            putExtra("conflictsData", conflictsData)
            putExtra("targetEncryptedWith", targetEncryptedWith)
            putExtra("credentialsMode", credentialsMode)
            putExtra("targetDragAndDropIdArg", -1L)
            putExtra("wizardId", wizardId)
            putExtra("wayToMove", "editor_screen")
        }

        conflictsFlowActivityLauncher.launch(navIntent)
    }

    override fun onVaultSelectorClick() {
        // The sheet is given the selector's current vault, the unsaved-changes flag and
        // encryptedWith; a choice returns through onVaultSelected or onVaultSelectionBlocked.
        launchMainImmediate {
            val hasUnsavedChanges = hasUnsavedChanges()
            selectorSheet = VaultSelectorBottomSheet(
                VaultFlowData(
                    getBinding().vaultSelector.getCurrentEncryptedWith(),
                    true,
                    "Move",
                    false,
                    true,
                    hasUnsavedChanges,
                    encryptedWith,
                ),
                false,
                this@SnippetEditorScreen
            )

            selectorSheet?.show(
                this@SnippetEditorScreen.requireActivity().supportFragmentManager,
                "EditorVaultSelectorBottomSheetDialogTag"
            )
        }
    }

    private fun insertVariable(
        startIndex: Int,
        endIndex: Int = startIndex,
        text: String,
    ) {
        val editable = getBinding().expressionEditText.editableText
        // Indices outside the current text are ignored, so nothing changes. The name is wrapped as
        // "<name>", and the span starts at startIndex and covers the whole wrapped name. Example:
        // inserting "port" at 4 into "ssh " gives "ssh <port>" with a span over [4, 10).
        if (startIndex > -1 && endIndex > -1 &&
            startIndex <= editable.length && endIndex <= editable.length
        ) {
            val variable = String.format("<%s>", text)

            if (endIndex > startIndex) {
                // A non-empty range replaces the selected text; an empty one inserts at the caret.
                editable.replace(startIndex, endIndex, variable)
            } else {
                editable.insert(startIndex, variable)
            }

            val drawable = createVariableDrawable(text)

            val imageSpan = ImageSpan(drawable)
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the chip, so the span
            // keeps covering exactly the wrapped name.
            editable.setSpan(
                imageSpan,
                startIndex,
                startIndex + variable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            Analytics.getInstance().trackSnippetVariableAdded(
                snippet?.getIdOnServer()?.toString(),
                text.length
            )

            updateVariablesAdapter()
        }
    }

    private fun updateVariablesAdapter() {
        // Lists the name of every variable drawable in the text; duplicates are kept, and spans
        // that are not variable drawables are skipped.
        val editable = getBinding().expressionEditText.editableText
        val imageSpanList = editable.getSpans(
            0,
            editable.length,
            ImageSpan::class.java,
        )
        variablesAdapter.setVariables(
            imageSpanList.mapNotNull {
                (it.drawable as? SnippetVariableDrawable)?.getVariableName()
            },
        )
    }

    private fun collectScriptStructure(): List<SnippetScriptStructure> {
        // Walks the text from one ImageSpan boundary to the next. Uncovered runs become TEXT, and
        // covered runs become one VARIABLE per drawable. Example: "ls <dir> -la" with "<dir>"
        // spanned yields TEXT "ls ", VARIABLE "dir", TEXT " -la".
        val editable = getBinding().expressionEditText.editableText
        val structures = ArrayList<SnippetScriptStructure>()
        var index = 0
        while (index < editable.length) {
            val nextSpanTransition = editable.nextSpanTransition(index, editable.length, ImageSpan::class.java)
            val spans = editable.getSpans(index, nextSpanTransition, ImageSpan::class.java)
            if (spans.isNotEmpty()) {
                for (span in spans) {
                    val variableDrawable = span.drawable as? SnippetVariableDrawable
                    if (variableDrawable != null) {
                        structures.add(
                            SnippetScriptStructure(SnippetScriptType.VARIABLE, variableDrawable.getVariableName())
                        )
                    }
                }
            } else {
                structures.add(
                    SnippetScriptStructure(
                        SnippetScriptType.TEXT,
                        editable.subSequence(index, nextSpanTransition).toString()
                    )
                )
            }
            index = nextSpanTransition
        }
        return structures
    }

    private fun serializeScriptStructure(structures: List<SnippetScriptStructure>): String {
        // Encodes the list with the app's shared JSON instance; buildExpressionText parses it back
        // through the interactor.
        return JsonProvider.getJson().encodeToString(structures)
    }

    private fun buildSnippetFromForm(): SnippetDBModel {
        // Title and expression are trimmed. An existing snippet's server id, update time, local id
        // and structure are carried over, and the structure is rebuilt from spans when structured
        // variables are on. With vaults on, a package's vault wins over encryptedWith.
        val snippetModel = SnippetDBModel(
            getBinding().titleEditText.text.toString().trim(),
            getBinding().expressionEditText.text.toString().trim(),
            getBinding().closeAfterRunCheckbox.isChecked
        )
        if (packageId != -1L) {
            snippetModel.setPackageId(packageId)
        }
        val currentSnippet = snippet
        if (currentSnippet != null) {
            snippetModel.setIdOnServer(currentSnippet.getIdOnServer())
            snippetModel.setUpdatedAtTime(currentSnippet.getUpdatedAtTime())
            snippetModel.setIdInDatabase(currentSnippet.getIdInDatabase())
            snippetModel.setScriptStructure(currentSnippet.getScriptStructure())
        }
        if (isReadOnly) {
            snippetModel.setScriptStructure(serializeScriptStructure(collectScriptStructure()))
        }
        if (app.isVaultsEnabled()) {
            val snippetPackage = getPackageById(packageId)
            if (snippetPackage == null) {
                snippetModel.setEncryptedWith(encryptedWith)
            } else {
                snippetModel.setEncryptedWith(snippetPackage.getEncryptedWith())
            }
        }
        return snippetModel
    }

    private fun buildSnippetForMove(): SnippetDBModel {
        // Unlike buildSnippetFromForm, this reads the update time fresh from the database for
        // existing snippets and never sets a vault; the move controller receives the target vault
        // separately.
        val snippetModel = SnippetDBModel(
            getBinding().titleEditText.text.toString().trim(),
            getBinding().expressionEditText.text.toString().trim(),
            getBinding().closeAfterRunCheckbox.isChecked
        )
        if (packageId != -1L) {
            snippetModel.setPackageId(packageId)
        }
        var updatedAtTime = snippet?.getUpdatedAtTime()
        if (!isNewSnippet()) {
            val idInDatabase = snippet?.getIdInDatabase()
            if (idInDatabase != null) {
                updatedAtTime = snippetDBAdapter.getItemByLocalId(idInDatabase).getUpdatedAtTime()
            }
        }
        val currentSnippet = snippet
        if (currentSnippet != null) {
            snippetModel.setIdOnServer(currentSnippet.getIdOnServer())
            snippetModel.setUpdatedAtTime(updatedAtTime)
            snippetModel.setIdInDatabase(currentSnippet.getIdInDatabase())
            snippetModel.setScriptStructure(currentSnippet.getScriptStructure())
        }
        if (isReadOnly) {
            snippetModel.setScriptStructure(serializeScriptStructure(collectScriptStructure()))
        }
        return snippetModel
    }

    private fun bindEditorFocus() {
        // Focus changes on the expression field drive the variables bar's visibility.
        getBinding().expressionEditText.setOnFocusChangeListener { view, hasFocus ->
            onSnippetExpressionFocusListener(view, hasFocus)
        }
    }

    private fun bindEditorListeners() {
        getBinding().variablesBar.variableNameEditText.setOnFocusChangeListener { view, hasFocus ->
            onSnippetVariableFieldFocusListener(view, hasFocus)
        }
        getBinding().variablesBar.variableNameEditText.setOnEditorActionListener(onSnippetVariableImeListener)
    }

    private fun onSnippetVariableFieldFocusListener(
        view: View,
        hasFocus: Boolean,
    ) {
        // Each focus listener also checks the other field, so moving focus between the expression
        // and the name input keeps the bar shown. It shows only while structured variables are on.
        setFieldsVisible(isReadOnly && (hasFocus || getBinding().expressionEditText.hasFocus()))
    }

    private fun onSnippetExpressionFocusListener(
        view: View,
        hasFocus: Boolean,
    ) {
        val variableFieldHasFocus = getBinding().variablesBar.variableNameEditText.hasFocus()
        setFieldsVisible(isReadOnly && (hasFocus || variableFieldHasFocus))
    }

    /**
     * Fires on the Done action or on an Enter key-down. Returning true marks the event handled, so
     * the keyboard action goes no further.
     */
    private val onSnippetVariableImeListener = TextView.OnEditorActionListener { _, actionId, event ->
        if (actionId != EditorInfo.IME_ACTION_DONE &&
            (event == null || event.action != KeyEvent.ACTION_DOWN || event.keyCode != KeyEvent.KEYCODE_ENTER)
        ) {
            false
        } else {
            insertTypedVariable()
            true
        }
    }

    private fun insertTypedVariable() {
        // A trimmed empty name does nothing; otherwise the variable goes in at the expression
        // caret and the bar resets.
        val variable = getBinding().variablesBar.variableNameEditText.text
            ?.trim()
            ?.toString()

        if (variable.isNullOrEmpty()) return

        insertVariable(
            startIndex = getBinding().expressionEditText.selectionEnd,
            text = variable,
        )
        resetInputFields()
    }

    internal fun showMultikeyPromotion() {
        // Opens the multikey promotion flow; onVaultSelectionBlocked calls this after closing the
        // selector sheet.
        NavigationPopUpWhenLargeActivity.start(
            requireActivity(),
            NavigationPopUpWhenLargeActivity.NavigationDestination.MultikeyPromotionFlow
        )
    }

    @Suppress("DEPRECATION")
    private fun readArguments() {
        val arguments = arguments ?: return

        // Uses the typed getParcelable from API 33 (TIRAMISU) onward and the deprecated form below
        // it. A snippet is accepted only with a positive local id.
        val snippetArg: SnippetDBModel? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable("bundle_snippet_key", SnippetDBModel::class.java)
        } else {
            arguments.getParcelable("bundle_snippet_key")
        }
        if (snippetArg != null && snippetArg.getIdInDatabase() > 0L) {
            snippet = snippetArg
            val snippetPackageId = snippetArg.getPackageId()
            if (snippetPackageId != null) {
                packageId = snippetPackageId
            }
            originalEncryptedWith = snippetArg.getEncryptedWith()
            encryptedWith = snippetArg.getEncryptedWith()
        }

        // The argument package id overrides the snippet's own, and a locked vault value overrides
        // the snippet's vault; -1L means absent for both.
        val packageIdArg = arguments.getLong("bundle_package_id_key", -1L)
        if (packageIdArg != -1L) {
            packageId = packageIdArg
            packageIdFromArgs = true
        }

        vaultLocked = arguments.getBoolean("bundle_vault_should_be_locked", false)
        if (vaultLocked) {
            val lockedEncryptedWith = arguments.getLong("bundle_encrypted_with_value_to_be_locked", -1L)
            if (lockedEncryptedWith != -1L) {
                originalEncryptedWith = lockedEncryptedWith
                encryptedWith = lockedEncryptedWith
            }
        }
        isOpenedFromCarousel = arguments.getBoolean("bundle_is_panel_terminal_key")
    }

    private fun initializeScreen() {
        // Views and listeners are wired before the vault selector. The snippet is bound next, or
        // only the package label for a new one, and the hash baseline comes last so it reflects
        // the loaded form.
        launchMain {
            setupCreateBar()
            initializeViews()
            bindEditorFocus()
            bindListeners()
            setupVaultSelector()

            val currentSnippet = snippet
            if (currentSnippet != null) {
                bindSnippetModel(currentSnippet)
            } else {
                updatePackageLabel()
            }

            contentHash = computeContentHash()
        }
    }

    private fun setupCreateBar() {
        // The create bar with its own close and save buttons appears only in carousel mode; other
        // modes hide it.
        if (isOpenedFromCarousel) {
            getBinding().createBar.title.text = getString(R.string.create_snippet)
            getBinding().createBar.closeButton.setOnClickListener { onCloseClicked() }
            getBinding().createBar.saveButton.setOnClickListener { onSaveClick() }
            getBinding().createBar.root.visibility = View.VISIBLE
        } else {
            getBinding().createBar.root.visibility = View.GONE
        }
    }

    private fun bindListeners() {
        // The list adapter is attached before the editor listeners, so any variable refresh has an
        // adapter to update.
        setupBottomBar()
        bindEditorListeners()
        getBinding().variablesBar.addSnippetVariableButton.setOnClickListener { handleAddVariable() }
        getBinding().variablesBar.cancelVariableButton.setOnClickListener { resetInputFields() }
    }

    internal suspend fun bindSnippetModel(
        snippetModel: SnippetDBModel?,
    ) {
        // Suspends while host links load on IO. Setting the expression text fires the text
        // watcher, which refreshes the variables list. The stored vault is handed to
        // vaultLockHelper last, with this fragment as listener.
        if (snippetModel == null) return
        getBinding().titleEditText.setText(snippetModel.getTitle())
        updatePackageLabel()
        getBinding().expressionEditText.setText(
            buildExpressionText(snippetModel),
        )
        val snippetId = snippetModel.getIdInDatabase()
        val loadedSnippetHosts = loadSnippetHosts(snippetId)
        snippetHosts.clear()
        snippetHosts.addAll(loadedSnippetHosts)
        updateHostsLabel()

        getBinding().closeAfterRunCheckbox.isChecked = snippetModel.getCloseAfterRunDefault()

        vaultLockHelper.checkEditAccess(snippetModel.getEncryptedWith(), this)
    }

    private fun buildExpressionText(snippet: SnippetDBModel): SpannableStringBuilder {
        // Falls back to the plain expression when structured variables are off or the stored
        // structure is null or empty. Otherwise each VARIABLE is appended as "<name>" with a chip
        // span over just those characters.
        val structures = snippetInteractor.parseScriptStructure(snippet.getScriptStructure())
        if (!isReadOnly || structures.isNullOrEmpty()) {
            return SpannableStringBuilder(snippet.getExpression())
        }
        val text = SpannableStringBuilder()
        for (structure in structures) {
            when (structure.type) {
                SnippetScriptType.TEXT -> {
                    text.append(structure.content)
                }
                SnippetScriptType.VARIABLE -> {
                    val variableName =
                        String.format("<%s>", structure.content)
                    text.append(variableName)
                    val imageSpan = ImageSpan(createVariableDrawable(structure.content))
                    text.setSpan(
                        imageSpan,
                        text.length - variableName.length,
                        text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        return text
    }

    private fun createVariableDrawable(variableName: String): SnippetVariableDrawable {
        // Bounds are set to the intrinsic size so ImageSpan can measure and draw it. The field's
        // typeface is applied when present so the chip matches the surrounding text.
        val variableDrawable = SnippetVariableDrawable(requireContext())
        variableDrawable.setBubbleColor(getVariableColor())
        variableDrawable.setTextSize(16)
        val expressionTypeface: Typeface? = getBinding().expressionEditText.typeface
        if (expressionTypeface != null) {
            variableDrawable.setTypeface(expressionTypeface)
        }
        variableDrawable.setVariableName(variableName)
        variableDrawable.setBounds(
            0,
            0,
            variableDrawable.intrinsicWidth,
            variableDrawable.intrinsicHeight
        )
        return variableDrawable
    }

    private fun openNewCryptoScreen() {
        startActivity(Intent(requireContext(), NewCryptoActivity::class.java))
    }

    private fun resolveActionTitle(
        vaultFlowData: VaultFlowData
    ): String {
        // Any vault change on a snippet not yet saved is reported as "Create"; otherwise the
        // sheet's own action title is used.
        return if (isNewSnippet()) "Create" else vaultFlowData.actionTitle
    }

    private fun matchesEncryptedWith(
        vaultFlowData: VaultFlowData
    ): Boolean = encryptedWith == vaultFlowData.encryptedWith

}
