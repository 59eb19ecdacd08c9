/*
 * Runs the first screen of a port forwarding wizard, where the user picks a local, remote or
 * dynamic rule type from three tabs, sees an animation and description for it, and picks a vault.
 * A Moxy presenter drives the screen: tab changes, button taps, back presses and vault picks go to
 * the presenter, which calls back into the view methods here to update the UI or navigate. Each
 * view callback does its UI work inside FragmentCoroutineLauncher.launch. The field
 * selectedVaultId starts at the default vault and changes when a vault flow is created. It is
 * copied into PortForwardingWizardData as both the initial and the target vault whenever a rule
 * form opens. The view binding exists only between onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import com.google.android.material.tabs.TabLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView2
import com.server.auditor.ssh.client.models.TypedEntityToShareIdentifiers
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingTypeSelectorPresenter
import com.server.auditor.ssh.client.widget.EditorVaultSelectorDialog
import com.server.auditor.ssh.client.widget.VaultSelectionListener
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectionData
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import coroutines.FragmentCoroutineLauncher
import databinding.FragmentPortForwardingTypeSelectorBinding
import app.dialogs.DialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.hostmenu.SpannableUtils
import app.vault.ui.VaultRepositoryHolder
import app.vaultselector.VaultSelectorArgs
import app.selection.HostGroupSelection

/**
 * Acts as the Moxy view for PortForwardingTypeSelectorPresenter and also receives vault selector
 * actions and vault selection results, passing them on to the presenter.
 */
