/*
 * The presenter is created with the board URL from resources and drives the page through loadUrl,
 * reset and the two visibility setters. The web view client reports back: a finished page calls
 * showPage and a load error calls hidePage. Both views are looked up in onViewCreated and dropped
 * in onDestroyView, so each setter does nothing while no view exists.
 */
package com.server.auditor.ssh.client.help

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.server.auditor.ssh.client.R
import app.screens.ListLoadingHost
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The drawer's feedback screen: the feedback board page in a web view, with a progress indicator
 * until the page has loaded.
 */
class FeedbackFragment : MvpAppCompatFragment(R.layout.feedback_screen), ListLoadingHost, ProductBoardView {

    private val presenter by moxyPresenter { ProductBoardWebViewPresenter(getString(R.string.feedback_board_url)) }

    private var webView: WebView? = null
    private var progress: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! fails fast if the layout has no feedback_web_view.
        webView = view.findViewById<WebView>(R.id.feedback_web_view)!!.apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) = presenter.showPage()

                @Suppress("OVERRIDE_DEPRECATION")
                override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) =
                    presenter.hidePage()
            }
        }
        progress = view.findViewById(R.id.feedback_progress)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        webView = null
        progress = null
        super.onDestroyView()
    }

    override fun reset() {
        // Stops any page load in progress; does nothing when the view is gone.
        webView?.stopLoading()
    }

    override fun setProgressVisible(visible: Boolean) {
        progress?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setContentVisible(visible: Boolean) {
        // INVISIBLE, unlike the GONE used for progress, keeps the web view laid out while it is
        // hidden.
        webView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    override fun getTitleResId(): Int = R.string.feedback_title
}
