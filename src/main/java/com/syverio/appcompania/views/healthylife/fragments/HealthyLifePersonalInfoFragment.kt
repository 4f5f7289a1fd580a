/*
 * Collects a birth date and a gender for the healthy-life analysis and flags birth dates that make
 * the user younger than 18. onCreateView inflates the binding and builds a view model whose
 * factory receives the editing flag from the navigation arguments. It then fills the month, year
 * and gender dropdowns and pre-fills gender and birth date from a profile JSON kept in shared
 * preferences. LiveData observers on year, month and day rebuild the day list once both year and
 * month are known, re-run the age check and recompute continueEnabled. The error observers mark
 * the matching field and move focus to it.
 */
package com.syverio.appcompania.views.healthylife.fragments

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import unnamed.BaseFragment
import unnamed.FirebaseAnalyticsHelper
import unnamed.HealthyLifePersonalInfoBinding
import unnamed.HealthyLifePersonalInfoFragmentArgs
import unnamed.HealthyLifePersonalInfoViewModel
import unnamed.HealthyLifePersonalInfoViewModelFactory
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.NavigationHelper
import unnamed.UserProfile

class HealthyLifePersonalInfoFragment : BaseFragment() {
    lateinit var binding: HealthyLifePersonalInfoBinding
    lateinit var viewModel: HealthyLifePersonalInfoViewModel
    private lateinit var adapterExposedDropdownMenuMes: ArrayAdapter<String>
    private lateinit var adapterExposedDropdownMenuDia: ArrayAdapter<String>
    private lateinit var adapterExposedDropdownMenuAnio: ArrayAdapter<String>
    private lateinit var adapterExposedDropdownMenuGender: ArrayAdapter<String>

