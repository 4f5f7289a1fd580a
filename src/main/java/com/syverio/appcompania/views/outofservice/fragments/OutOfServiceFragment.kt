/*
 * Shows an out-of-service screen whose message comes from the fragment arguments, with a default
 * string resource as fallback, and lets the user email support. onCreateView inflates the
 * data-bound layout, gets the view model, fills its description value and sets the binding's
 * lifecycle owner. The support label's click handler opens a chooser for a prefilled email.
 */
package com.syverio.appcompania.views.outofservice.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.R
import unnamed.OutOfServiceFragmentBinding
import unnamed.OutOfServiceViewModel

class OutOfServiceFragment: Fragment() {
    lateinit var viewModel: OutOfServiceViewModel
    lateinit var binding: OutOfServiceFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        this.binding = DataBindingUtil.inflate(inflater, R.layout.out_of_service_fragment, container, false)
        // Scoped to this fragment, so the view model outlives view recreation, and the description
        // is set again each time the view is created.
        this.viewModel = ViewModelProvider(this).get(OutOfServiceViewModel::class.java)
        this.binding.viewModel = this.viewModel

        // Set the click label listener
        this.binding.emailSupport.emailSupport.setOnClickListener {
            triggerEmail()
        }

        arguments?.let {
            this.viewModel.outOfServiceDescription.value = it.getString("outOfServiceDescription")
        }

        // Covers a missing argument as well as an empty string: an absent key makes getString
        // return null, so the default text is shown.
        if (this.viewModel.outOfServiceDescription.value.isNullOrEmpty()) {
            this.viewModel.outOfServiceDescription.value =
                this.viewModel.context.resources.getString(R.string.out_of_service_default)
        }

        // Lets the bound views follow later changes to view model values.
        this.binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    private fun triggerEmail() {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email_support)))
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject_texts))
            // trimMargin strips each line up to and including the leading '|', leaving a blank
            // template with three labels.
            putExtra(Intent.EXTRA_TEXT, """
                    |age: 
                    |height: 
                    |location: 
                    """.trimMargin())
        }

        this.startActivity(
            Intent.createChooser(
                intent,
                this.getString(R.string.send_email)))
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
