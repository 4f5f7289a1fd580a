/*
 * Builds the notifications screen: each time the view is created it takes the fragment-scoped
 * NotificationsViewModel, inflates the layout and passes its text view to an observer of the view
 * model's message, tied to the view lifecycle.
 */
package com.syverio.appcompania.views.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.R
import unnamed.NotificationsViewModel
import unnamed.ProfileUserObserver

class NotificationsFragment : Fragment() {

    lateinit var notificationsViewModel: NotificationsViewModel
    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ViewModelProvider(this) scopes the view model to the fragment, so a rebuilt view reuses
        // the same instance and its current message.
        notificationsViewModel =
                ViewModelProvider(this).get(NotificationsViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_notifications, container, false)
        val textView: TextView = root.findViewById(R.id.text_notifications)
        notificationsViewModel.message.observe(viewLifecycleOwner, ProfileUserObserver(textView,7))
        return root
    }
}
