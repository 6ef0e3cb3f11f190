/*
 * Shows a web page, whose address comes from a string resource, inside a WebView under a themed
 * action bar with a back button. onCreate builds the GlobalFunction helper, inflates the layout,
 * shows a loader, configures the WebView, attaches a client and then loads the URL. The client
 * hides the loader when the page finishes. onResume re-applies the theme color to the action bar
 * each time the screen returns.
 */
package com.raldera.offshore.mobiletracker.about

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import kotlinx.android.synthetic.main.more_from_us.*

class ActivityMoreFromUs : Activity() {

    // Assigned in onCreate. onResume relies on it being set, which holds because onCreate runs
    // first in the activity lifecycle.
    lateinit var globalFunction: GlobalFunction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        globalFunction = GlobalFunction(this@ActivityMoreFromUs)
        setContentView(R.layout.more_from_us)

        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        tvActionbar.text = this!!.getString(R.string.more_from_us)
        // The loader is hidden only in onPageFinished, so it stays up until the first page
        // finishes loading.
        globalFunction.show_loader()
        webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webview.settings.javaScriptEnabled = true
        webview.settings.setAppCacheEnabled(true)
        webview.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webview.settings.setSupportZoom(true) // this will enable the zoom ability in webview
        webview.settings.builtInZoomControls = true // this will enable zoom in, and zoom out buttons of the webview
        webview.settings.displayZoomControls = false // this will disable the zoom in and zoom out buttons from view of the webview
        webview.settings.useWideViewPort = true
        // Page scripts can reach MyJavaScriptInterface under the name HTMLOUT, for example by
        // calling HTMLOUT.processHTML.
        webview.addJavascriptInterface(MyJavaScriptInterface(), "HTMLOUT")
        webview.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView, urlWebView: String, favicon: Bitmap?) {
                super.onPageStarted(view, urlWebView, favicon)
            }

            // Returning false keeps every link navigation inside this WebView rather than handing
            // it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                return false

            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                globalFunction.hide_loader()
            }
        })
        // Changing the page shown here only needs a change to the morefromus_url string resource.
        webview.loadUrl(this!!.getString(R.string.morefromus_url))


    }

    // Runs on every resume, so a theme color changed elsewhere shows when the user comes back.
    override fun onResume() {
        super.onResume()
        globalFunction.setThemeColor(rlActionbar)
    }

    class MyJavaScriptInterface {

        @JavascriptInterface
        fun processHTML(html: String) {
        }
    }
}
