package app.base

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R

/** The base of the app's plain (presenter-less) screens. */
abstract class BaseFragment : Fragment() {

    /** Puts the screen's view into the common frame with the screen background. */
    protected fun wrapRootView(view: View): View {
        val root = View.inflate(requireContext(), R.layout.base_fragment_with_bg, null)
        (root.findViewById<View>(R.id.content_frame) as ViewGroup).addView(view)
        return root
    }

    protected fun wrapContentView(view: View): View = wrapRootView(view)
}
