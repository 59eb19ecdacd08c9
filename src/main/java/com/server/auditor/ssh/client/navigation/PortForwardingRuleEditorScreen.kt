/*
 * Implements the screen where a user creates a port forwarding rule, as the Moxy view for
 * PortForwardingCreateRulePresenter, which is built from the wizard data in the navigation
 * arguments. User input flows one way: text watchers, tab selection, button clicks and back
 * presses are forwarded to presenter methods. The presenter answers by calling the view methods
 * below, which update the inflated binding inside launchUi or launchUiEvent blocks. The binding
 * exists only between onCreateView and onDestroyView, and listeners are wired only when the
 * presenter calls onViewReady. Side flows (host selector, vault and credentials sheets, conflict
 * screens, onboarding) return their results to the presenter through a fragment result listener,
 * activity result launchers or sheet callbacks.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.tabs.TabLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingRuleEditorView
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingCreateRulePresenter
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import com.server.auditor.ssh.client.widget.CredentialsKindBottomSheetDialog
import com.server.auditor.ssh.client.widget.CredentialsKindListener
import com.server.auditor.ssh.client.widget.EditorVaultSelectorDialog
import com.server.auditor.ssh.client.widget.VaultSelectionListener
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import app.navigation.ListScreenCallbacks
import app.navigation.VoidCompletionListener
import coroutines.launchUi
import coroutines.launchUiEvent
import databinding.FragmentPortForwardingRuleEditorBinding
import app.di.ServiceContainer
import app.selection.HostGroupSelection
import app.vault.ui.VaultMenuHelper
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The fragment is passed as `this` to the vault selector widget, the vault selection sheet and the
 * credentials kind sheet, so it implements their listener interfaces and forwards most of those
 * callbacks to the presenter.
 */
