/*
 * Shows the new-crypto migration screen and acts as the view that its presenter drives. The
 * presenter comes from a view model scoped to the hosting activity. It is handed this fragment
 * once the view exists, then calls the show and hide methods to update the layout. Each of those
 * methods wraps its UI work in launchWhenStarted, so it runs only while the fragment is at least
 * started and waits otherwise. The binding lives only between onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.databinding.CryptoSetupBinding
import app.hostmenu.DurationFormatterKt
import com.server.auditor.ssh.client.R

class NewCryptoFragment : Fragment(), NewCryptoPresenter.CheckingSetupView {

    private var binding: CryptoSetupBinding? = null

    /**
     * Fails fast with IllegalStateException when used outside the window where the binding is set.
     */
    private val requireBinding: CryptoSetupBinding
        get() = binding ?: throw IllegalStateException()

    private lateinit var presenter: NewCryptoPresenter

    override fun showLoading() {
        lifecycleScope.launchWhenStarted {
            requireBinding.loadingView.visibility = View.VISIBLE
        }
    }

    override fun hideActionButton() {
        lifecycleScope.launchWhenStarted {
            requireBinding.doItLaterButton.visibility = View.GONE
        }
    }

    override fun showSetupPrompt() {
        lifecycleScope.launchWhenStarted {
            // The buttons get their listeners only once the prompt is shown, so before that point
            // clicks reach no presenter code.
            requireBinding.doItLaterButton.setOnClickListener {
                presenter.onDoItLaterClick()
            }
            requireBinding.migrateButton.setOnClickListener {
                // Both passwords are read when the button is clicked, not when the prompt is
                // shown.
                presenter.onMigrateClick(
                    requireBinding.oldPasswordInput.text.toString(),
                    requireBinding.newPasswordInput.text.toString()
                )
            }
            requireBinding.loadingView.visibility = View.GONE
            // Starts an open-ended spin; completeSpinner later fixes progress at 1 to end it.
            requireBinding.progressWheel.spin()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CryptoSetupBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding here makes later requireBinding calls throw instead of touching a
        // dead view hierarchy.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is shared with the hosting activity
        presenter = ViewModelProvider(requireActivity()).get(NewCryptoViewModel::class.java)
        // Registration happens after inflation, so presenter callbacks already have a binding to
        // write to.
        presenter.onCheckingSetupViewCreated(this)
    }

    override fun showDevicesToUpdate(names: List<String>) {
        lifecycleScope.launchWhenStarted {
            requireBinding.staleDevicesText.text =
                getString(R.string.new_crypto_devices_to_update, names.joinToString(", "))
            requireBinding.staleDevicesText.visibility = View.VISIBLE
        }
    }

    override fun showMigrationStatus(text: Int) {
        lifecycleScope.launchWhenStarted {
            requireBinding.migrationStatusText.setText(text)
        }
    }

    override fun showMigrationError(message: String) {
        lifecycleScope.launchWhenStarted {
            requireBinding.migrationStatusText.text = message
        }
    }

    // No seconds: the wait is over and the user may try again.
    override fun showMigrationThrottled(seconds: Int?) {
        lifecycleScope.launchWhenStarted {
            // With seconds = 90, the button is disabled and the formatted wait is shown. With
            // null, the button is re-enabled and the text is cleared.
            requireBinding.migrateButton.isEnabled = seconds == null
            requireBinding.migrationStatusText.text = if (seconds == null) "" else getString(
                R.string.new_crypto_migration_security_token_throttled_mm_ss,
                DurationFormatterKt.formatSeconds(seconds)
            )
        }
    }

    override fun completeSpinner() {
        lifecycleScope.launchWhenStarted {
            requireBinding.progressWheel.setSpinSpeed(1f)
            requireBinding.progressWheel.setProgress(1f)
        }
    }
}
