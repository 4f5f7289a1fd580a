/*
 * Lets the user pick a primary and a secondary item from two dropdown fields and enter search
 * text, then submit through submitTurnNumber. The view model's LiveData drives the options, the
 * loading flags and the user data, and the observers set up in onCreateView push these into the
 * fields. Dependencies are fetched only when app tokens are already stored; otherwise the primary
 * field is left marked as loading. updateSubmitEnabled is the one check for the submit button. It
 * runs on each selection, each text change, each resume and before each submit.
 */
package com.syverio.appcompania.views.turn.fragments

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import unnamed.AppTokens as GetAppTokens
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.coroutines.launch
import unnamed.AnalyticsLogger
import unnamed.BaseListFragment
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.InstanceIdCompleteListener
import unnamed.ProgressLoader
import unnamed.SharedPreferenceUtils
import unnamed.TurnDependenciesListBinding
import unnamed.TurnDependenciesListViewModel
import unnamed.addLifecycleObserver

class TurnDependenciesListFragment  : BaseListFragment()  {
    lateinit var binding: TurnDependenciesListBinding
    lateinit var viewModel: TurnDependenciesListViewModel
        private set
    lateinit var primaryLoader: ProgressLoader
    lateinit var secondaryLoader: ProgressLoader

    var toggle: ActionBarDrawerToggle? = null
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(TurnDependenciesListViewModel::class.java)

