package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.server.auditor.ssh.client.R

/**
 * Bottom sheet of what can be done with a public key: share, copy, save to a file, attach to a
 * new message, export to a host. With [withCertificate] it also shows the certificate's text and
 * its expiry time. The sheet does nothing itself: each row goes to the listener.
 */
class ShareSshKeyModalActionBottomSheet(
    private val withCertificate: Boolean = false,
    private val certificate: String = "",
    private val certificateTime: Long? = null,
) : BottomSheetDialogFragment() {

    interface KeyActionListener {
        fun onShare()
        fun onCopy()
        fun onSave()
        fun onAttach()
        fun onExport()
    }

    private var listener: KeyActionListener? = null

    fun setKeyActionListener(listener: KeyActionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreates (rotation, process restore) has lost its key and its
        // listener, so it closes instead of showing rows that do nothing.
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        if (withCertificate) {
            layout.addView(TextView(requireContext()).apply { text = certificate })
            certificateTime?.let { time -> layout.addView(TextView(requireContext()).apply { text = time.toString() }) }
        }
        fun row(id: Int, title: Int, action: (KeyActionListener) -> Unit) {
            layout.addView(TextView(requireContext()).apply {
                this.id = id
                setText(title)
                setOnClickListener { listener?.let(action) }
            })
        }
        row(R.id.share_key_share, R.string.share_key_share) { it.onShare() }
        row(R.id.share_key_copy, R.string.share_key_copy) { it.onCopy() }
        row(R.id.share_key_save, R.string.share_key_save) { it.onSave() }
        row(R.id.share_key_attach, R.string.share_key_attach) { it.onAttach() }
        row(R.id.share_key_export, R.string.share_key_export) { it.onExport() }
        return layout
    }
}
