package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * The company's single sign-on page ("auth_url"): when the page redirects to an address carrying
 * "one_token", the activity ends with RESULT_OK and that token; a redirect carrying "error" ends
 * it with the error code as "web_client_error_result_code".
 */
class EnterpriseSsoWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleRedirect(request.url)
        }
        val url = intent.getStringExtra("auth_url")
        if (url.isNullOrBlank()) {
            setResult(Activity.RESULT_CANCELED, Intent().putExtra("web_client_error_result_code", -1))
            finish()
        } else {
            webView.loadUrl(url)
        }
    }

    private fun handleRedirect(url: Uri): Boolean {
        val token = url.getQueryParameter("one_token")
        val error = url.getQueryParameter("error")
        when {
            token != null -> setResult(Activity.RESULT_OK, Intent().putExtra("one_token", token))
            error != null -> setResult(
                Activity.RESULT_CANCELED,
                Intent().putExtra("web_client_error_result_code", error.toIntOrNull() ?: -1),
            )
            else -> return false
        }
        finish()
        return true
    }
}
