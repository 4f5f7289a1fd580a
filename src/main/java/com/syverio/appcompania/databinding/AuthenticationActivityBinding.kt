/*
 * Wraps authentication_activity and switches between a message and the authentication nav host,
 * driven by the titleText LiveData.
 */
package com.syverio.appcompania.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/**
 * Binding of authentication_activity. Its titleText variable is shown in the message view; while
 * the message is not empty it shows instead of the authentication screens.
 */
class AuthenticationActivityBinding private constructor(private val rootView: View) : ViewBinding {

    val messageText: TextView = rootView.findViewById(R.id.messageText)
    val navHostAuthentication: View = rootView.findViewById(R.id.nav_host_authentication)

    /**
     * Must be set before titleText, because the setter only observes when an owner is present.
     */
    var lifecycleOwner: LifecycleOwner? = null

    var titleText: MutableLiveData<String>? = null
        set(value) {
            field = value
            // Without an owner, the LiveData is stored but never observed, so both views keep
            // their layout state.
            val owner = lifecycleOwner ?: return
            value?.observe(owner) { text ->
                messageText.text = text
                // Null or empty text hides the message and shows the nav host; any non-empty text,
                // such as "Error", shows the message and hides the host.
                val showMessage = !text.isNullOrEmpty()
                messageText.visibility = if (showMessage) View.VISIBLE else View.GONE
                navHostAuthentication.visibility = if (showMessage) View.GONE else View.VISIBLE
            }
        }

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): AuthenticationActivityBinding =
            AuthenticationActivityBinding(inflater.inflate(R.layout.authentication_activity, null, false))
    }
}
