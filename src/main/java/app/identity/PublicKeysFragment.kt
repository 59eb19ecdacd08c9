/*
 * Shows the team public keys of one multi-key, grouped by user and device, and lets the user copy,
 * upload or export them to a snippet; team owners can also edit and save the username.
 * onViewCreated shows the progress views and calls loader.loadPublicKeys. The loader answers
 * through onKeysLoaded or onRequestError. onKeysLoaded flattens the result into typed rows for
 * PublicKeysAdapter and wires the upload and export buttons to that same result. Callbacks hop
 * into lifecycleScope and return early when binding is null, since the view may be gone by then.
 * setMultiKey must run before onViewCreated.
 */
package app.identity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKey
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeyDevice
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeyUser
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import app.databinding.ItemUserDeviceBinding
import app.databinding.ItemUserHeaderBinding
import app.databinding.PublicKeysBinding
import app.ssh.keys.SshMultiKeyItem
import app.sync2.KeysLocalRepository
import app.sync2.TeamPublicKeysFetcher
import app.accounts.PublicKeysLoader
import app.accounts.SnippetExporter
import app.hostmenu.DateParser
import app.hostmenu.ThemeUtils
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.multikey.PublicKeysExportUseCase
import app.logging.ErrorLogger
import app.screens.ListLoadingHost
import app.analytics.AvoAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.base.BaseFragment
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The fragment is the callback target for the loader, the export use case and the snippet
 * exporter. All three are built in field initializers with `this`, so they exist before onCreate
 * runs.
 */
