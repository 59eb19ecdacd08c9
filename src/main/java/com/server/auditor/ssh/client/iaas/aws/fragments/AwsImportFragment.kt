/*
 * Collects an AWS access key, secret key, optional bucket name and region, checks them against S3
 * on a background thread, and then either opens a bucket list or hands one bucket straight to the
 * listener. The form fields and the activity-scoped AwsCredentialsViewModel mirror each other:
 * text watchers write edits into the view model's LiveData, and observers write LiveData back into
 * the fields only when the text differs, which ends the round trip. The view model must be
 * obtained in onCreate before onViewCreated reads it, and the action row holding the save switch
 * and the connect button is inflated in onActivityCreated. S3 calls run on a one-thread dispatcher
 * bound to a Job cancelled in onDestroy, and their results switch to Dispatchers.Main before
 * touching views or the listener.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.amazonaws.AmazonClientException
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.Bucket
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import timber.log.Timber
import app.analytics.AvoAnalytics
import app.base.BaseFragment
import callbacks.SshKeyHostsCallbacks
import databinding.AwsImportBinding
import aws.ui.RegionViewModelDialog
import utils.TextWatcherAdapter
import validation.FieldValidationManager

class AwsImportFragment : BaseFragment() {

    /**
     * Assigned in onCreateView; read through the binding getter below.
     */
    private var _binding: AwsImportBinding? = null
    /**
     * Built in onViewCreated and used only by validateInputs to flag empty key fields.
     */
    private lateinit var accessKeyValidationManager: FieldValidationManager
    private lateinit var secretTokenValidationManager: FieldValidationManager
    /**
     * Set only through newInstance, so it may be null; every call on it uses a safe call.
     */
    private var listener: SshKeyHostsCallbacks.Callbacks? = null
    /**
     * A single worker thread, so two presses of the connect button run their S3 checks one after
     * the other rather than at the same time.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    private val job: CompletableJob = Job() // Create a Job to manage the coroutine
    private val scope = CoroutineScope(dispatcher + job) // Pass the Job to the CoroutineScope
    /**
     * Taken from the activity's ViewModelProvider, so the same instance is shared by fragments of
     * that activity and outlives this fragment's view.
     */
    private lateinit var awsCredentialsViewModel: AwsCredentialsViewModel

    /**
     * Throws IllegalStateException whenever the backing field is null, e.g. before onCreateView
     * has run.
     */
    private val binding
        get() = _binding ?: throw IllegalStateException()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.helpButton.setOnClickListener { showHelpDialog() }
        // Fields are filled from the view model before the watchers are attached, so this first
        // setText does not echo back into the LiveData.
        binding.credentialsLayout.editForAccessKey.setText(awsCredentialsViewModel.accessKeyLiveData.value)
        binding.credentialsLayout.editForSecretKey.setText(awsCredentialsViewModel.secretKeyLiveData.value)
        binding.editForSpecificBucket.setText(awsCredentialsViewModel.specificBucketLiveData.value)
        // Each watcher clears the field's error and stores the text; the observer then finds the
        // field already equal to the value and does nothing.
        binding.credentialsLayout.editForAccessKey.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                binding.credentialsLayout.accessKeyLayout.error = null
                awsCredentialsViewModel.accessKeyLiveData.value = s.toString()
            }
        })
        binding.credentialsLayout.editForSecretKey.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                binding.credentialsLayout.secretKeyLayout.error = null
                awsCredentialsViewModel.secretKeyLiveData.value = s.toString()
            }
        })
        binding.editForSpecificBucket.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                binding.specificBucketLayout.error = null
                awsCredentialsViewModel.specificBucketLiveData.value = s.toString()
            }
        })

        accessKeyValidationManager = FieldValidationManager(
            binding.credentialsLayout.accessKeyLayout,
            binding.credentialsLayout.editForAccessKey
        )
        secretTokenValidationManager = FieldValidationManager(
            binding.credentialsLayout.secretKeyLayout,
            binding.credentialsLayout.editForSecretKey
        )
        // LiveData delivers its current value on observe, so each setter below runs once at once;
        // they skip work when the field already matches.
        awsCredentialsViewModel.accessKeyLiveData.observe(viewLifecycleOwner) { setAccessKeyText(it) }
        awsCredentialsViewModel.secretKeyLiveData.observe(viewLifecycleOwner) { secretKey ->
            setSecretKeyText(secretKey)
        }
        awsCredentialsViewModel.regionLiveData.observe(viewLifecycleOwner) { setRegionText(it) }
        awsCredentialsViewModel.specificBucketLiveData.observe(viewLifecycleOwner) { bucket ->
            setBucketText(bucket)
            // A named bucket disables the region picker: bucket "logs" gives isEnabled false, an
            // empty or null bucket gives true.
            binding.regionView.isEnabled = TextUtils.isEmpty(bucket)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // awsCredentialsViewModel is assigned only when an activity is attached.
        activity?.let {
            awsCredentialsViewModel = ViewModelProvider(it).get(AwsCredentialsViewModel::class.java)
        }

        // The forget-credentials menu is offered only if at least one of the two stored byte
        // values is non-empty.
        val keyValueStorage = AppStorage.getInstance().keyValueStorage
        setHasOptionsMenu(
            keyValueStorage.getValue("6177735F6163636573735F6B6579", ByteArray(0)).isNotEmpty() ||
                keyValueStorage.getValue("6177735F7365637265745F6B6579", ByteArray(0)).isNotEmpty()
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.aws_import_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // After the user confirms, stored credentials are cleared, the save switch is re-evaluated
        // and the menu item hides itself.
        if (item.itemId == R.id.forget_aws_credentials) {
            ConfirmDialogs.showConfirmation(activity) { dialog, _ ->
                dialog.dismiss()
                awsCredentialsViewModel.clearAwsCredentials()
                updateSaveSwitchVisibility()
                item.isVisible = false
            }
            // The click counts as handled whether or not the user confirms the dialog.
            return true
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setupActionViews looks up views under binding.root, which exists by this point because
        // onCreateView has already run.
        setupActionViews()
    }

    override fun onDestroy() {
        job.cancel() // Cancel the coroutine job when the fragment is destroyed
        dispatcher.close() // Shut down the executor thread backing the dispatcher
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AwsImportBinding.inflate(inflater, container, false)
        // The view handed back is the binding root as wrapped by wrapRootView, not the bare root.
        return wrapRootView(binding.root)
    }

    /**
     * Reads the four values from the view model, stops early on missing keys, and otherwise starts
     * one coroutine that probes S3 and reports the result.
     */
    private fun connectToS3() {
        AvoAnalytics.instance().reportS3ImportStarted()
        // Null LiveData values become empty strings, so the emptiness checks below cover both
        // cases.
        val accessKey = awsCredentialsViewModel.accessKeyLiveData.value ?: ""
        val secretKey = awsCredentialsViewModel.secretKeyLiveData.value ?: ""
        val specificBucket = awsCredentialsViewModel.specificBucketLiveData.value ?: ""
        val regionName = awsCredentialsViewModel.regionLiveData.value ?: ""

        // With either key empty, no request is sent; the missing fields are marked and a region
        // toast may be shown.
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            validateInputs()
            return
        }

        binding.credentialsLayout.accessKeyLayout.error = null
        binding.credentialsLayout.secretKeyLayout.error = null

        // An empty region name falls back to Regions.DEFAULT_REGION; a name such as "us-west-2" is
        // looked up with Region.getRegion.
        val region = if (regionName.isNotEmpty()) Region.getRegion(regionName) as Region
        else Region.getRegion(Regions.DEFAULT_REGION)
        val credentials = BasicAWSCredentials(accessKey, secretKey)

        scope.launch {
            // The client is created inside the coroutine, so its construction also stays off the
            // main thread.
            val client = AmazonS3Client(credentials, region)
            // Without a bucket, listBuckets proves the keys; any AmazonClientException marks both
            // key fields invalid.
            if (specificBucket.isEmpty()) {
                try {
                    client.listBuckets()
                    // Saving and navigation run on the main thread because navigateToBucketList
                    // commits a fragment transaction.
                    withContext(Dispatchers.Main) {
                        persistCredentials(accessKey, secretKey, specificBucket, region.name)
                        navigateToBucketList()
                    }
                    // Success is reported after the main-thread block finishes, back on the worker
                    // thread.
                    AvoAnalytics.instance().reportS3ImportSucceeded()
                } catch (e: AmazonClientException) {
                    AvoAnalytics.instance().reportS3ImportFailed(e.message)
                    withContext(Dispatchers.Main) {
                        Timber.Forest.e(e)
                        // Errors are shown only while the fragment is RESUMED; otherwise the
                        // failure is only logged.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            binding.credentialsLayout.accessKeyLayout.error =
                                getString(R.string.aws_s3_access_key_invalid)
                            binding.credentialsLayout.secretKeyLayout.error =
                                getString(R.string.aws_s3_secret_token_invalid)
                        }
                    }
                }
            } else {
                // With a bucket, listObjects on that bucket is the probe; success skips the bucket
                // list and passes an S3Connection for that bucket to the listener.
                try {
                    client.listObjects(specificBucket)
                    withContext(Dispatchers.Main) {
                        persistCredentials(accessKey, secretKey, specificBucket, region.name)
                        AvoAnalytics.instance().reportS3ImportSucceeded()
                        listener?.onHostBucketSelected(
                            HostBucketWrapper(SftpFragment.S3Connection(
                                    accessKey, secretKey, Bucket(specificBucket), region.name
                                )
                            )
                        )
                    }
                } catch (e: AmazonClientException) {
                    AvoAnalytics.instance().reportS3ImportFailed(e.message)
                    withContext(Dispatchers.Main) {
                        Timber.Forest.e(e)
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            binding.credentialsLayout.accessKeyLayout.error =
                                getString(R.string.aws_s3_access_key_invalid)
                            binding.credentialsLayout.secretKeyLayout.error =
                                getString(R.string.aws_s3_secret_token_invalid)
                            // In this branch the bucket field is marked as well, since the bucket
                            // name is as likely to be at fault as the keys.
                            binding.specificBucketLayout.error =
                                getString(R.string.aws_s3_specific_bucket_name_invalid)
                        }
                    }
                }
            }
        }
    }

    private fun navigateToBucketList() {
        // Below STARTED the transaction is skipped, so credentials may already be saved with no
        // navigation following.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.container, S3BucketsListFragment.newInstance(listener))
                ?.commit()
        }
    }

    /**
     * Only called from connectToS3 when a key is empty, so the region toast appears only together
     * with a missing key.
     */
    private fun validateInputs() {
        accessKeyValidationManager.validate(R.string.required_field) { isAccessKeyPresent(it) }
        secretTokenValidationManager.validate(R.string.required_field) { isSecretKeyPresent(it) }

        if (TextUtils.isEmpty(awsCredentialsViewModel.regionLiveData.value)) {
            Toast.makeText(
                activity,
                R.string.incorrect_region,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun persistCredentials(
        accessKey: String?,
        secretKey: String?,
        bucketName: String?,
        regionName: String?,
    ) {
        // Credentials are kept only when the save switch has set isKeepCredentials; otherwise
        // nothing is stored.
        if (awsCredentialsViewModel.isKeepCredentials) {
            awsCredentialsViewModel.keepAwsS3Credentials(accessKey, secretKey, bucketName, regionName)
        }
    }

    private fun isSecretKeyPresent(input: String) = !TextUtils.isEmpty(input)

    private fun isAccessKeyPresent(input: String) = !TextUtils.isEmpty(input)

    /**
     * Comparing first keeps the cursor where it is and ends the watcher-observer loop after one
     * pass.
     */
    private fun setSecretKeyText(text: String) {
        if (binding.credentialsLayout.editForSecretKey.text.toString() != text) {
            binding.credentialsLayout.editForSecretKey.setText(text)
            // Switch visibility is recomputed only when the view model changed the field.
            updateSaveSwitchVisibility()
        }
    }

    private fun setAccessKeyText(text: String) {
        if (binding.credentialsLayout.editForAccessKey.text.toString() != text) {
            binding.credentialsLayout.editForAccessKey.setText(text)
            updateSaveSwitchVisibility()
        }
    }

    private fun setBucketText(text: String) {
        if (binding.editForSpecificBucket.text.toString() != text) {
            binding.editForSpecificBucket.setText(text)
        }
    }

    /**
     * A non-empty region replaces differing text; an empty or null region restores the
     * choose_region placeholder unless it is already shown.
     */
    private fun setRegionText(text: String?) {
        val defaultText = getString(R.string.choose_region)
        if (!TextUtils.isEmpty(text) && binding.regionView.text.toString() != text) {
            binding.regionView.setText(text)
        } else if (TextUtils.isEmpty(text) && defaultText != binding.regionView.text.toString()) {
            binding.regionView.setText(R.string.choose_region)
        }
    }

    private fun showHelpDialog() = RegionViewModelDialog(activity).show()

    private fun setupActionViews() {
        // The action row is rebuilt from scratch; removeAllViews keeps a second call from adding a
        // duplicate switch and button, and the not-null assertions throw if the layout lacks these
        // ids.
        val container = binding.root.findViewById<FrameLayout>(R.id.import_action_container)!!
        val inflater = LayoutInflater.from(container.context)
        container.removeAllViews()
        inflater.inflate(R.layout.aws_view_buckets_action_layout, container, true)
        val saveCredentialsSwitch =
            binding.root.findViewById<MaterialSwitch>(R.id.save_credentials_switch)!!
        val viewBucketsButton =
            binding.root.findViewById<MaterialButton>(R.id.view_buckets_button)!!
        // The switch starts from the view model's flag and writes every toggle back to it, and
        // persistCredentials reads that flag.
        saveCredentialsSwitch.isChecked = awsCredentialsViewModel.isKeepCredentials
        saveCredentialsSwitch.setOnCheckedChangeListener { _, isChecked ->
            awsCredentialsViewModel.isKeepCredentials = isChecked
        }
        viewBucketsButton.setOnClickListener { connectToS3() }
    }

    /**
     * The switch shows while either key is empty and hides once both are filled: access "A" with
     * secret "" shows it, "A" with "B" hides it.
     */
    private fun updateSaveSwitchVisibility() {
        val saveCredentialsSwitch =
            binding.root.findViewById<MaterialSwitch>(R.id.save_credentials_switch)!!
        val accessKey = awsCredentialsViewModel.accessKeyLiveData.value
        val secretKey = awsCredentialsViewModel.secretKeyLiveData.value
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            saveCredentialsSwitch.visibility = View.VISIBLE
        } else {
            saveCredentialsSwitch.visibility = View.GONE
        }
    }

    companion object {
        /**
         * The listener is stored on the new instance directly and is not placed in the fragment's
         * arguments.
         */
        fun newInstance(listener: SshKeyHostsCallbacks.Callbacks?): AwsImportFragment {
            val fragment = AwsImportFragment()
            fragment.listener = listener
            return fragment
        }
    }
}
