/*
 * Shows food-store halls in a two-column grid bound to HallsAlimentosViewModel, and routes
 * selected redirects to product lists, product detail, web views or feature screens. onCreateView
 * inflates the binding and starts the settings listener. onViewCreated then attaches the error and
 * loading observers, seeds the loaded flag from preferences and wires the search button.
 * handleRedirect lowercases the redirect type and dispatches on it. Textile redirects are sent
 * through the fashion view model instead, whose parametrization state is handled by
 * ParametrizationObserver.
 */
package com.syverio.appcompania.views.myshopping.fragments

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.MyShoppingPlpRedirect
import com.syverio.appcompania.models.myshopping.alimentos.Redirect
import com.syverio.appcompania.viewmodels.fashion.FashionHomeFragmentViewModel
import com.syverio.appcompania.viewmodels.myshopping.HallsAlimentosViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingAlimentosViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.search.utilities.SearcHeader
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import unnamed.BaseFragment
import unnamed.ErrorObserver
import unnamed.FragmentHallsAlimentosBinding
import unnamed.HallsAlimentosFragmentDirections
import unnamed.LoadingObserver
import unnamed.ParametrizationObserver

class HallsAlimentosFragment : BaseFragment() {

    private lateinit var binding: FragmentHallsAlimentosBinding
    /**
     * All three view models are obtained with viewModels(), so each is scoped to this fragment
     * rather than shared with the host activity.
     */
    private val hallsViewModel: HallsAlimentosViewModel by viewModels()
    private val fashionViewModel: FashionHomeFragmentViewModel by viewModels()
    private val myShoppingViewModel: MyShoppingAlimentosViewModel by viewModels()

