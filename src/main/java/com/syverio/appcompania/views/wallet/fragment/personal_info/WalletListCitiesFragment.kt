/*
 * Lets the user search a list of cities and sends the chosen city back to the previous screen. On
 * creation it requests the cities with a cached token, timing the request with a performance
 * trace, and reports the outcome to the view model; the view model's cityListState events then
 * drive what the screen shows. A successful load is kept in cities, and each edit of three or more
 * characters filters that list through the adapter, then shows either the list or the no-results
 * message based on the adapter's item count. An error whose raw response is an Int opens a dialog
 * that can retry the load or go back.
 */
package com.syverio.appcompania.views.wallet.fragment.personal_info

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.DialogWalletGeneralErrorBinding
import com.syverio.appcompania.databinding.FragmentWalletListCitiesBinding
import com.syverio.appcompania.viewmodels.wallet.WalletListCitiesViewModel
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import com.google.firebase.perf.FirebasePerformance
import dagger.hilt.android.AndroidEntryPoint
import unnamed.Environment
import unnamed.Event
import unnamed.UiResult
import unnamed.startTrace

// Not a Hilt entry point (@AndroidEntryPoint): its host, WalletActivity, is none, and it injects
// nothing; its view model comes from the app's factory.
class WalletListCitiesFragment : Fragment() {

    private lateinit var binding: FragmentWalletListCitiesBinding
    private val viewModel: WalletListCitiesViewModel by viewModels { AppViewModelFactory(requireActivity().application) }

    /**
     * Full list from the last successful load, and the source for every filter pass; it stays
     * empty until a load succeeds, so text typed before then filters an empty list.
     */
    private var cities: List<String> = emptyList()
    private var cityItems: ArrayList<Any> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, not on each view rebuild. If the result is posted
        // before the view exists, it still reaches the cityListState observer registered in
        // onCreateView, because LiveData hands its latest value to a new observer.
        loadCities()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentWalletListCitiesBinding.inflate(inflater)

        binding.rcList.layoutManager = LinearLayoutManager(context)
        // The adapter belongs to the view model, so it outlives this view and keeps its state when
        // the view is recreated.
        binding.rcList.adapter = viewModel.citiesAdapter

        viewModel.refreshCities()

        binding.textInputEditTextCity.onFocusChangeListener = View.OnFocusChangeListener { itemView, hasFocus ->
            itemView.isSelected = hasFocus
            // Losing focus with empty text restores a centred placeholder hint with no padding and
            // hides both result views. Any other case clears the hint and adds 30 px of horizontal
            // padding.
            if (!hasFocus && binding.textInputEditTextCity.text.isNullOrBlank()) {
                binding.textInputEditTextCity.hint = getString(R.string.page_wallet_search_city)
                binding.textInputEditTextCity.setPadding(
                    0, 0, 0, 0
                )
                binding.textInputEditTextCity.gravity = Gravity.CENTER
                binding.rcList.visibility = View.GONE
                binding.rlMessageNoCities.visibility = View.GONE
            } else {
                binding.textInputEditTextCity.hint = ""
                binding.textInputEditTextCity.setPadding(
                    30, 0, 30, 0
                )
                binding.textInputEditTextCity.gravity = Gravity.CENTER_VERTICAL
            }
        }