class PublicKeysFragment : BaseFragment(),
    ListLoadingHost,
    PublicKeysLoader.Callbacks,
    PublicKeysExportUseCase.Callbacks,
    SnippetExporter.Callbacks {

    companion object {
        /**
         * This formatter is shared across instances. buildAdapterRows sets its time zone to UTC
         * right before each format call, so device dates print in UTC, with English month names
         * whatever the device locale.
         */
        private val dateFormat = SimpleDateFormat("MMM dd, yyy", Locale.ENGLISH)
    }

    /**
     * Non-null only between onCreateView and onDestroyView. getBinding throws outside that window,
     * so asynchronous callbacks test this field first.
     */
    private var binding: PublicKeysBinding? = null

    /**
     * Must be assigned through setMultiKey before onViewCreated reads username and before saveKey
     * reads id. Otherwise the lateinit access throws.
     */
    private lateinit var multiKey: SshMultiKeyItem

    /**
     * Filled from AppStorage in onCreate. It chooses between the editable and the read-only
     * username views, controls the save menu item and is passed to updateMultiKey.
     */
    private var isOwner = false

    /**
     * Assigned in onViewCreated before loading starts, so renderPublicKeys always finds it
     * initialised when the keys arrive.
     */
    private lateinit var publicKeysAdapter: PublicKeysAdapter

    /**
     * The fetcher is given the API client factory and the IO dispatcher. The loader reports
     * results back to this fragment through its Callbacks.
     */
    private val loader: PublicKeysLoader =
        ServiceLocator.instance.getCompactSyncApiClientFactory()
            .let { ServiceLocator.instance.getIoDispatcher().run { TeamPublicKeysFetcher(it, this) } }
            .let { PublicKeysLoader(it, this) }

    /**
     * The repository is built from the multi-key DB and API adapters. The use case runs its work
     * on Dispatchers.IO and reports back to this fragment through its Callbacks.
     */
    private val exportUseCase = ServiceContainer.getInstance().getMultiKeyDBAdapter()
        .let { ServiceContainer.getInstance().getMultiKeyApiAdapter().run { KeysLocalRepository(it, this) } }
        .let {
            PublicKeysExportUseCase(
                it,
                AvoAnalytics.getInstance(),
                ServiceContainer.getInstance().getSyncServiceHelper(),
                Dispatchers.IO,
                this
            )
        }

    /**
     * All uploads and snippet exports go through this exporter, which reports the outcome back to
     * this fragment.
     */
    private val snippetHandler = SnippetExporter.Companion
        .let {
            SnippetExporter(
                ServiceContainer.getInstance().getSnippetApiAdapter(),
                AvoAnalytics.getInstance(),
                this
            )
        }

    /**
     * Appends rows to the adapter without clearing it; renderPublicKeys clears the list and adds
     * the header first. For one user with 3 devices the rows are: header, 2 user dividers, device,
     * divider, device, divider, device, user footer. A DividerItem follows only if another user
     * comes next, which makes 10 rows here.
     */
    private fun buildAdapterRows(
        users: List<TeamPublicKeyUser>,
        devices: List<TeamPublicKeyDevice>,
        keys: List<TeamPublicKey>
    ) {
        // The current account's username is compared with each user's email. The matching user
        // gets the "me" variant of the label.
        val username = AppStorage.getInstance().apiKey?.username ?: ""
        publicKeysAdapter.items.apply {
            users.forEachIndexed { userIndex, user ->
                val userDevices = devices.filter { it.userId == user.id }
                // A key belongs to the user when its deviceId matches one of that user's devices.
                // Keys with a non-null publicKey are counted as generated. For example, 3 devices
                // with 2 generated keys gives status 2.
                val userKeys = keys.filter { key -> userDevices.any { it.id == key.deviceId } }
                val userGeneratedCount = userKeys.count { it.publicKey != null }

                add(
                    UserHeader(
                        name = if (user.email == username) getString(R.string.multikey_edit_public_keys_username_me, user.email) else user.email,
                        deviceCount = userDevices.size,
                        status = userGeneratedCount,
                    )
                )

                // two dividers separate the user header from its devices
                if (userDevices.isNotEmpty()) {
                    add(UserDividerItem)
                    add(UserDividerItem)
                }

                userDevices.forEachIndexed { deviceIndex, device ->
                    val exportKey = userKeys.find { it.deviceId == device.id }
                    // A missing key or a null publicKey yields the pending text. Otherwise
                    // generatedAt is parsed and formatted. A null generatedAt or an unparsable one
                    // yields an empty string.
                    val statusText = when {
                        exportKey?.publicKey == null -> getString(R.string.multikey_edit_public_keys_pending_status)
                        else -> exportKey.generatedAt?.let { dateString ->
                            DateParser.parse(dateString)?.let {
                                dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                                dateFormat.format(it)
                            }
                        }.orEmpty()
                    }

                    // The status uses the same publicKey null test as statusText, so the device's
                    // colour always agrees with its text.
                    add(
                        UserDevice(
                            name = device.name,
                            date = statusText,
                            status = if (exportKey?.publicKey == null) -1 else 0,
                        )
                    )

                    // Dividers go only between devices: 3 devices get 2 dividers, and the last
                    // device is followed directly by the user footer.
                    if (deviceIndex < userDevices.count() - 1) {
                        add(UserDividerItem)
                    }
                }
                add(UserFooterItem)

                // The DividerItem goes between users only, never after the last one.
                if (userIndex < users.count() - 1)
                    add(DividerItem)
            }
        }
    }

    private fun uploadPublicKeys(devices: TeamPublicKeysByDevices) {
        // Launched in the fragment's lifecycleScope rather than the view's, so the upload is
        // cancelled only when the fragment itself is destroyed.
        lifecycleScope.launch {
            snippetHandler.uploadPublicKeys(devices)
        }
    }

    private fun exportToSnippet(devices: TeamPublicKeysByDevices) {
        lifecycleScope.launch {
            // The snippet name passed here is the same label that onKeysLoaded looks up to decide
            // the export button's text.
            snippetHandler.exportToSnippet(
                getString(R.string.multikey_script_export_key),
                getString(R.string.multikey_edit_public_keys_exporting_snippet_name),
                devices
            )
        }
    }

    /**
     * Throws IllegalStateException when no view exists. Coroutine callers check binding for null
     * before reaching this.
     */
    private fun getBinding() = binding ?: throw IllegalStateException()

    private fun showCopiedSnackbar() {
        // Uses a short duration for the copy confirmation, while showSnackbar uses a long one for
        // export messages. Both use the same colours.
        val snackbar = Snackbar.make(
            getBinding().snackbarContainer,
            R.string.multikey_edit_public_keys_copied_to_buffer,
            Snackbar.LENGTH_SHORT
        )
        snackbar.setTextColor(ContextCompat.getColor(requireContext(), R.color.palette_white))
        snackbar.setBackgroundTint(
            ContextCompat.getColor(
                requireContext(),
                R.color.palette_dark_grey_5
            )
        )
        snackbar.show()
    }

    private fun showSnackbar(text: String) {
        val snackbar = Snackbar.make(
            getBinding().snackbarContainer,
            text,
            Snackbar.LENGTH_LONG
        )
        snackbar.setTextColor(ContextCompat.getColor(requireContext(), R.color.palette_white))
        snackbar.setBackgroundTint(ContextCompat.getColor(requireContext(), R.color.palette_dark_grey_5))
        snackbar.show()
    }

    /**
     * Rebuilds the whole list on every load: clear, then header, the user rows and the footer. It
     * then notifies a full data change, because item ids are positions.
     */
    private fun renderPublicKeys(devices: TeamPublicKeysByDevices) {
        val users = devices.users
        val userDevices = devices.devices
        val userPublicKeys = devices.publicKey

        publicKeysAdapter.items.clear()
        publicKeysAdapter.items.add(HeaderItem)
        buildAdapterRows(users, userDevices, userPublicKeys)
        publicKeysAdapter.items.add(FooterItem)
        publicKeysAdapter.notifyDataSetChanged()

        getBinding().publicKeysList.visibility = VISIBLE
    }

    override fun getTitleResId() = R.string.multikey_edit_screen_title

    /**
     * Posted through lifecycleScope so the fragment manager is touched on the main thread from a
     * coroutine.
     */
    override fun popBackStack() {
        lifecycleScope.launch {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Call before the fragment's view is created; onViewCreated and saveKey both read this field.
     */
    fun setMultiKey(multiKey: SshMultiKeyItem) {
        this.multiKey = multiKey
    }

    override fun isProgressEnabled() = false

    override fun onExportUpdated() {
        lifecycleScope.launch {
            if (binding == null) return@launch
            showSnackbar(getString(R.string.multikey_edit_public_keys_exporting_snippet_updated))
        }
    }

    /**
     * After the snippet is first created, the button switches to the "update" text, matching what
     * onKeysLoaded shows when the snippet already exists.
     */
    override fun onExportCreated() {
        lifecycleScope.launch {
            if (binding == null) return@launch
            showSnackbar(getString(R.string.multikey_edit_public_keys_exporting_snippet_created))
            getBinding().exportSnippetButton.setText(R.string.multikey_edit_public_keys_update_exporting_snippet)
        }
    }

    override fun onExportFinished() {
        lifecycleScope.launch {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Reads the username from the editable field and passes it, with the multi-key id and the
     * owner flag, to the export use case.
     */
    override fun saveKey() {
        lifecycleScope.launch {
            val username = getBinding().usernameEditText.text?.toString() ?: ""

            exportUseCase.updateMultiKey(multiKey.id, username, isOwner)
        }
    }

    /**
     * Steps run in order: hide the progress views, render the rows, look up the snippet on the IO
     * dispatcher, then configure the buttons. The click listeners capture this exact result, so a
     * later load replaces them.
     */
    override fun onKeysLoaded(result: TeamPublicKeysByDevices) {
        lifecycleScope.launch {
            if (binding == null) return@launch
            getBinding().progressBar.visibility = GONE
            getBinding().progressLabel.visibility = GONE

            renderPublicKeys(result)

            val snippet = withContext(Dispatchers.IO) {
                ServiceContainer.getInstance().snippetDbAdapter.getDBItemByLabel(
                    getString(R.string.multikey_edit_public_keys_exporting_snippet_name)
                )
            }
            // The view may have been destroyed while the lookup ran on the IO dispatcher, so
            // binding is checked again before any view is touched.
            if (binding == null) return@launch

            // Without an existing snippet, the button keeps the text from the layout.
            if (snippet != null) {
                getBinding().exportSnippetButton.setText(R.string.multikey_edit_public_keys_update_exporting_snippet)
            }

            getBinding().exportSnippetButton.setOnClickListener { exportToSnippet(result) }
            getBinding().uploadKeysButton.setOnClickListener { uploadPublicKeys(result) }
            getBinding().uploadKeysButton.visibility = VISIBLE
            getBinding().exportSnippetButton.visibility = VISIBLE
        }
    }

    override fun onEmptyState() {
    }

    /**
     * The clipboard is set even when the view is gone. Only the confirmation snackbar needs the
     * binding. The clip label is an empty string.
     */
    override fun onCopyRequested(bufferToCopy: CharSequence) {
        lifecycleScope.launch {
            val clipboard =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("", bufferToCopy)
            clipboard?.setPrimaryClip(clip)
            if (binding == null) return@launch
            showCopiedSnackbar()
        }
    }

    /**
     * Logs the failure first, then, if the view still exists, swaps the progress views for the
     * error message and hides both action buttons.
     */
    override fun onRequestError() {
        ErrorLogger.log("Request public keys finished with the error.")

        lifecycleScope.launch {
            if (binding == null) return@launch
            getBinding().progressBar.visibility = GONE
            getBinding().progressLabel.visibility = GONE
            getBinding().errorMessage.visibility = VISIBLE
            getBinding().uploadKeysButton.visibility = GONE
            getBinding().exportSnippetButton.visibility = GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here so the flag is ready before the options menu and the view are created.
        isOwner = AppStorage.getInstance().isTeamOwner()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Only owners see the save item. The item must exist in the menu the superclass builds.
        menu.findItem(R.id.save).isVisible = isOwner
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The binding is inflated unattached, and wrapContentView embeds its root in whatever
        // container the base fragment supplies.
        binding = PublicKeysBinding.inflate(inflater, container, false)
        return wrapContentView(getBinding().root)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the views be collected and makes later callbacks take their
        // early return.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val username = multiKey.username

        // Owners get the username prefilled in an editable field. Everyone else sees it as plain
        // text.
        if (isOwner) {
            getBinding().usernameInputLayout.visibility = VISIBLE
            getBinding().usernameLayout.visibility = GONE
            getBinding().usernameEditText.setText(username)
        } else {
            getBinding().usernameInputLayout.visibility = GONE
            getBinding().usernameLayout.visibility = VISIBLE
            getBinding().usernameText.text = username
        }

        // A fresh adapter is made for each new view, so rows from an earlier view are not reused.
        publicKeysAdapter = PublicKeysAdapter()

        getBinding().publicKeysList.adapter = publicKeysAdapter
        getBinding().publicKeysList.layoutManager = LinearLayoutManager(context)
        getBinding().publicKeysList.itemAnimator = DefaultItemAnimator()

        // Uses the view's lifecycle scope, so this launch is cancelled when the view is destroyed.
        // Results still come back through the fragment-level callbacks above.
        viewLifecycleOwner.lifecycleScope.launch {
            getBinding().progressBar.visibility = VISIBLE
            getBinding().progressLabel.visibility = VISIBLE
            loader.loadPublicKeys()
        }
    }

    /**
     * The fragment fills items directly and calls notifyDataSetChanged. Each row's view type is
     * its ListItem.type code.
     */
    private class PublicKeysAdapter : RecyclerView.Adapter<ItemViewHolder>() {

        val items: ArrayList<ListItem> = arrayListOf()

        init {
            // Stable ids are enabled, which relies on the position-based ids from getItemId.
            setHasStableIds(true)
        }

        private fun bindUserHeaderItem(holder: UserHeaderViewHolder, item: UserHeader) {
            holder.binding.apply {
                userNameText.text = item.name
                deviceCountText.text = item.deviceCount.toString()

                progressWheel.setLinearProgress(true)
                // Progress is generated keys over devices. For example, 2 of 3 gives about 0.667.
                // A user with no devices gets 0f, which keeps computeProgress from dividing by
                // zero.
                progressWheel.setInstantProgress(
                    when {
                        item.deviceCount > 0 -> computeProgress(
                            item.deviceCount.toFloat(),
                            item.status.toFloat()
                        )
                        else -> 0f
                    }
                )

                // The completed icon replaces the wheel only when the user has at least one device
                // and every device has a generated key.
                if (item.deviceCount != 0 && item.deviceCount == item.status) {
                    progressWheel.visibility = GONE
                    completedIcon.visibility = VISIBLE
                } else {
                    progressWheel.visibility = VISIBLE
                    completedIcon.visibility = GONE
                }
            }
        }

        /**
         * There is no zero check here; the caller only calls this when deviceCount is greater than
         * 0.
         */
        private fun computeProgress(deviceCount: Float, status: Float): Float {
            return status / deviceCount
        }

        private fun bindUserDeviceItem(holder: UserDeviceViewHolder, item: UserDevice) {
            holder.binding.apply {
                deviceName.text = item.name
                deviceDate.text = item.date

                // Status -1 takes the pending theme colour. Any other value takes the active
                // colour.
                when {
                    item.status == -1 -> {
                        val pendingColor = ThemeUtils.resolveThemeColor(holder.itemView.context, R.attr.public_keys_list_user_device_pending_color)
                        deviceName.setTextColor(pendingColor)
                        deviceDate.setTextColor(pendingColor)
                    }
                    else -> {
                        val activeColor = ThemeUtils.resolveThemeColor(holder.itemView.context, R.attr.public_keys_list_user_device_active_color)
                        deviceName.setTextColor(activeColor)
                        deviceDate.setTextColor(activeColor)
                    }
                }
            }
        }

        /**
         * Only user headers and device rows carry data. The other rows are static layouts. A
         * holder of the wrong kind is skipped rather than cast.
         */
        private fun bindItem(holder: ItemViewHolder, position: Int) {
            when (val item = items[position]) {
                is UserHeader -> if (holder is UserHeaderViewHolder) bindUserHeaderItem(holder, item)
                is UserDevice -> if (holder is UserDeviceViewHolder) bindUserDeviceItem(holder, item)
            }
        }

        /**
         * These view types mirror the ListItem codes: 0 header, 1 divider, 2 user header, 3
         * device, 4 user divider, 5 user footer, 6 footer. Any other value falls back to the
         * divider layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return LayoutInflater.from(parent.context).let {
                when (viewType) {
                    0 -> ItemViewHolder(
                        it.inflate(
                            R.layout.public_key_list_header,
                            parent,
                            false
                        )
                    )
                    1 -> ItemViewHolder(
                        it.inflate(
                            R.layout.public_key_list_divider,
                            parent,
                            false
                        )
                    )
                    2 -> UserHeaderViewHolder(ItemUserHeaderBinding.inflate(it, parent, false))
                    3 -> UserDeviceViewHolder(ItemUserDeviceBinding.inflate(it, parent, false))
                    4 -> ItemViewHolder(
                        it.inflate(
                            R.layout.public_key_list_user_divider,
                            parent,
                            false
                        )
                    )
                    5 -> ItemViewHolder(
                        it.inflate(
                            R.layout.public_key_list_user_footer,
                            parent,
                            false
                        )
                    )
                    6 -> ItemViewHolder(
                        it.inflate(
                            R.layout.public_key_list_footer,
                            parent,
                            false
                        )
                    )
                    else -> ItemViewHolder(
                        it.inflate(
                            R.layout.public_key_list_divider,
                            parent,
                            false
                        )
                    )
                }
            }
        }

        override fun getItemCount() = items.size

        /**
         * Stable ids are the row positions, which are unique because the list is rebuilt in full
         * on every load; an out-of-range position yields -1 instead of throwing.
         */
        override fun getItemId(position: Int): Long {
            return try {
                items[position].let { position.toLong() }
            } catch (iob: IndexOutOfBoundsException) {
                -1
            }
        }

        override fun getItemViewType(position: Int): Int {
            // The view type is read from the item itself, so adding a row type means adding a code
            // here and a branch in onCreateViewHolder.
            return items[position].type
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            bindItem(holder, position)
        }
    }

    /**
     * type is the view-type code that onCreateViewHolder switches on.
     */
    private abstract class ListItem(val type: Int) {
        /**
         * Set once when the item is constructed; for the object rows this happens at first use and
         * never changes afterwards, so every occurrence of that object reports the same timestamp.
         */
        val timestamp: Long = System.currentTimeMillis()
    }
    private object DividerItem : ListItem(1)
    private object HeaderItem : ListItem(0)
    private object FooterItem : ListItem(6)
    private object UserDividerItem : ListItem(4)
    private object UserFooterItem : ListItem(5)

    private data class UserHeader(
        val name: String,
        val deviceCount: Int,
        val status: Int
    ) : ListItem(2)

    private data class UserDevice(
        val name: String,
        val date: String,
        val status: Int // -1 - pending, 0 - active
    ) : ListItem(3)

    /**
     * Plain holder for the static rows, which need no binding after inflation.
     */
    open class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * These holders keep their view binding so the bind functions can fill the text and icons.
     */
    class UserHeaderViewHolder(val binding: ItemUserHeaderBinding) : ItemViewHolder(binding.root)
    class UserDeviceViewHolder(val binding: ItemUserDeviceBinding) : ItemViewHolder(binding.root)
}
