/*
 * Shows a bottom sheet of actions for one SSH key: export, attach, save, share and copy. Each tap
 * records the matching analytics event and then calls the same-named method on listener. Export is
 * hidden when exportToHost is set. Attach is hidden unless KeyPromptChecker approves keyId.
 * binding exists only between onCreateView and onDestroyView, and all view setup in onViewCreated
 * goes through requireBinding.
 */
package app.ui.keys

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.AvoAnalytics
import app.analytics.AvoEvents.KeyAction
import app.cache.BillingProvider
import app.coroutines.launchFragmentAware
import app.databinding.KeyExportBinding
import app.navigation.BaseBottomSheetFragment
import app.vault.ui.KeyPromptChecker
import com.server.auditor.ssh.client.R

/**
 * Constructor arguments are not kept when the system recreates a fragment, which then gets the
 * defaults, so these values are only reliable for a fragment created directly.
 */
class KeyActionsFragment(
private val exportToHost: Boolean = false,
private val keyTitle: String = "",
private val keyId: Long? = null
) : BaseBottomSheetFragment() {

    companion object

    /**
     * Implemented by the host to carry out each action; this sheet only reports the taps.
     */
    interface KeyActionListener {
        fun onShare()
        fun onCopy()
        fun onSave()
        fun onAttach()
        fun onExport()
    }

    /**
     * When nothing is assigned, taps are still tracked but have no other effect.
     */
    var listener: KeyActionListener? = null
    /**
     * Cleared in onDestroyView so the sheet does not keep references to views that were destroyed.
     */
    private var binding: KeyExportBinding? = null
    private val viewModel = AvoAnalytics.getInstance()
    private val attachAvailability = KeyPromptChecker(BillingProvider.getDataSource())

    private fun requireBinding(): KeyExportBinding {
        // Throws whenever it is called outside the window in which binding is set.
        return binding ?: throw IllegalStateException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = KeyExportBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super.onViewCreated and all view wiring run inside the launched block, so the views are
        // set up only when that block executes.
        launchFragmentAware {
            super.onViewCreated(view, savedInstanceState)

            // keyId is null for a sheet built with the defaults, and that null is passed to the
            // check as it is.
            val showAttachAction = attachAvailability.shouldPromptForKey(keyId)

            when (exportToHost) {
                // With exportToHost set, the export row is hidden and receives no click handler.
                true -> requireBinding().exportToHostAction.visibility = View.GONE
                else -> {
                    requireBinding().exportToHostAction.setOnClickListener {
                        viewModel.trackKeyAction(KeyAction.EXPORT)
                        listener?.onExport()
                    }
                }
            }

            if (showAttachAction.not()) {
                requireBinding().attachToAction.visibility = View.GONE
            }

            // Each handler records its KeyAction before notifying the listener, so the event is
            // logged even when listener is null.
            requireBinding().saveAction.setOnClickListener {
                viewModel.trackKeyAction(KeyAction.SAVE)
                listener?.onSave()
            }
            requireBinding().shareAction.setOnClickListener {
                viewModel.trackKeyAction(KeyAction.SHARE)
                listener?.onShare()
            }
            requireBinding().copyAction.setOnClickListener {
                viewModel.trackKeyAction(KeyAction.COPY)
                listener?.onCopy()
            }
            requireBinding().attachToAction.setOnClickListener {
                viewModel.trackKeyAction(KeyAction.ATTACH)
                listener?.onAttach()
            }

            // keyTitle is inserted into the format string; a sheet built with the defaults shows
            // an empty title there.
            requireBinding().title.text = getString(R.string.share_the_ssh_key_of, keyTitle)
        }
    }
}
