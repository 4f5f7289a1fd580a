/*
 * Shows the profile's saved-card list in a recycler view fed by a fragment-scoped view model's
 * adapter. Loading and error LiveData are observed for the view's lifecycle. The loading flag is
 * raised before the stored tokens are read. With tokens present, the cards load in a coroutine
 * launched on the view model. Without tokens, loading is cleared at once so it does not stay
 * raised.
 */
package com.syverio.appcompania.views.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import kotlinx.coroutines.launch
import unnamed.BaseFragment
import unnamed.CreditCardBinding
import unnamed.CreditCardViewModel
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.ProfileErrorObserver
import unnamed.ProfileMenuClickListener
import unnamed.ProfileOrdersObserver
import unnamed.SharedPreferenceUtils

class CreditCardFragment : BaseFragment() {

    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    lateinit var binding: CreditCardBinding
    lateinit var viewModel: CreditCardViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        BottomNavigationVisibilityUtil.setVisibility(viewLifecycleOwner.lifecycle, homeActivityViewModel, false)

        // ViewModelProvider(this) scopes the view model to this fragment, so it is kept across
        // configuration changes but is not shared, unlike homeActivityViewModel, which is scoped
        // to the activity.
        viewModel = ViewModelProvider(this)[CreditCardViewModel::class.java]
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_credit_card, container, false)

        binding.viewModel = viewModel
        binding.recyclerView.adapter = viewModel.adapter

        viewModel.loading.observe(viewLifecycleOwner, ProfileOrdersObserver(this, 3))
        viewModel.error.observe(viewLifecycleOwner, ProfileErrorObserver(this, 4))

        binding.header.backButton.setOnClickListener(ProfileMenuClickListener(this, 10))

        // postValue delivers on the main thread later, while setValue on the no-token branch
        // applies immediately.
        viewModel.loading.postValue(true)

        val appTokens = SharedPreferenceUtils.getAppTokens(viewModel.context, 1)

        // Only the token branch starts network work; loadCards is suspended inside the view
        // model's own coroutine scope.
        if (appTokens != null)
            viewModel.launch { viewModel.loadCards(appTokens) }
        else
            viewModel.loading.setValue(false)

        // The binding needs a lifecycle owner for LiveData used in the layout expressions to
        // update the views.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }
}
