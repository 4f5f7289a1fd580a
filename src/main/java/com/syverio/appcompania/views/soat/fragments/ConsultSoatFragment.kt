/*
 * Collects a document type, a document number and a plate for a SOAT lookup, then saves the
 * resulting item and navigates to the shopping profile screen. onCreateView builds the view model
 * and binding, copies the stored access tokens into the view model, fills the document-type
 * dropdown and sets the input limits. onViewCreated then attaches the listeners, which depend on
 * that setup. Both text watchers apply the same length rule to enable the search button, using
 * isExtendedLength from the view model. Picking any document type lowers the document number's
 * minimum length from 6 to 4.
 */
package com.syverio.appcompania.views.soat.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.models.soat.SoatItem
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import com.google.firebase.analytics.FirebaseAnalytics
import unnamed.BaseNavigationFragment
import unnamed.ConsultSoatViewModel
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentSoatConsultBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.SharedPreferenceUtils
import unnamed.StorageDataHelper

class ConsultSoatFragment : BaseNavigationFragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var binding: FragmentSoatConsultBinding
    lateinit var viewModel: ConsultSoatViewModel
    lateinit var helper: StorageDataHelper
    /**
     * Holds the last value returned by collectSoatItem on a search click; it stays null until a
     * search produces an item.
     */
    var soatItem: SoatItem? = null
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    lateinit var firebaseAnalytics: FirebaseAnalyticsHelper

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Ocultar el BottomNav
        BottomNavigationVisibilityUtil.setVisibility(
            viewLifecycleOwner.lifecycle,
            homeActivityViewModel,
            false
        )
        // Initialize Firebase
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        //Registrar el evento del fragmento
        firebaseAnalytics.logScreenView("Consulta tu SOAT", "Inicio", "SOAT")
        viewModel = ViewModelProvider(this)[ConsultSoatViewModel::class.java]
        binding = DataBindingUtil.inflate<FragmentSoatConsultBinding>(
            inflater, R.layout.fragment_soat_consult, container, false
        )
            .apply {
                // Qualified so that the binding's own viewModel property receives the fragment's
                // instance.
                viewModel = this@ConsultSoatFragment.viewModel
            }

        helper = StorageDataHelper(requireContext())

        // Both tokens come from the app tokens stored under index 1. The !! throws if none are
        // stored, so this screen needs them saved before it opens.
        viewModel.iaccessToken =
            SharedPreferenceUtils.getAppTokens(requireContext(), 1)!!.iaccessToken
        viewModel.accessToken =
            SharedPreferenceUtils.getAppTokens(requireContext(), 1)!!.accessToken

        // This must run before onViewCreated, whose item-click listener reads the
        // adapterExposedDropdownDocumentType set here.
        setupDocTypeDropdown()

        viewModel.ordersResult.observe(viewLifecycleOwner) {
        }

        viewModel.errorResult.observe(viewLifecycleOwner) {
        }

        viewModel.userResult.observe(viewLifecycleOwner) {
        }

        viewModel.stateResult.observe(viewLifecycleOwner) {
        }

        binding.plateInput.apply {
            // Plates are capped at 6 characters and typed letters are upper-cased. Combined with
            // the watchers' 5-character minimum, only a plate of 5 or 6 characters can enable
            // search.
            filters = arrayOf(InputFilter.LengthFilter(6), InputFilter.AllCaps())
        }

        // The starting minimum is 6; selecting a document type later lowers it to 4.
        configureInputLimits(6)

        binding.lifecycleOwner = viewLifecycleOwner
        // Log the general flow pageview event
        val pageviewBundle = Bundle().apply {
            putString("event_name", "pageview")
            putString("screen_name", "Consulta tu SOAT")
            putString("previous_screen", getString(R.string.analytics_firebase_principal_name))
            putString("flow", "SOAT")
        }
        FirebaseAnalytics.getInstance(requireContext()).logEvent("pageview", pageviewBundle)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            toolbar.backButton.setOnClickListener {
                findNavController().popBackStack()
            }

            // When the dropdown gains focus, the keyboard is hidden and focus leaves the
            // surrounding layout, so the field works as a picker rather than as text input.
            documentTypeDropdown.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    hideKeyboard()
                    documentTypeLayout.clearFocus()
                }
            }

            documentTypeDropdown.setOnItemClickListener { adapterView, _, position, _ ->
                this@ConsultSoatFragment.viewModel.onItemClickExposedDropdownDocumentType(
                    this@ConsultSoatFragment.viewModel.adapterExposedDropdownDocumentType.getItem(position),
                    adapterView,
                    position
                )
                // This runs on every selection, whatever position was picked.
                configureInputLimits(4)
            }

            documentNumberInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int,
                    before: Int, count: Int
                ) {
                    // For example, with isExtendedLength false, the document "1234" and the plate
                    // "ABC12" enable the button. With it true, the document needs at least 6
                    // characters.
                    if (this@ConsultSoatFragment.viewModel.isExtendedLength)
                        searchButton.isEnabled =
                            documentNumberInput.length() >= 6 && plateInput.length() >= 5
                    else
                        searchButton.isEnabled =
                            documentNumberInput.length() >= 4 && plateInput.length() >= 5
                }

                override fun afterTextChanged(s: Editable) {}
            })

            plateInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int,
                    before: Int, count: Int
                ) {
                    // Repeats the document watcher's rule, so editing either field re-checks both
                    // lengths.
                    if (this@ConsultSoatFragment.viewModel.isExtendedLength)
                        searchButton.isEnabled =
                            documentNumberInput.length() >= 6 && plateInput.length() >= 5
                    else
                        searchButton.isEnabled =
                            documentNumberInput.length() >= 4 && plateInput.length() >= 5
                }

                override fun afterTextChanged(s: Editable) {}
            })

            searchButton.setOnClickListener {
                // onSearchSoatClick runs before collectSoatItem reads the item.
                this@ConsultSoatFragment.viewModel.onSearchSoatClick()
                soatItem = this@ConsultSoatFragment.viewModel.collectSoatItem()
                // When collectSoatItem returns null, nothing is saved and the screen does not
                // navigate. Otherwise the item is stored through helper before the navigation.
                soatItem?.let { item ->
                    helper.saveSoatItem(item)
                    val direction =
                        ConsultSoatFragmentDirections.actionConsultSoatToShoppingProfile()
                    view.findNavController().navigate(direction)
                }
            }
        }
    }

    private fun setupDocTypeDropdown() {
        val adapterItems = ArrayAdapter(
            requireContext(),
            R.layout.dropdown_menu_popup_item,
            resources.getStringArray(R.array.soat_consult_doc_type)
        )

        viewModel.adapterExposedDropdownDocumentType = adapterItems
        binding.documentTypeDropdown.setAdapter(viewModel.adapterExposedDropdownDocumentType)
        // Shows the entry at DEFAULT_INDEX as the initial text. The false argument sets the text
        // without filtering the dropdown's list.
        binding.documentTypeDropdown.setText(
            viewModel.adapterExposedDropdownDocumentType.getItem(
                DEFAULT_INDEX
            ), false
        )
    }

    /**
     * The argument becomes documentNumberLayout's minLength, while the maximum stays 15 on both
     * the layout and the input filter. For example, configureInputLimits(4) allows 4 to 15
     * characters. Assigning filters replaces any filters set on documentNumberInput before.
     */
    private fun configureInputLimits(maxLength: Int) {
        binding.apply {
            documentNumberLayout.apply {
                minLength = maxLength
                this.maxLength = 15
            }
            documentNumberInput.filters = arrayOf(InputFilter.LengthFilter(15))
        }
    }
}