        binding.textInputEditTextCity.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // sequence is the text after this edit. If it is blank at the start, the list and
                // the no-results message are both hidden. Text of one or two characters leaves
                // both views as they are: "Bo" changes nothing, while "Bog" filters.
                if (sequence?.isBlank()!! && start == 0) {
                    binding.rlMessageNoCities.visibility = View.GONE
                    binding.rcList.visibility = View.GONE
                } else if (sequence.toString().length >= 3) {
                    binding.rcList.visibility = View.VISIBLE
                    binding.rlMessageNoCities.visibility = View.GONE
                    // Each pass first puts the full loaded list into citiesFiltered. The
                    // visibility set just above is only provisional; the callback settles it.
                    viewModel.citiesAdapter.citiesFiltered = cities
                    // The listener runs once the filter has published its results, so itemCount
                    // now matches the query: zero shows the no-results message, and anything else
                    // shows the list.
                    viewModel.citiesAdapter.filter.filter(sequence) { _ ->
                        if(viewModel.citiesAdapter.itemCount > 0) {
                            binding.rlMessageNoCities.visibility = View.GONE
                            binding.rcList.visibility = View.VISIBLE
                        } else {
                            binding.rlMessageNoCities.visibility = View.VISIBLE
                            binding.rcList.visibility = View.GONE
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        viewModel.cityListState.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { cityListState ->
                when (cityListState) {
                    is UiResult.Loading -> {
                        binding.rcList.visibility = View.VISIBLE
                    }
                    is UiResult.SuccessWithData -> {
                        // A non-null list is stored and both views stay hidden until the user
                        // types; a null value is reported as a failure with an empty list.
                        cityListState.value?.let { list ->
                            cities = list
                            binding.rcList.visibility = View.GONE
                            binding.rlMessageNoCities.visibility = View.GONE
                        } ?: run {
                            viewModel.onCitiesFailure(emptyList())
                        }
                    }
                    is UiResult.Error -> {
                        cityListState.rawResponse.let {
                            // An Int raw response shows the retry dialog, hides only the list, and
                            // returns before the step below; every other error hides both views
                            // without a dialog.
                            if (it is Int) {
                                showErrorDialog()
                                binding.rcList.visibility = View.GONE
                                return@observe
                            }
                        }
                        binding.rlMessageNoCities.visibility = View.GONE
                        binding.rcList.visibility = View.GONE
                    }
                    else -> {}
                }
            }
        }

        // The city tapped goes back to the form (its "city" result) and the list closes.
        viewModel.selectedCity.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                setFragmentResult("city", bundleOf("city" to it.city))
                findNavController().popBackStack()
            }
        }

        return binding.root
    }

    /**
     * Marks the state as Loading, reads token slot 1 from the cache, and, if a token is there,
     * calls getCities on the PROD environment with both of its tokens. The success callback passes
     * the response to onCitiesSuccess; the failure callback discards its response and reports an
     * empty list. Called from onCreate and from the error dialog's retry.
     */
    private fun loadCities() {
        val listener = viewModel
        listener.cityListState.value = Event(UiResult.Loading)
        val repository = listener.repository

        val token = repository.tokenCache.getCache(repository.context, 1)

        // Without a token no request is made and the failure path runs immediately.
        if (token == null) {
            listener.onCitiesFailure(emptyList())
        }
        token?.let { tokenResponse ->
            // Performance trace around the cities request
            val trace = FirebasePerformance.getInstance().newTrace("getCities")
            startTrace(trace)
            repository.walletService.getCities(
                Environment.PROD,
                tokenResponse.iaccessToken,
                tokenResponse.accessToken,
                { response ->
                    trace.stop()
                    // The trace is stopped in both callbacks, so it ends whichever way the request
                    // finishes.
                    listener.onCitiesSuccess(response)
                },
                { response ->
                    trace.stop()
                    listener.onCitiesFailure(emptyList())
                }
            )
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so only its three buttons close it. The right
     * button retries through loadCities; the left and top-cancel buttons both call the host's
     * onBackPressed. Each button then dismisses the dialog. The host must be a WalletActivity or
     * the cast throws.
     */
    private fun showErrorDialog() {
        val context = requireContext()
        val onClickReloadView = {
            loadCities()
        }
        val onClickStepBack = {
            (activity as WalletActivity).onBackPressed()
        }

        // This local binding shadows the fragment's field, so inside this method binding refers to
        // the dialog layout.
        val binding: DialogWalletGeneralErrorBinding =
            DialogWalletGeneralErrorBinding.inflate(LayoutInflater.from(context))

        val dialog = AlertDialog.Builder(context)
            .setView(binding.root)
            .setTitle("")
            .setCancelable(false)
            .create()

        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        binding.btnLeft.visibility = View.VISIBLE
        binding.icon.setBackgroundResource(R.drawable.general_error)
        binding.btnRight.text = context.getString(R.string.my_shopping_empty_cart_try_again)
        binding.btnRight.setOnClickListener {
            onClickReloadView()
            dialog.dismiss()
        }

        binding.btnLeft.setOnClickListener {
            onClickStepBack()
            dialog.dismiss()
        }

        binding.btnTopCancel.setOnClickListener {
            onClickStepBack()
            dialog.dismiss()
        }

        dialog.show()
    }
}