        val primaryContext = requireContext()
        // The loaders are built in onCreate, where requireContext is already available because the
        // fragment is attached.
        primaryLoader = ProgressLoader(
            primaryContext,
            AnalyticsLogger.getString(primaryContext, "requireContext()", "loader", ""),
        )
        val secondaryContext = requireContext()
        secondaryLoader = ProgressLoader(
            secondaryContext,
            AnalyticsLogger.getString(secondaryContext, "requireContext()", "loader", ""),
        )
        (activity as AppCompatActivity).supportActionBar?.hide()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        addLifecycleObserver(
            viewLifecycleOwner.lifecycle,
            "lifecycle",
            homeActivityViewModel,
            "homeActivityViewModel",
            homeActivityViewModel,
            false
        )

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_turn_dependencies_list,
            container,
            false,
            null
        ) as TurnDependenciesListBinding
        binding.viewModel = viewModel

        // When the field gains focus, the static title is hidden and the floating top padding is
        // applied. When it loses focus, the title and default padding come back only if nothing is
        // selected, so a field holding a chosen value keeps the floating layout.
        binding.primaryField.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.primaryMenuTitle.visibility = View.GONE
                binding.primaryFieldLayout.setPadding(
                    0,
                    resources.getDimensionPixelSize(R.dimen.primary_menu_title_floating_top_padding),
                    0,
                    resources.getDimensionPixelSize(R.dimen.field_default_bottom_padding)
                )

            } else {
                if (viewModel.selectedPrimary.value == null) {
                    binding.primaryMenuTitle.visibility = View.VISIBLE
                    binding.primaryFieldLayout.setPadding(
                        0,
                        resources.getDimensionPixelSize(R.dimen.field_default_top_padding),
                        0,
                        resources.getDimensionPixelSize(R.dimen.field_default_bottom_padding)
                    )
                }
            }
        }

        // Same focus handling as the primary field, but checked against selectedSecondary and
        // using the secondary padding.
        binding.secondaryField.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.secondaryMenuTitle.visibility = View.GONE
                binding.secondaryFieldLayout.setPadding(
                    0,
                    resources.getDimensionPixelSize(R.dimen.secondary_menu_title_floating_top_padding),
                    0,
                    resources.getDimensionPixelSize(R.dimen.field_default_bottom_padding)
                )

            } else {
                if (viewModel.selectedSecondary.value == null) {
                    binding.secondaryMenuTitle.visibility = View.VISIBLE
                    binding.secondaryFieldLayout.setPadding(
                        0,
                        resources.getDimensionPixelSize(R.dimen.field_default_top_padding),
                        0,
                        resources.getDimensionPixelSize(R.dimen.field_default_bottom_padding)
                    );
                }
            }
        }

        binding.toolbar.backButton.setOnClickListener {
            this.findNavController().popBackStack()
        }

        binding.submitButton.setOnClickListener {
            // The check runs again on click, and it also refreshes the button state, so
            // submitTurnNumber is called only when all three inputs are set.
            if (updateSubmitEnabled()) {
                viewModel.submitTurnNumber()
            }
        }

        viewModel.primaryState.observe(viewLifecycleOwner) { items ->
            binding.primaryField.setSimpleItems(items)
        }

        // isDoneLoading is the inverse of the loading flag: true shows as not done.
        viewModel.primaryLoading.observe(viewLifecycleOwner) { loading ->
            binding.primaryFieldLayout.isDoneLoading = !loading
        }

        // The clicked position indexes the current primaryState list, and getOrNull ignores a
        // position outside it. For example, position 3 in a list of 3 items gives null, so nothing
        // is selected. A valid pick clears any earlier error and updates the button.
        binding.primaryField.setOnItemClickListener { _, _, position, _ ->
            val selectedIndex = viewModel.primaryState.value?.getOrNull(position)
            if (selectedIndex != null) {
                selectedIndex.let { viewModel.setSelectedPrimary(it) }
                viewModel.primaryError.value = null;
                updateSubmitEnabled()
            }
        }

        binding.secondaryField.setOnItemClickListener { _, _, position, _ ->
            val selectedIndex = viewModel.secondaryState.value?.getOrNull(position)
            if (selectedIndex != null) {
                selectedIndex.let { viewModel.setSelectedSecondary(it) }
                viewModel.secondaryError.value = null;
                updateSubmitEnabled()
            }
        }

        // The surname is taken from the user's lastName, and a null userData is ignored.
        viewModel.userData.observe(viewLifecycleOwner, Observer { userData ->
            if (userData != null) {
                viewModel.setTurnSurname(userData.lastName)
            }
        })

        viewModel.secondaryState.observe(viewLifecycleOwner, Observer { items ->
            binding.secondaryField.setSimpleItems(items)
        })

        viewModel.secondaryLoading.observe(viewLifecycleOwner, Observer { loading ->
            binding.secondaryFieldLayout.isDoneLoading = !loading
        })

        // Each change to the search text re-evaluates whether submit is allowed.
        viewModel.searchText.observe(viewLifecycleOwner, Observer { text ->
            updateSubmitEnabled()
        });

        // The instance ID result goes to a listener that holds the view model.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(InstanceIdCompleteListener(viewModel))
        // With stored tokens, fetchDependencies runs in a coroutine launched on the view model.
        // Without them, nothing is fetched here and the primary field only shows as loading.
        val savedTokens: GetAppTokens? = SharedPreferenceUtils.getAppTokens(viewModel.context, 1, )
        if(savedTokens != null){
            viewModel.launch { viewModel.fetchDependencies(savedTokens) }
        } else {
            viewModel.primaryLoading.value = true
        }
        // The initial image URL is read from the "data" preferences file under
        // turnInitialImageUrl, falling back to the given default when the key is absent. postValue
        // delivers it asynchronously to observers.
        val sharedPref = viewModel.context.getSharedPreferences(
            "data", Context.MODE_PRIVATE
        )
        viewModel.initialImageUrl.postValue(sharedPref.getString("turnInitialImageUrl", ""))
        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentBinding = binding
        // TYPE_NULL stops the fields from accepting typed text, so they take values only from
        // their dropdown lists.
        currentBinding.primaryField.inputType = InputType.TYPE_NULL
        currentBinding.secondaryField.inputType = InputType.TYPE_NULL
    }

    override fun onResume() {
        super.onResume()
        // Selections kept in the view model can survive leaving and returning, so the button state
        // is recomputed on resume.
        updateSubmitEnabled()
    }

    /**
     * Returns true, and enables the button, only when selectedPrimary and selectedSecondary are
     * non-null and searchText is non-null and non-empty. For example, with both items selected and
     * the text "" the result is false and the button is disabled. The return value lets the submit
     * click gate on the same check.
     */
    fun updateSubmitEnabled(): Boolean{
        var hasEnabled = true;
        if(viewModel.selectedPrimary.value == null){
            hasEnabled = false;
        }
        if(viewModel.selectedSecondary.value == null){
            hasEnabled = false;
        }
        if(viewModel.searchText.value.isNullOrEmpty()){
            hasEnabled = false;
        }
        binding.submitButton.isEnabled = hasEnabled;
        return hasEnabled
    }
}
