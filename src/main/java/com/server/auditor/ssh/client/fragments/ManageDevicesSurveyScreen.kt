/*
 * Hosts one step of a survey flow, in which the user ticks the kinds of devices they manage. Each
 * checkbox and button forwards to the Moxy presenter. The presenter drives the screen back through
 * the view methods, which toggle checkboxes, enable submit, store the result or navigate.
 * Listeners are attached only when the presenter calls initView. Every view method reads the
 * binding, which exists only between onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.ManageDevicesSurveyView
import com.server.auditor.ssh.client.presenters.ManageDevicesSurveyPresenter
import app.databinding.ManageDevicesSurveyBinding
import app.lifecycle.launch as launchCoroutine
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navigation.ManageDevicesSurveyScreenDirections

class ManageDevicesSurveyScreen : MvpAppCompatFragment(), ManageDevicesSurveyView {
    /**
     * The moxyPresenter delegate creates the presenter lazily. Every user action below calls into
     * it instead of changing state here.
     */
    private val presenter by moxyPresenter { ManageDevicesSurveyPresenter() }

    private var viewBinding: ManageDevicesSurveyBinding? = null
    /**
     * Accessing this before onCreateView or after onDestroyView throws IllegalStateException, so a
     * view callback arriving outside that window fails.
     */
    private val binding: ManageDevicesSurveyBinding
        get() = viewBinding ?: throw IllegalStateException()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Setting isChecked from a set*Checked method also fires these listeners when the state
     * actually changes, so the presenter hears its own updates echoed back.
     */
    private fun setupListeners() {
        binding.submitButton.setOnClickListener { presenter.submitSurvey() }
        binding.skipButton.setOnClickListener { presenter.skipSurvey() }
        binding.onPremiseServersCheckbox.setOnCheckedChangeListener { _, isChecked -> presenter.setOnPremiseServers(isChecked) }
        binding.networkDevicesCheckbox.setOnCheckedChangeListener { _, isChecked -> presenter.setNetworkDevices(isChecked) }
        binding.iotDevicesCheckbox.setOnCheckedChangeListener { _, isChecked -> presenter.setIoTDevices(isChecked) }
        binding.cloudInfrastructureCheckbox.setOnCheckedChangeListener { _, isChecked -> presenter.setCloudInfrastructure(isChecked) }
        binding.hardwareCheckbox.setOnCheckedChangeListener { _, isChecked -> presenter.setHardware(isChecked) }
        binding.otherDevicesCheckbox.setOnCheckedChangeListener { _, isChecked -> presenter.setOtherDevices(isChecked) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with this fragment as lifecycle owner replaces the default back handling
        // while the callback is enabled. A back press then only asks the presenter to reset, and
        // leaving the screen depends on it calling navigateBack.
        onBackPressedCallback =
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                presenter.resetSurvey()
            }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager inserts the returned root itself.
        viewBinding = ManageDevicesSurveyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps destroyed views from being retained; later binding access
        // throws.
        viewBinding = null
    }

    override fun onDetach() {
        // Removed before super.onDetach so the dispatcher no longer routes back presses to a
        // detached fragment.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun updateSurvey(checkedManageDevices: IntroductoryOfferSurvey.ManageDevices) {
        launchCoroutine {
            // Writes the result into the saved state of the survey flow's graph entry under a
            // fixed key, so other screens in that flow can read it. getBackStackEntry throws if
            // that graph is not on the back stack.
            findNavController()
                .getBackStackEntry(R.id.introductory_offer_survey_flow)
                .savedStateHandle
                .set("MANAGE_DEVICES_SURVEY_SCREEN_RESULT_KEY", checkedManageDevices)
        }
    }

    override fun finishSurvey() {
        launchCoroutine {
            // Moves forward to the tools survey step using the generated navigation action.
            findNavController()
                .navigate(
                    ManageDevicesSurveyScreenDirections
                        .actionManageDevicesSurveyScreenToToolsSurveyScreen()
                )
        }
    }

    override fun navigateBack() {
        launchCoroutine {
            // Pops this screen. This is the only exit the back-press path leads to.
            findNavController().navigateUp()
        }
    }

    override fun setContinueButtonEnabled(isEnabled: Boolean) {
        launchCoroutine {
            binding.submitButton.isEnabled = isEnabled
        }
    }

    override fun setOnPremiseServersChecked(isChecked: Boolean) {
        launchCoroutine {
            binding.onPremiseServersCheckbox.isChecked = isChecked
        }
    }

    override fun setNetworkDevicesChecked(isChecked: Boolean) {
        launchCoroutine {
            binding.networkDevicesCheckbox.isChecked = isChecked
        }
    }

    override fun setIoTDevicesChecked(isChecked: Boolean) {
        launchCoroutine {
            binding.iotDevicesCheckbox.isChecked = isChecked
        }
    }

    override fun setCloudInfrastructureChecked(isChecked: Boolean) {
        launchCoroutine {
            binding.cloudInfrastructureCheckbox.isChecked = isChecked
        }
    }

    override fun setHardwareChecked(isChecked: Boolean) {
        launchCoroutine {
            binding.hardwareCheckbox.isChecked = isChecked
        }
    }

    override fun setOtherChecked(isChecked: Boolean) {
        launchCoroutine {
            binding.otherDevicesCheckbox.isChecked = isChecked
        }
    }

    /**
     * Listeners are set up here rather than in onCreateView, so checkbox changes reach the
     * presenter only after it has asked for initialisation.
     */
    override fun initView() {
        launchCoroutine {
            setupListeners()
        }
    }

    companion object
}