    /**
     * Starts fashion parametrization and then observes its state. The observer gets the redirect
     * and whether to open a product detail. Each call registers another observer tied to the
     * current view lifecycle.
     */
    private fun openTextilRedirect(redirect: Redirect, shouldNavigateToPDP: Boolean) {
        fashionViewModel.initFashionParametrization()
        fashionViewModel.parametrizationState.observe(
            viewLifecycleOwner,
            ParametrizationObserver(this, redirect, shouldNavigateToPDP)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is lateinit and only assigned here, so onResume, getSearchHeader and the
        // click wiring all depend on onCreateView having run first.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_halls_alimentos,
            container,
            false
        )



        // The settings listener starts before the view model is attached to the binding.
        hallsViewModel.listenToSettings()
        binding.viewModel = hallsViewModel
        // The grid has a span count of 2, so halls are laid out two per row.
        binding.recyclerHalls.layoutManager = GridLayoutManager(context, 2)

        // Bound LiveData is observed with the fragment's view lifecycle as owner.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }


    override fun onResume() {
        super.onResume()
        // If the search header's inner binding or field is null, the chain yields null and
        // isNullOrEmpty is true. The following safe call then does nothing in that case.
        if (binding.constraintLayoutSearch.mBinding?.searchField?.text.isNullOrEmpty()) {
            binding.constraintLayoutSearch.mBinding?.searchLayout?.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hallsViewModel.showError.observe(
            viewLifecycleOwner,
            ErrorObserver(
                this
            )
        )
        hallsViewModel.isLoading.observe(
            viewLifecycleOwner,
            LoadingObserver(
                this, 0
            )
        )

        // Copies the persisted flag into the hasLoaded LiveData, so navigateToDiscountFlow can
        // read it synchronously later.
        myShoppingViewModel.let {
            it.hasLoaded.value = it.preferencesManager.getBoolean(it.hasLoadedKey)
        }

        // This button navigates by plain destination id, unlike navigateToSearch, which passes an
        // empty query and the food flag.
        binding.searchButton.setOnClickListener {
            findNavController().navigate(R.id.searchFragment)
        }

    }

    override fun onSearchDismissed() {

    }

    /**
     * Only an exact true shows the alternative login first, with the navigation passed as its
     * callback. False or a null value navigates straight away. The cast requires the host activity
     * to be MainActivity, otherwise it throws ClassCastException.
     */
    fun navigateToDiscountFlow() {
        if (myShoppingViewModel.hasLoaded.value == true) {
            (activity as MainActivity).showAlternativeLogin {
                navigateToMyDiscount()
            }
        } else {
            navigateToMyDiscount()
        }
    }

    private fun navigateToMyDiscount() {
        findNavController().navigate(R.id.action_hallsAlimentosFragment_to_new_mydiscount_navigation)
    }

    fun handleRedirect(redirect: Redirect) {

        // The type is lowercased, so "Collection" becomes "collection" and matches the first
        // branch. The "category", "functionality" and "categories" literals are compared as
        // written.
        val type = redirect.type.lowercase(Locale.getDefault())

        if (type == "collection".lowercase(Locale.ROOT)) {

            // Textile redirects skip the product-list navigation entirely and return after handing
            // off to the fashion flow.
            if (redirect.isTextil)
                return openTextilRedirect(redirect, false)
            try {
                // For a collection, redirect.value goes in the fifth argument and the first three
                // are empty strings.
                val action =
                    HallsAlimentosFragmentDirections.actionHallsAlimentosFragmentToPlp(
                        "",
                        "",
                        "",
                        false,
                        redirect.value,
                        redirect.nameToShow,
                        ""
                    )
                action.markFromFood()
                findNavController().navigate(action)
            } catch (e: Exception) {
                Log.e("HomeFragmentAlimentos", e.toString())
            }
        } else if (type == "brand".lowercase(Locale.ROOT)) {
            if (redirect.isTextil)
                return openTextilRedirect(redirect, false)
            try {
                // For a brand, redirect.value goes in the first argument and is also assigned to
                // action.brand.
                val action =
                    HallsAlimentosFragmentDirections.actionHallsAlimentosFragmentToPlp(
                        redirect.value,
                        "",
                        "",
                        false,
                        "",
                        redirect.nameToShow,
                        ""
                    )
                action.brand = redirect.value
                action.markFromFood()
                findNavController().navigate(action)
            } catch (e: Exception) {
                Log.e("HomeFragmentAlimentos", e.toString())
            }
        } else if (type == "category") {
            if (redirect.isTextil)
                return openTextilRedirect(redirect, false)

            try {
                // A category passes nameToShow both second and sixth, with null rather than empty
                // strings in the third and fifth slots.
                val action =
                    HallsAlimentosFragmentDirections.actionHallsAlimentosFragmentToPlp(
                        redirect.value,
                        redirect.nameToShow,
                        null,
                        false,
                        null,
                        redirect.nameToShow,
                        ""
                    )
                action.markFromFood()
                findNavController().navigate(action)
            } catch (e: Exception) {
                Log.e("HomeFragmentAlimentos", e.toString())
            }
        } else if (type == "pdp".lowercase(Locale.ROOT)) {
            if (redirect.isTextil)
                // This is the only textile call that passes true, asking the fashion flow to open
                // a product detail.
                return openTextilRedirect(redirect, true)
            try {
                val action =
                    HallsAlimentosFragmentDirections.actionHallsAlimentosFragmentToPdp(redirect.value)
                // The product-detail action sets fromFood directly, while the list actions call
                // markFromFood.
                action.fromFood = true
                findNavController().navigate(action)
            } catch (e: Exception) {
                Log.e("HomeFragmentAlimentos", e.toString())
            }
        } else if (type == "webview".lowercase(Locale.ROOT)) {
            // Web views have no textile check; nameToShow, value and the context go to the intent
            // factory.
            try {
                startActivity(
                    GenericWebViewActivity.IntentFactory.create(
                        redirect.nameToShow,
                        redirect.value,requireContext()
                    )
                )
            } catch (e: Exception) {
                Log.e("HomeFragmentAlimentos", e.toString())
            }
        } else if (type == "functionality") {
            // The value is matched against string resources in order. An unmatched value does
            // nothing and logs nothing. This branch has no try, so navigation exceptions here
            // propagate.
            if (redirect.value == resources.getString(R.string.functionality_modaexito)) {
                findNavController().navigate(R.id.action_hallsAlimentosFragment_to_fashion_home_fragment)
            } else if (redirect.value == resources.getString(R.string.functionality_midescuento)) {
                navigateToDiscountFlow()
            } else if (redirect.value == resources.getString(R.string.functionality_chequeador)) {
                findNavController().navigate(R.id.action_hallsAlimentosFragment_to_checkPriceFragment)
            } else if (redirect.value == resources.getString(R.string.functionality_turnoencaja)) {
                findNavController().navigate(R.id.action_hallsAlimentosFragment_to_turn_navigation)
            } else if (redirect.value == resources.getString(R.string.functionality_encuentranos)) {
                findNavController().navigate(R.id.action_hallsAlimentosFragment_to_findUsFragment)
            } else if (redirect.value == resources.getString(R.string.functionality_saludable)) {
                findNavController().navigate(R.id.action_hallsAlimentosFragment_to_healthyLifeSplashFragment)
            }
        } else if (type == "categories") {

            if (redirect.isTextil)
                return openTextilRedirect(redirect, false)

            try {
                // Parses value into department, category and subCategory; a parse or navigation
                // failure is caught and logged at debug level. Any type matching no branch is only
                // logged at info level.
                val categories =
                    MyShoppingPlpRedirect.fromString(redirect.value)
                val action =
                    HallsAlimentosFragmentDirections.actionHallsAlimentosFragmentToPlp(
                        categories.department,
                        categories.category,
                        categories.subCategory,
                        false,
                        null,
                        redirect.nameToShow,
                        null
                    )
                action.markFromFood()
                findNavController().navigate(action)
            } catch (e: Exception) {
                Log.d("Error", e.toString())
            }

        } else
            Log.i(
                "HallsAlimentosFragment",
                "Redirection type not supported '" + redirect.type + "'"
            )


    }

    /**
     * Exposes the search header view from the binding, so it must not be called before
     * onCreateView.
     */
    override fun getSearchHeader(): SearcHeader {
        return binding.constraintLayoutSearch
    }

    /**
     * Coverage is evaluated by the use case at navigation time with the current context;
     * requireContext throws if the fragment is detached, and that is caught and logged.
     */
    override fun navigateToOrderForm(orderFormId: String) {
        try {
            val action =
                HallsAlimentosFragmentDirections.actionHallsAlimentosFragmentToOrderForm(
                    orderFormId
                )
            action.hasCoverage = hallsViewModel.getHasCoverageUseCase.invoke(requireContext())
            action.fromFood = true
            findNavController().navigate(action)
        } catch (e: Exception) {
            Log.d("Error", e.toString())
        }
    }

    fun navigateToSearch() {
        try {
            // Opens search with an empty query and marks it as coming from the food section.
            val action = HallsAlimentosFragmentDirections.actionHallsAlimentosFragmentToSearchFragmet("")
            action.fromFood = true
            findNavController().navigate(action)
        }catch (e : java.lang.Exception){
            Log.d("Error",e.toString())
        }
    }
}