    /**
     * Cache the last non-empty year and month from the view model; updateDayAdapter parses them
     * only once both flags below are true.
     */
    private var year: String = ""
    private var month: String = ""
    private var isMonthSelected = false
    private var isYearSelected = false
    lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    /**
     * When true, onResume pops this screen off the back stack.
     */
    private var shouldNavigateBack = false
    /**
     * Shared with the host activity and used to hide the bottom navigation while this view's
     * lifecycle is active.
     */
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_healthy_life_personal_info,
            container,
            false
        )

        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())

        BottomNavigationVisibilityUtil.setVisibility(
            viewLifecycleOwner.lifecycle,
            homeActivityViewModel,
            false
        )

        // In edit mode the button reads "Guardar", and the same flag is passed to the view model
        // factory.
        val args: HealthyLifePersonalInfoFragmentArgs by navArgs()
        val editing = args.isEditing
        if (editing) {
            binding.nextButtonText.text = "Guardar"
        }
        firebaseAnalytics.logScreenEvent("Informacion personal", "Home", "Analisis :: Vida Sana")

        val factory = HealthyLifePersonalInfoViewModelFactory(requireActivity().application, editing)
        // The view model is scoped to this fragment's own store, so it outlives view recreation;
        // the profile pre-fill below only writes values that are still null, so user choices are
        // kept.
        viewModel = ViewModelProvider(viewModelStore, factory)[HealthyLifePersonalInfoViewModel::class.java]
        binding.viewModel = viewModel

        binding.nextButton.setOnClickListener { viewModel.onNextClicked() }
        binding.header.backButton.setOnClickListener { NavigationHelper.findNavController(this).popBackStack() }

        // Months are zero-padded strings: it=0 gives "01" and it=9 gives "10". They are parsed
        // with toInt later, so the padding does not affect arithmetic.
        adapterExposedDropdownMenuMes = ArrayAdapter(
            requireContext(),
            R.layout.dropdown_menu_popup_item,
            Array(12) { if (it < 9) "0${it + 1}" else "${it + 1}" }
        )

        // The newest selectable year is 18 years before the current one. With a current year Y,
        // the 150 entries run in descending order from Y-18 down to Y-167.
        val selectedYear = Calendar.getInstance().get(Calendar.YEAR)-18

        adapterExposedDropdownMenuAnio = ArrayAdapter(
            requireContext(),
            R.layout.dropdown_menu_popup_item,
            Array(150) { (selectedYear-it).toString() }
        )

        // Gender entries come from resources in the order male, then female.
        val genderItems = mutableListOf<String>()
        context?.let {
            genderItems.add(it.resources.getString(R.string.str_healthylife_gender_m))
            genderItems.add(it.resources.getString(R.string.str_healthylife_gender_f))
        }
        adapterExposedDropdownMenuGender = ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, genderItems)

        binding.apply {
            monthDropdown.setAdapter(adapterExposedDropdownMenuMes)
            yearDropdown.setAdapter(adapterExposedDropdownMenuAnio)
            genderDropdown.setAdapter(adapterExposedDropdownMenuGender)

            // TYPE_NULL keeps the keyboard from editing these fields, so values come only from
            // picking adapter items.
            genderDropdown.inputType = InputType.TYPE_NULL
            yearDropdown.inputType = InputType.TYPE_NULL
            monthDropdown.inputType = InputType.TYPE_NULL
            dayDropdown.inputType = InputType.TYPE_NULL

            infoButton.setOnClickListener { this@HealthyLifePersonalInfoFragment.viewModel.onInfoClicked() }
        }

        // Load user profile data
        val profileJson = viewModel.context
            .getSharedPreferences("data", Context.MODE_PRIVATE)
            .getString("profile", "")
        // A missing or empty "profile" string yields no profile and skips the whole pre-fill.
        val profile: UserProfile? =
            if (!profileJson.isNullOrEmpty()) Gson().fromJson(profileJson, UserProfile::class.java) else null
        profile?.let {
            viewModel.profile.value = it
            // Gender is pre-filled only when none is set. A case-insensitive "MALE" or "FEMALE"
            // maps to the localized string and marks gender as supported. "OTHER" marks it
            // unsupported without setting a gender. Any other value leaves gender unset but marks
            // it supported.
            if (viewModel.gender.value == null) {
                it.gender?.let { gender ->
                    viewModel.isGenderSupported.value = when (gender.uppercase(Locale.ROOT)) {
                        "MALE" -> {
                            viewModel.gender.value =
                                viewModel.context.resources.getString(R.string.str_healthylife_gender_m)
                            true
                        }
                        "FEMALE" -> {
                            viewModel.gender.value =
                                viewModel.context.resources.getString(R.string.str_healthylife_gender_f)
                            true
                        }
                        "OTHER" -> false
                        else -> true
                    }
                }
            }
            // Pre-fill birthDate if available and fields are not already set
            if (viewModel.year.value == null && viewModel.month.value == null && viewModel.day.value == null) {
                it.birthDate?.let { birthDate ->
                    if (birthDate.length >= 10) {
                        val datePart = birthDate.split('T')[0]
                        val dateComponents = datePart.split('-')
                        viewModel.year.value = dateComponents[0]
                        viewModel.month.value = dateComponents[1]
                        viewModel.day.value = dateComponents[2]
                    }
                }
            }
        }

        // needsInput is cleared only when hasGenderFlag is explicitly false and all four values
        // are present; a null flag does not qualify.
        if (viewModel.hasGenderFlag.value == false && viewModel.gender.value != null && viewModel.year.value != null && viewModel.month.value != null && viewModel.day.value != null) {
            viewModel.needsInput.value = false
        }

        // LiveData delivers its current value when the observer becomes active, so each observer
        // also runs once with any pre-filled values.
        viewModel.isGenderSelected.observe(viewLifecycleOwner) { updateContinueEnabled() }
        viewModel.day.observe(viewLifecycleOwner) {
            validateAge()
            updateContinueEnabled()
        }
        viewModel.year.observe(viewLifecycleOwner) {
            // An empty year leaves the cached year and its flag untouched, so the day list keeps
            // its previous length.
            if (!it.isNullOrEmpty()) {
                year = it
                isYearSelected = true
                updateDayAdapter()
            }
            validateAge()
            updateContinueEnabled()
        }
        viewModel.month.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                month = it
                isMonthSelected = true
                updateDayAdapter()
            }
            validateAge()
            updateContinueEnabled()
        }
        viewModel.gender.observe(viewLifecycleOwner) { updateContinueEnabled() }

        // Each error observer outlines its field and requests focus when the flag is true, and
        // clears the outline otherwise.
        viewModel.dayError.observe(viewLifecycleOwner){
            if(it) {
                binding.dayLayout.showError()
                binding.dayDropdown.requestFocus()
            }
            else binding.dayLayout.clearError()
        }
        viewModel.monthError.observe(viewLifecycleOwner){
            if(it) {
                binding.monthLayout.showError()
                binding.monthDropdown.requestFocus()
            }
            else binding.monthLayout.clearError()
        }
        viewModel.yearError.observe(viewLifecycleOwner){
            if(it) {
                binding.yearLayout.showError()
                binding.yearDropdown.requestFocus()
            }
            else binding.yearLayout.clearError()
        }

        viewModel.genderError.observe(viewLifecycleOwner){
            if(it){
                binding.genderLayout.showError()
                binding.genderDropdown.requestFocus()
            }
            else binding.genderLayout.clearError()

        }

        binding.fragment = this
        return binding.root
    }

    /**
     * With hasGenderFlag true, four non-empty values are enough. Otherwise isGenderSelected must
     * also be true, so a null value keeps continue disabled.
     */
    fun updateContinueEnabled() {
        val canContinue = if (viewModel.hasGenderFlag.value == true) {
            viewModel.day.value.isNullOrEmpty() == false &&
            viewModel.month.value.isNullOrEmpty() == false &&
            viewModel.year.value.isNullOrEmpty() == false &&
            viewModel.gender.value.isNullOrEmpty() == false
        } else {
            viewModel.day.value.isNullOrEmpty() == false &&
            viewModel.month.value.isNullOrEmpty() == false &&
            viewModel.year.value.isNullOrEmpty() == false &&
            viewModel.gender.value.isNullOrEmpty() == false &&
            viewModel.isGenderSelected.value == true
        }
        viewModel.continueEnabled.value = canContinue
    }

    fun updateDayAdapter() {

        if(isYearSelected && isMonthSelected){
            binding.dayLayout.clearError()
            // The month string is 1-based while Calendar months are 0-based, hence the -1. Month
            // "02" yields 29 in a leap year and 28 otherwise.
            val daysInMonth = GregorianCalendar(year.toInt(), month.toInt()-1, 1).getActualMaximum(
                Calendar.DAY_OF_MONTH)

            // A day past the end of the new month falls back to "01". For example, "31" becomes
            // "01" when the month changes to "04", which has 30 days.
            if(viewModel.day.value.isNullOrEmpty() != true)
                if(viewModel.day.value?.toInt()!! > daysInMonth)
                    viewModel.day.value = "01"

            // The day list is rebuilt on every year or month change and zero-padded like the
            // months: "01" up to the month's length.
            adapterExposedDropdownMenuDia = ArrayAdapter(
                requireContext(),
                R.layout.dropdown_menu_popup_item,
                Array(daysInMonth) {if(it+1<10)"0${it+1}" else "${it+1}"}
            )
            // The open popup is closed and the text cleared first. setText with filter=false
            // restores the day without triggering filtering, then the new adapter is attached and
            // the field enabled.
            binding.dayDropdown.apply {
                dismissDropDown()
                text = null
                setText(viewModel.day.value, false)
                setAdapter(adapterExposedDropdownMenuDia)
                isEnabled = true
            }
        }
    }

    /**
     * Does nothing until year, month and day are all set. It first clears all three errors, then
     * marks all three again when the computed age is under 18.
     */
    fun validateAge() {
        val yearText = viewModel.year.value
        val monthText = viewModel.month.value
        val dayText = viewModel.day.value

        // Check if any field is empty
        val isYearEmpty = yearText.isNullOrEmpty()
        val isMonthEmpty = monthText.isNullOrEmpty()
        val isDayEmpty = dayText.isNullOrEmpty()

        if (!isYearEmpty && !isMonthEmpty && !isDayEmpty) {
            binding.yearLayout.clearError()
            binding.dayLayout.clearError()
            binding.monthLayout.clearError()


            val birthDay = (viewModel.day.value ?: "").toInt()
            val birthMonth = (viewModel.month.value ?: "").toInt()
            val birthYear = (viewModel.year.value ?: "").toInt()

            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so 1 is added to compare it with the "01".."12"
            // values.
            val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
            val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

            // Age is the year difference, reduced by one if the birthday has not yet come this
            // year. For example, a birth year 18 years back with the birthday five days from now
            // gives 17, and the fields are marked.
            var age = currentYear - birthYear
            if (birthMonth > currentMonth || (birthMonth == currentMonth && birthDay > currentDay)) {
                age--
            }

            if (age < 18) {
                binding.yearLayout.showError()
                binding.dayLayout.showError()
                binding.monthLayout.showError()
            }
        }
    }


    /**
     * Runs on every resume, including the first, so the back stack is popped whenever the flag is
     * already true at that point.
     */
    override fun onResume() {
        super.onResume()
        if(shouldNavigateBack) NavigationHelper.findNavController(this).popBackStack()
    }
}
