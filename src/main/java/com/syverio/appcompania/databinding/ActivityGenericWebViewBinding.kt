/*
 * Holds the toolbar and web view of activity_generic_web_view, looked up once when the binding is
 * built; inflate is the only way to build one.
 */
package com.syverio.appcompania.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of activity_generic_web_view: the toolbar and the web view. */
class ActivityGenericWebViewBinding private constructor(private val rootView: View) : ViewBinding {

    val toolbar: ToolbarGenericBinding = ToolbarGenericBinding.bind(rootView.findViewById(R.id.toolbar))
    val wvGeneric: WebView = rootView.findViewById(R.id.wvGeneric)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates with no parent, so the caller must attach getRoot itself, for example through
         * setContentView.
         */
        fun inflate(inflater: LayoutInflater): ActivityGenericWebViewBinding =
            ActivityGenericWebViewBinding(inflater.inflate(R.layout.activity_generic_web_view, null, false))
    }
}