class PortForwardingTypeSelector : MvpAppCompatFragment(),
    PortForwardingWizardView2,
    VaultSelectorView.VaultSelectorActionListener,
    VaultSelectionListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment keeps no reference to a
     * destroyed view hierarchy.
     */
    private var binding: FragmentPortForwardingTypeSelectorBinding? = null
    /**
     * Assigned in onAttach and removed in onDetach; reading it before onAttach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Holds the last sheet opened by showMoveVaultSheet so dismissVaultSelector can close it;
     * stays null until a sheet is shown.
     */
    private var vaultSelectorSheet: EditorVaultSelectorDialog? = null
    /**
     * May be null; it is passed through unchanged to the wizard data and the vault selector.
     */
    private var selectedVaultId: Long? = VaultRepositoryHolder.getDefaultVaultId()

    /**
     * Created through Moxy's delegate rather than directly, so the presenter's lifetime is managed
     * by Moxy, not by this fragment instance.
     */
    private val presenter by moxyPresenter { PortForwardingTypeSelectorPresenter() }

    /**
     * Throws an IllegalStateException with no message if a launched block runs while no view
     * exists, for example after onDestroyView.
     */
    private fun getBindingOrThrow(): FragmentPortForwardingTypeSelectorBinding =
        binding ?: throw IllegalStateException()

    companion object {
        // Maps a rule type label to its numeric rule type; unknown labels fall back to the local type
        fun getTypeIndex(typeAsString: String): Int {
            // Matching is exact and case-sensitive, so "Remote Rule" gives 1 but "Remote rule"
            // gives 0; the values 0, 1 and 2 also match the order of the tabs added in
            // setupTabsAndListeners.
            return when(typeAsString){
                "Local Rule" -> 0
                "Remote Rule" -> 1
                "Dynamic Rule" -> 2
                else -> 0
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so the dispatcher only calls it while
        // the fragment is started; a back press goes to presenter.reportLoaded, the same call the
        // toolbar back button makes.
        val callback = requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            presenter.reportLoaded()
        }
        onBackPressedCallback = callback
        // The callback is created disabled and then enabled right away, so it intercepts back
        // presses from the start.
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentPortForwardingTypeSelectorBinding.inflate(inflater, container, false)
        return getBindingOrThrow().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Explicit removal drops the callback from the activity's dispatcher once the fragment
        // leaves it.
        onBackPressedCallback.remove()
    }


    /**
     * Called after each description change so the new text is shown from its start.
     */
    private fun scrollToTop() {
        getBindingOrThrow().scrollView.smoothScrollTo(0, 0)
    }
    /**
     * Styles the highlight string inside the given text as bold and clickable through
     * SpannableUtils.applySpans, then puts the whole text into descriptionText; a tap on that span
     * calls presenter.notifyRuleSaved.
     */
    private fun applyLearnMoreLink(
        builder: SpannableStringBuilder
    ) {
        FragmentCoroutineLauncher.launch(this) {
            val string = requireContext().getString(R.string.group_sharing_identity_not_shares_learn_more_highlight)
            val clickable = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    presenter.notifyRuleSaved()
                }
            }
            val boldSpan = StyleSpan(Typeface.BOLD)
            SpannableUtils.applySpans(builder, string, clickable, boldSpan)

            with(getBindingOrThrow()) {
                descriptionText.text = builder
                // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the
                // transparent highlight colour hides the tint a tap would otherwise leave.
                descriptionText.movementMethod = LinkMovementMethod.getInstance()
                descriptionText.highlightColor = Color.TRANSPARENT
            }
        }
    }

    override fun showLocalPortForwardingDescription() {
        FragmentCoroutineLauncher.launch(this) {
            val binding = getBindingOrThrow()
            with(binding) {
                // Only the chosen type's animation is visible; INVISIBLE rather than GONE keeps
                // the other two in the layout so the screen does not shift when switching types.
                localAnimation.visibility = View.VISIBLE
                remoteAnimation.visibility = View.INVISIBLE
                dynamicAnimation.visibility = View.INVISIBLE
                localAnimation.playAnimation()
            }
            // The description text is rebuilt on every call, and applyLearnMoreLink replaces
            // whatever descriptionText showed before.
            val builder = SpannableStringBuilder(getString(R.string.local_port_forwarding_description))
            applyLearnMoreLink(builder)
            scrollToTop()
        }
    }

    override fun showRemotePortForwardingDescription() {
        FragmentCoroutineLauncher.launch(this) {
            val binding = getBindingOrThrow()
            with(binding) {
                localAnimation.visibility = View.INVISIBLE
                remoteAnimation.visibility = View.VISIBLE
                dynamicAnimation.visibility = View.INVISIBLE
                remoteAnimation.playAnimation()
            }
            val builder = SpannableStringBuilder(getString(R.string.remote_port_forwarding_description))
            applyLearnMoreLink(builder)
            scrollToTop()
        }
    }

    override fun showDynamicPortForwardingDescription() {
        FragmentCoroutineLauncher.launch(this) {
            val binding = getBindingOrThrow()
            with(binding) {
                localAnimation.visibility = View.INVISIBLE
                remoteAnimation.visibility = View.INVISIBLE
                dynamicAnimation.visibility = View.VISIBLE
                dynamicAnimation.playAnimation()
            }
            val builder = SpannableStringBuilder(getString(R.string.dynamic_port_forwarding_description))
            applyLearnMoreLink(builder)
            scrollToTop()
        }
    }

    override fun openLocalRuleForm() {
        FragmentCoroutineLauncher.launch(this) {
            // Rule type 0 is local, matching getTypeIndex.
            val data = PortForwardingWizardData(0)
            // The initial and target vault start out the same; the bind address screen for local
            // rules receives this data.
            data.initialEncryptedWith = selectedVaultId
            data.targetEncryptedWith = selectedVaultId
            val action = PortForwardingTypeSelectorDirections.actionTypeSelectionScreenToBindAddressForLocalRule(data)
            findNavController().navigate(action)
        }
    }

    override fun openDynamicRuleForm() {
        FragmentCoroutineLauncher.launch(this) {
            // Rule type 2 is dynamic, matching getTypeIndex.
            val data = PortForwardingWizardData(2)
            data.initialEncryptedWith = selectedVaultId
            data.targetEncryptedWith = selectedVaultId
            val action =
                PortForwardingTypeSelectorDirections.actionTypeSelectionScreenToLocalPortForDynamicRule(
                    data
                )
            findNavController().navigate(action)
        }
    }

    override fun openRemoteRuleForm() {
        FragmentCoroutineLauncher.launch(this) {
            // Rule type 1 is remote, matching getTypeIndex.
            val data = PortForwardingWizardData(1)
            data.initialEncryptedWith = selectedVaultId
            data.targetEncryptedWith = selectedVaultId
            val action =
                PortForwardingTypeSelectorDirections.actionTypeSelectionScreenToRemoteHostForRemoteRule(
                    data
                )
            findNavController().navigate(action)
        }
    }

    /**
     * Sets up the header, tabs and click handlers, then asks the presenter to load rules; tabs are
     * appended, so this expects one call per view.
     */
    override fun setupTabsAndListeners() {
        FragmentCoroutineLauncher.launch(this) {
            val binding = getBindingOrThrow()
            val header = binding.toolbarLayout
            header.title.text = getString(R.string.port_forwarding_title)
            header.backButton.setOnClickListener {
                presenter.reportLoaded()
            }
            with(binding.tabLayout) {
                addTab(binding.tabLayout.newTab().setText(R.string.port_forwarding_tab_local))
                addTab(binding.tabLayout.newTab().setText(R.string.port_forwarding_tab_remote))
                // Tabs are added in local, remote, dynamic order, so tab positions 0, 1 and 2 line
                // up with getTypeIndex.
                addTab(binding.tabLayout.newTab().setText(R.string.port_forwarding_tab_dynamic))
            }
            binding.openTypeOptionButton.run {
                setOnClickListener {
                    // The position is read at click time, so it always reflects the tab selected
                    // at that moment.
                    val tabPosition = getBindingOrThrow().tabLayout.selectedTabPosition
                    presenter.openTypeOption(tabPosition)
                }
            }
            binding.selectTypeButton.run {
                setOnClickListener {
                    val tabPosition = getBindingOrThrow().tabLayout.selectedTabPosition
                    presenter.selectPortForwardingType(tabPosition)
                }
            }
            // TabLayout selects the first tab as it is added, before this listener exists, so that
            // first selection does not call showTypeHint; only later changes do, and reselecting
            // the same tab does nothing.
            binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    presenter.showTypeHint(tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
            presenter.loadRules()
        }
    }

    override fun onIdle() {
        FragmentCoroutineLauncher.launch(this) {
        }
    }

    /**
     * Opens the generic create-rule screen for any rule type; unlike the three type-specific
     * openers, it sets ruleCreatedByWizard to false.
     */
    override fun openRuleForm(ruleType: Int) {
        FragmentCoroutineLauncher.launch(this) {
            val data = PortForwardingWizardData(ruleType)
            data.initialEncryptedWith = selectedVaultId
            data.targetEncryptedWith = selectedVaultId
            data.ruleCreatedByWizard = false
            val action =
                PortForwardingTypeSelectorDirections.actionTypeSelectionScreenToCreateRule(data)
            findNavController().navigate(action)
        }
    }

    override fun finishActivity() {
        FragmentCoroutineLauncher.launch(this) {
            requireActivity().finish()
        }
    }

    /**
     * The primary action is delegated entirely to presenter.createNewRule.
     */
    override fun onPrimaryActionRequested() {
        FragmentCoroutineLauncher.launch(this) {
            presenter.createNewRule()
        }
    }

    override fun openSetupTalmeLioFlow(
        typedEntityToShareIdentifiers: List<TypedEntityToShareIdentifiers>,
        analyticsFunnelId: String
    ) {
        FragmentCoroutineLauncher.launch(this) {
            // Starts a separate activity at the onboarding destination, carrying the entity
            // identifiers and funnel id unchanged.
            NavigationPopUpWhenLargeActivity.start(
                requireActivity(),
                NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTalmeLioFlow(
                    NavigationPopUpWhenLargeActivity.SetupTalmeLioFlowStartDestination.Onboarding(
                        typedEntityToShareIdentifiers,
                        analyticsFunnelId
                    )
                )
            )
        }
    }

    override fun onVaultFlowCreated(vaultFlowData: HostGroupSelection) {
        FragmentCoroutineLauncher.launch(this) {
            // The vault id is stored before the presenter is told, so any rule form opened
            // afterwards uses the new vault.
            selectedVaultId = vaultFlowData.vaultId
            presenter.showVaultData(vaultFlowData)
        }
    }

    override fun reloadVaultSelection() {
        FragmentCoroutineLauncher.launch(this) {
            // Passes the currently stored vault id, which may be null, to presenter.showRuleId.
            presenter.showRuleId(selectedVaultId)
        }
    }

    override fun showMoveVaultSheet(vaultId: Long?) {
        FragmentCoroutineLauncher.launch(this) {
            // Each call builds a new sheet and replaces the stored reference, and the sheet
            // reports back to this fragment as its listener.
            val initialChoice = VaultSelectorArgs.createVaultFlowData(vaultId, "Move")
            vaultSelectorSheet = EditorVaultSelectorDialog(
                initialChoice,
                listener = this@PortForwardingTypeSelector,
            )
            vaultSelectorSheet?.show(
                requireActivity().supportFragmentManager,
                "EditorVaultSelectorBottomSheetDialogTag",
            )
        }
    }

    override fun dismissVaultSelector(vaultId: Long?) {
        FragmentCoroutineLauncher.launch(this) {
            // The vaultId argument is not used; only a sheet opened earlier by showMoveVaultSheet
            // can be dismissed.
            vaultSelectorSheet?.dismiss()
        }
    }

    override fun showVaults(vaults: List<VaultSelectionData?>) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().vaultSelector.setVaults(vaults, this@PortForwardingTypeSelector)
            // After the list is set, the stored vault is selected again so the selector matches
            // selectedVaultId.
            showSelectedVault(selectedVaultId)
        }
    }

    override fun showSelectedVault(vaultId: Long?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().vaultSelector.selectVault(vaultId)
        }
    }

    override fun openHelpLink() {
        FragmentCoroutineLauncher.launch(this) {
            val helpLink = getString(R.string.port_forwarding_help_link)
            val context: Context = requireContext()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(helpLink))
            // Checking for a handler first avoids ActivityNotFoundException; with no browser, a
            // dialog shows the link text so the user can still open it by hand.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                DialogBuilder(context)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(helpLink)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    override fun onNoOp() {

    }

}