class PortForwardingRuleEditorScreen():
    MvpAppCompatFragment(),
    PortForwardingRuleEditorView,
    VaultSelectorView.Listener,
    VaultSelectionListener,
    CredentialsKindListener,
    ListScreenCallbacks,
    VoidCompletionListener {

    /**
     * Arguments are read lazily from the fragment arguments the first time they are used, so they
     * must be set before the presenter is first accessed.
     */
    private val navArgs: CreateRuleArgs by navArgs()

    /**
     * The factory lambda runs when Moxy first creates the presenter, and only then reads
     * navArgs.wizardData.
     */
    private val presenter by moxyPresenter {
        PortForwardingCreateRulePresenter(
            navArgs.wizardData
        )
    }

    /**
     * Non-null only from onCreateView until onDestroyView; every view method that touches binding
     * depends on this window.
     */
    private var _binding: FragmentPortForwardingRuleEditorBinding? = null
    /**
     * Throws IllegalStateException when read outside that window, for example from a presenter
     * call that arrives after the view is destroyed.
     */
    private val binding: FragmentPortForwardingRuleEditorBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Assigned in onAttach and removed in onDetach, so onDetach depends on onAttach having run
     * first.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Hold the most recently created sheets so later calls can hide or dismiss them; each new
     * sheet replaces the previous reference.
     */
    private var sheetDialog: EditorVaultSelectorDialog? = null
    private var credentialsSheet: CredentialsKindBottomSheetDialog? = null

    /**
     * Registered as a property initializer so it exists before the fragment reaches STARTED, which
     * registerForActivityResult requires. Its result is routed through onSelectHostResult to
     * presenter.onTalmeLioFlowResult with the raw result code, not to onFullSyncResult.
     */
    private val fullSyncLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onSelectHostResult(it)
        }
    /**
     * Created in onCreate; before that it is null, and the `?.launch` calls in the conflict
     * openers then launch nothing.
     */
    private var conflictsLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Called from onViewReady; the fixed title set here can later be replaced by setTitleRes.
     */
    private fun setupButtons() {
        binding.toolbar.title.text = getString(R.string.create_rule_title)
        binding.toolbar.backButton.setOnClickListener(::onCancelClick)
        binding.saveButton.setOnClickListener (::onSubmitClick)
        binding.continueButton.setOnClickListener(::onContinueClick)
    }

    private fun onCancelClick(view: View) {
        presenter.onBackPressed()
    }

    private fun onSubmitClick(view: View) {
        presenter.validateAndSave()
    }

    /**
     * Sends whether the description images are showing and the selected tab index, for example
     * (true, 1) when the images are visible and the Remote tab is selected; TabLayout reports -1
     * when no tab is selected.
     */
    private fun onContinueClick(view: View) {
        presenter.onContinueClicked(
            binding.descriptionImages.isVisible,
            binding.typeTabLayout.selectedTabPosition
        )
    }

    /**
     * Each watcher acts only in afterTextChanged, so the presenter receives the whole field text
     * once per edit rather than the changed range.
     */
    private fun setupTextWatchers() {
        // The intermediate host field takes no typing here; a click sends the user to the host
        // selector through the presenter.
        binding.intermediateHostEditText.setOnClickListener(::onChooseHostClick)
        binding.labelEditText.addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // A null Editable is sent to the presenter as an empty string, so the presenter
                // always receives a non-null String.
                presenter.onLabelChanged(p0?.toString() ?: "")
            }
        })
        binding.localPortEditText.addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Port text goes to the presenter as a raw string; any numeric parsing and range
                // checks happen there and come back as showLocalPortError.
                presenter.onLocalPortChanged(p0?.toString() ?: "")
            }
        })
        binding.bindAddressEditText.addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun afterTextChanged(p0: Editable?) {
                presenter.onBindAddressChanged(p0?.toString() ?: "")
            }
        })
        binding.destinationAddressEditText.addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun afterTextChanged(p0: Editable?) {
                presenter.onDestinationAddressChanged(p0?.toString() ?: "")
            }
        })
        binding.destinationPortEditText.addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // The destination port is reported the same way, and its errors return through
                // setDestinationPortError.
                presenter.onDestinationPortChanged(p0?.toString() ?: "")
            }
        })
    }

    private fun onChooseHostClick(view: View) {
        presenter.onHostFieldClicked()
    }

    /**
     * Tab positions are fixed by insertion order: 0 is local, 1 is remote and 2 is dynamic. The
     * index passed to presenter.onTypeTabSelected and to selectTab relies on this order.
     */
    private fun setupTabs() {
        binding.typeTabLayout.addTab(
            binding.typeTabLayout.newTab().setText(R.string.port_forwarding_tab_local)
        )
        binding.typeTabLayout.addTab(
            binding.typeTabLayout.newTab().setText(R.string.port_forwarding_tab_remote)
        )
        binding.typeTabLayout.addTab(
            binding.typeTabLayout.newTab().setText(R.string.port_forwarding_tab_dynamic)
        )
        // TabLayout selects the first tab added automatically, and this listener is registered
        // after all three tabs exist, so that initial selection of tab 0 is never reported to the
        // presenter.
        binding.typeTabLayout.addOnTabSelectedListener(object:
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                presenter.onTypeTabSelected(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) { }

            // Tapping the already selected tab sends nothing, so only real changes reach
            // presenter.onTypeTabSelected.
            override fun onTabReselected(tab: TabLayout.Tab) { }
        })
    }

    /**
     * The system back press goes to the same presenter method as the toolbar back button, so both
     * paths behave alike.
     */
    private fun onBackPressedHandled(callback: OnBackPressedCallback) {
        presenter.onBackPressed()
    }

    /**
     * This is reached only through onConflictsResult. Any code other than 1001, such as
     * Activity.RESULT_OK (-1) or RESULT_CANCELED (0), goes to presenter.onFullSyncSkipped.
     */
    private fun onFullSyncResult(result: ActivityResult) {
        // Result code 1001 requests a full sync before continuing.
        if (result.resultCode == 1001) {
            presenter.onFullSyncStarted()
            // presenter.onFullSyncStarted runs before the sync is started, so any state the
            // presenter sets there is in place before sync work begins.
            ServiceContainer.getInstance().syncManager.startFullSync()
        } else {
            presenter.onFullSyncSkipped()
        }
    }

    /**
     * Only the result code is forwarded; the result's data Intent is dropped.
     */
    private fun onCredentialsResult(result: ActivityResult) {
        presenter.onTalmeLioFlowResult(result.resultCode)
    }

    /**
     * Conflicts results share the full-sync handling: only result code 1001 starts a sync, and
     * every other code, including a cancel, goes to presenter.onFullSyncSkipped.
     */
    private fun onConflictsResult(result: ActivityResult) {
        this.onFullSyncResult(result)
    }

    /**
     * This chain forwards the result code unchanged, so a cancel reaches
     * presenter.onTalmeLioFlowResult as Activity.RESULT_CANCELED.
     */
    private fun onSelectHostResult(result: ActivityResult) {
        this.onCredentialsResult(result)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Because the fragment is passed as the lifecycle owner, the dispatcher honors the
        // callback only while the fragment is at least STARTED and drops it when the fragment is
        // destroyed.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(
            this,
            false,
            ::onBackPressedHandled
        )
        // While enabled, the system back press never pops the stack directly; it goes to
        // presenter.onBackPressed, the same handler as the toolbar back button.
        onBackPressedCallback.isEnabled = true
    }

    /**
     * Registering here, before the fragment reaches STARTED, meets the registerForActivityResult
     * timing rule; results go to onConflictsResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        conflictsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onConflictsResult(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        _binding = FragmentPortForwardingRuleEditorBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference after super.onDestroyView releases the view tree; later binding
        // reads throw until the next onCreateView.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Removing the callback here means back presses no longer reach the presenter once the
        // fragment has left its activity.
        onBackPressedCallback.remove()
    }

    /**
     * The field is emptied before presenter.onHostCleared is called, so the presenter sees the
     * cleared state.
     */
    override fun clearHost() {
        launchUi {
            binding.intermediateHostEditText.setText("")
            presenter.onHostCleared()
        }
    }

    /**
     * Each presenter-driven setter below writes its field inside a launchUi block that reads
     * binding, so it must run while the view exists.
     */
    override fun showLabel(label: String) {
        launchUi {
            binding.labelEditText.text = label
        }
    }

    override fun setTitleRes(resId: Int) {
        launchUi {
            binding.toolbar.title.text = getString(resId)
        }
    }

    override fun setDescriptionImagesVisible(
        visible: Boolean
    ) {
        launchUi {
            binding.descriptionImages.isVisible = visible
        }
    }

    override fun setLocalPort(portValue: String) {
        launchUi {
            binding.localPortEditText.text = portValue
        }
    }

    override fun setBindAddress(bindAddress: String) {
        launchUi {
            binding.bindAddressEditText.text = bindAddress
        }
    }

    override fun setDestinationAddress(destinationAddress: String) {
        launchUi {
            binding.destinationAddressEditText.text = destinationAddress
        }
    }

    override fun setDestinationPort(destinationPortValue: String) {
        launchUi {
            binding.destinationPortEditText.text = destinationPortValue
        }
    }

    override fun setIntermediateHost(intermediateHostData: String) {
        launchUi {
            binding.intermediateHostEditText.text = intermediateHostData
        }
    }

    /**
     * Only updates the selector widget; unlike onVaultChosen, it leaves any open sheets as they
     * are.
     */
    override fun setVaultSelection(id: Long?) {
        launchUi {
            binding.vaultSelector.setVaultSelection(id)
        }
    }

    /**
     * Both sheets are hidden with hideSheet, not dismissed, and their references are kept, so
     * later dismiss calls still reach them.
     */
    override fun onVaultChosen(vaultId: Long?) {
        launchUi {
            sheetDialog?.hideSheet()
            credentialsSheet?.hideSheet()
            binding.vaultSelector.setVaultSelection(vaultId)
        }
    }

    /**
     * A null HelpItem makes the safe call yield null, and assigning null clears the error shown on
     * the layout, so the presenter clears an error by passing null.
     */
    override fun setDestinationPortError(errorMessage: HelpItem?) {
        launchUiEvent {
            binding.destinationPortLayout.error = errorMessage
                ?.getText(requireContext())
        }
    }

    override fun showHostError(errorMessage: HelpItem?) {
        launchUiEvent {
            binding.destinationAddressLayout.error = errorMessage
                ?.getText(requireContext())
        }
    }

    /**
     * This error is set on the edit text itself, while the other errors are set on their
     * surrounding layouts.
     */
    override fun showIntermediateHostError(errorMessage: HelpItem?) {
        launchUiEvent {
            binding.intermediateHostEditText.error = errorMessage
                ?.getText(requireContext())
        }
    }

    override fun showLocalPortError(errorMessage: HelpItem?) {
        launchUiEvent {
            binding.localPortLayout.error = errorMessage
                ?.getText(requireContext())
        }
    }

    override fun showBindAddressError(errorMessage: HelpItem?) {
        launchUiEvent {
            binding.bindAddressLayout.error = errorMessage
                ?.getText(requireContext())
        }
    }

    override fun setHostHintVisible(visible: Boolean) {
        launchUi {
            binding.hostHint.isVisible = visible
        }
    }

    /**
     * The presenter asks the view to save and the view calls straight back into
     * presenter.writeRule, so the write runs inside the view's launchUiEvent block.
     */
    override fun saveRule() {
        launchUiEvent {
            presenter.writeRule()
        }
    }

    /**
     * setLoading writes the same enabled flag, so whichever call comes last wins:
     * setSaveEnabled(false) followed by setLoading(false) leaves the button enabled.
     */
    override fun setSaveEnabled(enabled: Boolean) {
        launchUi {
            binding.saveButton.isEnabled = enabled
        }
    }

    /**
     * Starts the promotion flow without a result launcher, so nothing comes back to this screen
     * from it.
     */
    override fun openMultikeyPromotion() {
        launchUiEvent {
            NavigationPopUpWhenLargeActivity
                .start(
                    requireActivity(),
                    NavigationPopUpWhenLargeActivity
                        .NavigationDestination
                        .MultikeyPromotionFlow
                )
        }
    }

    /**
     * The saved rule is passed as a single TypedEntityIdentifier built from its database id and
     * its runtime class, together with the analytics funnel id.
     */
    override fun openTalmeLioOnboarding(
        portForwardingRule: RuleDBModel,
        analyticsFunnelId: String
    ) {
        launchUiEvent {
            NavigationPopUpWhenLargeActivity
                .startForResult(
                    fullSyncLauncher,
                    requireActivity(),
                    NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTalmeLioFlow(
                        NavigationPopUpWhenLargeActivity.SetupTalmeLioFlowStartDestination.Onboarding(
                            listOf(
                                TypedEntityIdentifier(
                                    portForwardingRule.idInDatabase,
                                    portForwardingRule.javaClass
                                )
                            ),
                            analyticsFunnelId
                        )
                    )
                )
        }
    }

    /**
     * No prompt is shown here; the confirmation goes straight back to
     * presenter.onRemoteRuleConfirmed.
     */
    override fun confirmRemoteRule() {
        launchUi {
            presenter.onRemoteRuleConfirmed()
        }
    }

    /**
     * Hands the selection straight back to presenter.onVaultChosen, so the presenter decides what
     * follows.
     */
    override fun selectVaultFlow(vaultFlowData: HostGroupSelection) {
        launchUi {
            presenter.onVaultChosen(vaultFlowData)
        }
    }

    /**
     * Binds the selector widget with the given vaultId and this fragment as its callback, so
     * selector events arrive in onVaultSelected and the other listener methods here.
     */
    override fun showVaultSelector(visible: Boolean, vaultId: Long?) {
        launchUi {
            VaultMenuHelper.Companion(null).bindVaultSelectorWithCallback(
                binding.vaultSelector,
                vaultId,
                true,
                this@PortForwardingRuleEditorScreen
            )
        }
    }

    /**
     * navigateUp returns false when there is nothing to pop in this nav graph; only then does the
     * whole host activity finish.
     */
    override fun finishIfNoBackStack() {
        launchUi {
            if (!findNavController()
                    .navigateUp()
            ) {
                requireActivity().finish()
            }
        }
    }

    /**
     * Disables saving while loading; see setSaveEnabled for how the two calls interact.
     */
    override fun setLoading(loading: Boolean) {
        launchUiEvent {
            binding.saveButton.isEnabled = !loading
        }
    }

    override fun setVaults(vaults: List<*>) {
        launchUi {
            binding.vaultSelector.setVaults(
                vaults,
                this@PortForwardingRuleEditorScreen
            )
        }
    }

    override fun setTypeTabsVisible(
        visible: Boolean
    ) {
        launchUi {
            binding.typeTabLayout.isVisible = visible
        }
    }

    /**
     * Each mode shows one animation and sets the other two INVISIBLE, which keeps their layout
     * space, so the form below does not shift when modes change.
     */
    override fun showLocalMode() {
        launchUi {
            binding.localAnimation.visibility = View.VISIBLE
            binding.remoteAnimation.visibility = View.INVISIBLE
            binding.dynamicAnimation.visibility = View.INVISIBLE
            binding.localAnimation.playAnimation()
            binding.localPortLayout.hint = getString(R.string.rule_creation_local_port_hint)
            binding.intermediateHostEditText.hint = getString(R.string.rule_creation_intermediate_host_hint)
            binding.hostHint.text = getString(R.string.rule_creation_intermediate_host_hint)
            binding.destinationAddressLayout.visibility = View.VISIBLE
            binding.destinationPortLayout.visibility = View.VISIBLE
            resetScroll()
        }
    }

    /**
     * Remote mode reuses the same fields with new hints: the local port field becomes the remote
     * port number and the intermediate host field becomes the remote host.
     */
    override fun showRemoteMode() {
        launchUi {
            binding.localAnimation.visibility = View.INVISIBLE
            binding.remoteAnimation.visibility = View.VISIBLE
            binding.dynamicAnimation.visibility = View.INVISIBLE
            binding.remoteAnimation.playAnimation()
            binding.localPortLayout.hint = getString(R.string.rule_creation_remote_port_number)
            binding.intermediateHostEditText.hint = getString(R.string.rule_creation_remote_host)
            binding.hostHint.text = getString(R.string.rule_creation_remote_host)
            binding.destinationAddressLayout.visibility = View.VISIBLE
            binding.destinationPortLayout.visibility = View.VISIBLE
            resetScroll()
        }
    }

    /**
     * Dynamic forwarding has no fixed destination, so the destination fields are GONE, not
     * INVISIBLE, and take no space.
     */
    override fun showDynamicMode() {
        launchUi {
            binding.localAnimation.visibility = View.INVISIBLE
            binding.remoteAnimation.visibility = View.INVISIBLE
            binding.dynamicAnimation.visibility = View.VISIBLE
            binding.dynamicAnimation.playAnimation()
            binding.localPortLayout.hint = getString(R.string.rule_creation_local_port_hint)
            binding.intermediateHostEditText.hint = getString(R.string.rule_creation_intermediate_host_hint)
            binding.hostHint.text = getString(R.string.rule_creation_intermediate_host_hint)
            binding.destinationAddressLayout.visibility = View.GONE
            binding.destinationPortLayout.visibility = View.GONE
            resetScroll()
        }
    }

    override fun openIntermediateHostSelector(wizardData: PortForwardingWizardData) {
        launchUi {
            // The listener is registered before navigating, so the selector's result under
            // "selectedHostRequestKey" is delivered to presenter.onHostSelected when this fragment
            // is next started.
            setFragmentResultListener(
                "selectedHostRequestKey"
            ) {
                _, result -> presenter.onHostSelected(result)
            }
            // The generated directions carry wizardData to the host selector destination.
            val toIntermediateHostSelector = CreateRuleDirections.toIntermediateHostSelector(
                wizardData
            )
            findNavController().navigate(toIntermediateHostSelector)
        }
    }

    /**
     * Listeners are wired only when the presenter signals readiness, not in onCreateView, so no
     * input reaches the presenter before then.
     */
    override fun onViewReady() {
        launchUi {
            setupButtons()
            setupTextWatchers()
            setupTabs()
        }
    }

    override fun onReset() {
        // nothing to do
    }

    /**
     * Forwards the changed vault flow unchanged to the presenter.
     */
    override fun onVaultFlowChanged(vaultFlowData: HostGroupSelection) {
        launchUi {
            presenter.onVaultFlowChanged(vaultFlowData)
        }
    }

    /**
     * Dismisses only the vault selection sheet; the credentials sheet, if any, stays open.
     */
    override fun dismissSheet(vaultId: Long?) {
        launchUi {
            sheetDialog?.dismiss()
        }
    }

    /**
     * Unlike most view methods, this dismisses both sheets directly instead of inside a launchUi
     * block.
     */
    override fun dismissSheets() {
        sheetDialog?.dismiss()
        credentialsSheet?.dismiss()
    }

    /**
     * The credentials sheet is closed first so only one sheet is open at a time. The new dialog is
     * shown in the activity's fragment manager, tagged with its class simple name, and replaces
     * sheetDialog, so later dismiss calls act on it.
     */
    override fun onVaultSelected(vaultId: Long?, allowCreate: Boolean) {
        launchUi {
            credentialsSheet?.dismiss()
            sheetDialog = EditorVaultSelectorDialog(
                this@PortForwardingRuleEditorScreen,
                vaultId,
                allowCreate
            )
            sheetDialog?.show(
                requireActivity().supportFragmentManager,
                EditorVaultSelectorDialog::class.java.simpleName
            )
        }
    }

    override fun onHidden() {
        // nothing to do
    }

    override fun onDone() {
        // finishWithResult calls requireActivity, which throws when the fragment is not attached,
        // so the isAdded check keeps a late completion callback from crashing.
        if (this.isAdded) {
            this.finishWithResult()
        }
    }

    /**
     * Smoothly scrolls back to the top so a mode change shows the form from its start.
     */
    private fun resetScroll() {
        binding.scrollView.smoothScrollTo(0, 0)
    }

    /**
     * The conflicts screen is opened through NavigationRouterActivity, selected by the action
     * string and fed by the extras below. The launch goes through conflictsLauncher, so the result
     * ends up in onFullSyncResult by way of onConflictsResult.
     */
    override fun openOrdinaryConflicts(
        vaultEntityId: Long,
        credentialsMode: String,
        conflictsParcel: Array<ConflictsArgData>,
        sourceParcel: Array<SourceEntitiesArgData>,
        vaultWizardId: String
    ) {
        launchUiEvent {
            val intent = Intent(
                requireActivity(),
                NavigationRouterActivity::class.java
            )
            intent.action = "showOrdinaryConflictsScreen"
            intent.putExtra("sourceData", sourceParcel)
            intent.putExtra("conflictsData", conflictsParcel)
            intent.putExtra("targetEncryptedWith", vaultEntityId)
            intent.putExtra("credentialsMode", credentialsMode)
            intent.putExtra("targetDragAndDropIdArg", -1L)
            intent.putExtra("wizardId", vaultWizardId)
            intent.putExtra("wayToMove", "editor_screen")

            conflictsLauncher?.launch(intent)
        }
    }

    /**
     * The vault selection sheet is dismissed first so that only one sheet is shown at a time.
     */
    override fun showCredentialsSheet(vaultFlowData: HostGroupSelection) {
        launchUi {
            sheetDialog?.dismiss()
            credentialsSheet = CredentialsKindBottomSheetDialog(
                this@PortForwardingRuleEditorScreen,
                vaultFlowData,
                true
            )
            credentialsSheet?.show(
                requireActivity().supportFragmentManager,
                "CredentialsKindBottomSheetDialog"
            )
        }
    }

    /**
     * Affects only the credentials sheet; the vaultId argument is not read.
     */
    override fun dismissCredentialsSheet(vaultId: Long?) {
        launchUi {
            credentialsSheet?.dismiss()
        }
    }

    /**
     * getTabAt returns null for an index outside 0 to 2, so selectTab(3) does nothing. Otherwise
     * select() fires onTabSelected and then presenter.onTypeTabSelected, unless that tab is
     * already selected; that case counts as a reselect and is ignored.
     */
    override fun selectTab(tabIndex: Int) {
        launchUiEvent {
            binding.typeTabLayout.getTabAt(tabIndex)?.select()
        }
    }

    /**
     * Sets RESULT_OK on the host activity and finishes it, which ends the whole activity rather
     * than popping this destination.
     */
    override fun finishWithResult() {
        launchUi {
            val host = requireActivity()
            host.setResult(Activity.RESULT_OK)
            host.finish()
        }
    }

    /**
     * Same launch path as openOrdinaryConflicts, differing only in the action string and the added
     * ordinaryConflictsResolveMethod extra.
     */
    override fun openPortForwardingConflicts(
        vaultEntityId: Long,
        credentialsMode: String,
        conflictsParcel: Array<ConflictsArgData>,
        sourceParcel: Array<SourceEntitiesArgData>,
        vaultWizardId: String
    ) {
        launchUiEvent {
            val intent = Intent(
                requireActivity(),
                NavigationRouterActivity::class.java
            )
            intent.action = "showPFConflictsScreen"
            intent.putExtra("ordinaryConflictsResolveMethod", "No conflicts")
            intent.putExtra("sourceData", sourceParcel)
            intent.putExtra("conflictsData", conflictsParcel)
            intent.putExtra("targetEncryptedWith", vaultEntityId)
            intent.putExtra("credentialsMode", credentialsMode)
            intent.putExtra("targetDragAndDropIdArg", -1L)
            intent.putExtra("wizardId", vaultWizardId)
            intent.putExtra("wayToMove", "editor_screen")

            conflictsLauncher?.launch(intent)
        }
    }
}
