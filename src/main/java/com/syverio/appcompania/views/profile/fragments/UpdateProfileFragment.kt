/*
 * Shows a profile form for viewing and editing: names, phone, document, email, company, and a
 * birth date picked from year, month and day dropdowns with a legal-age check. onCreate builds the
 * month and year adapters and starts a Firestore fetch whose result goes to the view model.
 * onCreateView binds the layout, logs a pageview, wires the edit, cancel and confirm buttons and
 * observes the view model's LiveData. The edited and firstLoad flags, set by the edit buttons,
 * decide through updateEnabledState and updateDayDropdown whether saveEnabled becomes true.
 * lockFields puts the form back into read-only mode and reloads the view model from the profile
 * JSON kept in the "data" shared preferences.
 */
package com.syverio.appcompania.views.profile.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.profile.UpdateProfileViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import unnamed.ActivityMainBinding
import unnamed.AnalyticsLogger
import unnamed.BaseFragment
import unnamed.BundleBuilder
import unnamed.FragmentProfileUpdateProfileBinding
import unnamed.UserProfile

class UpdateProfileFragment : BaseFragment() {
    lateinit var binding: FragmentProfileUpdateProfileBinding
    val viewModel: UpdateProfileViewModel by viewModels()
    val localOrderViewModel: LocalOrderFormViewModel by viewModels()
    /**
     * True only between pressing an edit button and the next lockFields or confirm; saving can be
     * enabled only while this is true.
     */
    var edited: Boolean = false
    /**
     * Starts true and becomes false on the first press of either edit button; nothing here sets it
     * back, so values pushed during the initial load never enable saving.
     */
    var firstLoad: Boolean = true
    /**
     * Last non-empty month and year seen by the observers, kept as strings and parsed by
     * updateDayDropdown to size the day list.
     */
    var selectedMonth: String = ""
    var selectedYear: String = ""
    /**
     * monthReady is set when a month arrives and dayReady when a year arrives; the day dropdown is
     * built only once both are true.
     */
    var monthReady = false
    var dayReady = false
    lateinit var adapterExposedDropdownMenuMes: ArrayAdapter<String>
    lateinit var adapterExposedDropdownMenuAnio: ArrayAdapter<String>
    lateinit var adapterExposedDropdownMenuDia: ArrayAdapter<String>

    /**
     * INITIAL_VALUE + 1 is used as day 1 of the month when building the calendar in
     * updateDayDropdown.
     */
    companion object {
        const val INITIAL_VALUE = 0
    }


    /**
     * Runs before onCreateView, so both adapters exist by the time onViewCreated attaches them to
     * the dropdowns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val model = viewModel
        val db = FirebaseFirestore.getInstance()
        // The fetch is asynchronous and only success is handled; its result may reach the view
        // model after the view is already shown.
        val reference = db.collection("nativeHealthyLifeTerms").document("webview_terms")
        reference.get().addOnSuccessListener { document ->
            model.onBenefitTermsLoaded(document)
        }

        // Index 0..11 becomes "01".."12". Zero padding matches the two-digit month strings that
        // lockFields takes from the dd/MM/yyyy date.
        val months = Array(12) { index ->
            val month = index + 1
            if (month < 10) "0$month" else month.toString()
        }
        adapterExposedDropdownMenuMes =
            ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, months)

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // Years run newest first. If the current year is Y, the list goes from Y-18 down to Y-167,
        // so no year younger than 18 can be picked.
        val maxYear = currentYear - 18
        val years = Array(150) { (maxYear - it).toString() }
        adapterExposedDropdownMenuAnio =
            ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, years)
        // Nothing stored under "GP" yet
        viewModel.showProgressBar = viewModel.profileLocalStore.dataSource.getLongValue("GP") <= 0L
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_profile_update_profile,
            container,
            false
        )

        binding.setViewModel(viewModel)

        val context = requireContext()
        val screenName = getString(R.string.analytics_firebase_name)
        // Requires the host activity to be MainActivity with a non-null currentFragmentName;
        // otherwise the cast or the !! throws.
        val previousScreen = (activity as MainActivity).currentFragmentName!!
        val flow = getString(R.string.analytics_firebase_account_name)
        val bundle = BundleBuilder.create("event_name", "pageview", "screen_name", screenName)
        bundle.putString("previous_screen", previousScreen)
        AnalyticsLogger.logEvent(
            bundle,
            "flow",
            flow,
            context,
            "pageview",
            bundle
        )

        // Unlocks only the names, last names and phone fields. Document, email and birth date stay
        // disabled; the birth date has its own button.
        binding.editButton.setOnClickListener {
            binding.cancelButton.visibility = View.VISIBLE
            binding.editButton.visibility = View.GONE

            edited = true
            firstLoad = false

            viewModel.fieldsLocked.value = false

            binding.CustomEditTextNombres.editText?.setEnabled(true)
            binding.CustomEditTextApellidos.editText?.setEnabled(true)
            binding.CustomEditTextNumeroTelefono.editText?.setEnabled(true)

            binding.CustomEditTextNombres.requestFocus()
        }

        binding.cancelButton.setOnClickListener {
            lockFields()
        }

        // Confirm ends editing and clears error states, but lockFields also reloads the fields
        // from the stored profile JSON.
        binding.actionsLayout.confirmButton.setOnClickListener {
            binding.cancelButton.visibility = View.GONE
            binding.editButton.visibility = View.VISIBLE

            edited = false

            lockFields()

            binding.CustomEditTextTipoDoc.isErrorEnabled = false
            binding.CustomEditTextNumeroDoc.isErrorEnabled = false
            binding.CustomEditTextCorreo.isErrorEnabled = false
            binding.CustomEditTextFechaNac.isErrorEnabled = false
            binding.CustomEditTextNumeroTelefono.isErrorEnabled = false

            binding.ageErrorText.text = ""
        }

        // Swaps the read-only date field for the three-dropdown selector; lockFields swaps them
        // back.
        binding.editBirthDateButton.setOnClickListener {
            binding.cancelButton.visibility = View.VISIBLE
            binding.editButton.visibility = View.GONE

            edited = true
            firstLoad = false

            binding.CustomEditTextFechaNac.visibility = View.GONE
            binding.birthDateSelector.visibility = View.VISIBLE
        }

        // The banner is shown only when onCreate found no positive value stored under "GP".
        if (viewModel.showProgressBar) binding.bannerLayout.bannerContainer.visibility = View.VISIBLE

        binding.backButton.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // A day change can change the age, so the age check runs again here as well as in the year
        // and month observers.
        viewModel.day.observe(viewLifecycleOwner) {
            updateEnabledState(it)
            validateAge()
        }

        viewModel.company.observe(viewLifecycleOwner) {
            updateEnabledState(it)
        }

        // Null or empty years are ignored, so a cleared value keeps the previous selectedYear and
        // dayReady stays set.
        viewModel.year.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                selectedYear = it
                dayReady = true
                updateDayDropdown()
                validateAge()
            }
        }

        viewModel.month.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                selectedMonth = it
                monthReady = true
                updateDayDropdown()
                validateAge()
            }
        }

        viewModel.nameInput.observe(viewLifecycleOwner) {
            updateEnabledState(it)
        }

        viewModel.documentInput.observe(viewLifecycleOwner) {
            updateEnabledState(it)
        }

        viewModel.phoneInput.observe(viewLifecycleOwner) {
            updateEnabledState(it)
        }

        viewModel.lastNameInput.observe(viewLifecycleOwner) {
            updateEnabledState(it)
        }

        viewModel.emailInput.observe(viewLifecycleOwner) {
            updateEnabledState(it)
        }

        viewModel.personalEmail.observe(viewLifecycleOwner) {
            updateEnabledState(it)
        }

        viewModel.personalCellPhone.observe(viewLifecycleOwner) {
            updateEnabledState(it)
        }

        viewModel.company.observe(viewLifecycleOwner) {
            updateEnabledState(it)
        }

        // If the banner is hidden, the form starts read-only and is seeded from shared preferences
        // before loadData runs.
        if (!viewModel.showProgressBar) {
            lockFields()
        }

        // Copies whatever year and month the view model holds into the dropdown text now; values
        // that loadData produces later arrive through the observers above.
        refreshDropdowns()
        viewModel.loadData()

        // The dropdowns take no typed input (TYPE_NULL in onViewCreated), so gaining focus opens
        // the list and losing it closes the list.
        binding.yearDropdown.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.yearDropdown.showDropDown()
                } else {
                    binding.yearDropdown.clearFocus()
                    binding.yearDropdown.dismissDropDown()
                }
            }

        binding.monthDropdown.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.monthDropdown.showDropDown()
                } else {
                    binding.monthDropdown.clearFocus()
                    binding.monthDropdown.dismissDropDown()
                }
            }

        binding.dayDropdown.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.dayDropdown.showDropDown()
                } else {
                    binding.dayDropdown.clearFocus()
                    binding.dayDropdown.dismissDropDown()
                }
            }

        // These three fields push their text into the view model only when focus leaves them, not
        // on each keystroke.
        binding.CustomEditTextNombres.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    viewModel.idUser.value =
                        binding.CustomEditTextNombres.editText?.text?.toString().orEmpty()
                }
            }

        binding.CustomEditTextApellidos.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    viewModel.personalEmail.value =
                        binding.CustomEditTextApellidos.editText?.text?.toString().orEmpty()
                }
            }

        binding.CustomEditTextNumeroTelefono.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    viewModel.personalCellPhone.value =
                        binding.CustomEditTextNumeroTelefono.editText?.text?.toString().orEmpty()
                }
            }

        viewModel.workerIdInput.observe(viewLifecycleOwner) {
            updateEnabledState(it)
        }

        // Needed so the layout's data-binding expressions follow LiveData changes for the view's
        // lifetime.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    /**
     * Rebuilds the day list for the chosen month. For example, year "2000" and month "02" give
     * GregorianCalendar(2000, 1, 1), whose actual maximum is 29, so the list is "01".."29" and a
     * stored day of "31" becomes "01".
     */
    fun updateDayDropdown() {
        if (monthReady && dayReady) {
            // postValue is asynchronous, so saveEnabled changes only after the main thread
            // processes it.
            viewModel.saveEnabled.postValue(!firstLoad && edited)

            val days = GregorianCalendar(
                selectedYear.toInt(), selectedMonth.toInt() - 1, INITIAL_VALUE + 1
            ).getActualMaximum(Calendar.DAY_OF_MONTH)
            val selectedDay = viewModel.day.value.orEmpty()
            // toInt throws if the stored day is not numeric; an empty day skips the check.
            if (selectedDay.isNotEmpty() && selectedDay.toInt() > days) {
                viewModel.day.value = "01"
            }
            val dayOptions = Array(days) { index ->
                val day = index + 1
                if (day < 10) "0$day" else day.toString()
            }
            adapterExposedDropdownMenuDia = ArrayAdapter(
                requireContext(),
                R.layout.dropdown_menu_popup_item,
                dayOptions
            )

            binding.dayDropdown.dismissDropDown()
            // The text is cleared first and then set with filtering off, so the popup is not
            // filtered by the old or new value. The new adapter is attached afterwards.
            binding.dayDropdown.setText(null)
            binding.dayDropdown.setText(viewModel.day.value, false)
            binding.dayDropdown.setAdapter(adapterExposedDropdownMenuDia)
            binding.dayDropdown.isEnabled = true
        }
    }

    /**
     * Null or empty values are ignored. Any other value sets saveEnabled to !firstLoad && edited,
     * so it is true only after an edit button was pressed and before the next lockFields.
     */
    fun updateEnabledState(value: String?) {
        if (!value.isNullOrEmpty()) {
            viewModel.saveEnabled.postValue(!firstLoad && edited)
        }
    }

    /**
     * Called from onCreateView and each onResume to match the dropdown text to the view model; the
     * day list is rebuilt only when both ready flags are set.
     */
    fun refreshDropdowns() {
        binding.yearDropdown.setText(null)
        binding.yearDropdown.setText(viewModel.year.value, false)
        binding.monthDropdown.setText(null)
        binding.monthDropdown.setText(viewModel.month.value, false)
        updateDayDropdown()
    }

    /**
     * Ends editing, disables and clears the editable fields, greys all hints, restores the
     * read-only birth date field, and then refills the view model from stored data.
     */
    fun lockFields() {
        edited = false

        viewModel.fieldsLocked.value = true
        binding.resetButton.performClick()

        // Posted after resetButton's click so saving stays off even if that click changes any
        // observed value.
        viewModel.saveEnabled.postValue(false)
        binding.cancelButton.requestFocus()
        binding.cancelButton.visibility = View.GONE

        binding.editButton.visibility = View.VISIBLE

        binding.CustomEditTextNombres.editText?.setEnabled(false)
        binding.CustomEditTextNombres.endIconDrawable = null
        binding.CustomEditTextNombres.error = null
        binding.CustomEditTextNombres.editText?.clearFocus()
        binding.CustomEditTextNombres.clearFocus()
        binding.CustomEditTextNombres.editText?.clearComposingText()
        setHintColor(binding.CustomEditTextNombres, requireContext(), R.color.color_gray7)

        binding.CustomEditTextApellidos.editText?.setEnabled(false)
        binding.CustomEditTextApellidos.endIconDrawable = null
        binding.CustomEditTextApellidos.error = null
        binding.CustomEditTextApellidos.editText?.clearFocus()
        binding.CustomEditTextApellidos.clearFocus()
        binding.CustomEditTextApellidos.editText?.clearComposingText()

        binding.CustomEditTextNumeroTelefono.editText?.setEnabled(false)
        binding.CustomEditTextNumeroTelefono.endIconDrawable = null
        binding.CustomEditTextNumeroTelefono.error = null
        binding.CustomEditTextNumeroTelefono.editText?.clearFocus()
        binding.CustomEditTextNumeroTelefono.clearFocus()
        binding.CustomEditTextNumeroTelefono.editText?.clearComposingText()

        binding.CustomEditTextFechaNac.editText?.setEnabled(false)
        binding.CustomEditTextFechaNac.endIconDrawable = null
        binding.CustomEditTextFechaNac.error = null
        binding.CustomEditTextFechaNac.visibility = View.VISIBLE
        binding.birthDateSelector.visibility = View.GONE

        binding.birthDateLabel.setTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(), R.color.color_gray7
                )
            )
        )
        setHintColor(binding.CustomEditTextNombres, requireContext(), R.color.color_gray7)
        setHintColor(binding.CustomEditTextApellidos, requireContext(), R.color.color_gray7)
        setHintColor(binding.CustomEditTextTipoDoc, requireContext(), R.color.color_gray7)
        setHintColor(binding.CustomEditTextNumeroDoc, requireContext(), R.color.color_gray7)
        setHintColor(binding.CustomEditTextCorreo, requireContext(), R.color.color_gray7)
        setHintColor(binding.CustomEditTextFechaNac, requireContext(), R.color.color_gray7)
        setHintColor(binding.CustomEditTextNumeroTelefono, requireContext(), R.color.color_gray7)

        // An empty or missing "profile" string leaves profile null, so the view model keeps its
        // current values.
        val sharedPreferences =
            requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        val localData = sharedPreferences.getString("profile", "")

        val profile = if (!localData.isNullOrEmpty()) {
            Gson().fromJson(localData, UserProfile::class.java)
        } else {
            null
        }

        profile?.run {
            if (!idUser.isNullOrEmpty()) {
                viewModel.idUser.value = idUser!!.trim()
            }

            if (!personalEmail.isNullOrEmpty()) {
                viewModel.personalEmail.value = personalEmail!!.trim()
            }

            if (!personalCellPhone.isNullOrEmpty()) {
                viewModel.personalCellPhone.value = personalCellPhone!!.trim()
            }

            // When company is empty, the nit value is shown in the company field instead.
            if (!company.isNullOrEmpty()) {
                viewModel.company.value = company!!.trim()
            } else {
                if (!nit.isNullOrEmpty()) {
                    viewModel.company.value = nit!!.trim()
                }
            }

            val documentType = documentType
            if (!documentType.isNullOrEmpty()) {
                // Any code other than a foreigner ID counts as a citizen ID
                viewModel.documentType.value = when (documentType.trim()) {
                    "C.C", "C.C." -> "Cédula de ciudadanía"
                    "C.E", "C.E." -> "Cédula de extranjería\u00a0"
                    else -> "Cédula de ciudadanía"
                }
            }

            val dateBirth = dateBirth
            // Parses the pattern yyyy-MM-dd'T'HH:mm:ss'Z' and reformats it as dd/MM/yyyy. The
            // result is split into day, month and year, the same two- and four-digit strings the
            // dropdowns use.
            if (!dateBirth.isNullOrEmpty()) {
                val date =
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(
                        dateBirth.orEmpty()
                    )
                val formattedDate = SimpleDateFormat("dd/MM/yyyy").let {
                    if (date != null) it.format(date) else "00/00/0000"
                }

                val dataArray = formattedDate.split("/")

                // Guards the three index reads; birthDate is still set even when the split gives
                // fewer parts.
                if (dataArray.size >= 3) {
                    viewModel.day.value = dataArray[0]
                    viewModel.month.value = dataArray[1]
                    viewModel.year.value = dataArray[2]
                }

                viewModel.birthDate.value = formattedDate
            }

            if (!workerIdentifier.isNullOrEmpty()) {
                viewModel.workerIdentifier.value = workerIdentifier!!.trim()
            }
        }
    }

    /**
     * Applies a single colour for every state of the hint, taken from a colour resource.
     */
    fun setHintColor(
        inputLayout: TextInputLayout, context: Context, colorResId: Int
    ) {
        inputLayout.setDefaultHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context, colorResId
                )
            )
        )
    }

    /**
     * Runs only when year, month and day are all present, and clears the error text before
     * recomputing. Age is years elapsed minus one if this year's birthday is still ahead: born in
     * year Y-18 with a birthday tomorrow gives 17, so the error is shown.
     */
    fun validateAge() {
        val isDateNotEmpty = (viewModel.year.value.isNullOrEmpty().not()
                && viewModel.month.value.isNullOrEmpty().not() && viewModel.day.value.isNullOrEmpty().not())

        if (isDateNotEmpty) {
            binding.ageErrorText.text = ""

            val day = viewModel.day.value.orEmpty()
            val month = viewModel.month.value.orEmpty()
            val year = viewModel.year.value.orEmpty()

            // toInt throws on non-numeric dropdown values; the dropdown lists only offer numeric
            // strings.
            val birthYear = year.toInt()
            val birthMonth = month.toInt()
            val birthDay = day.toInt()
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
            val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            var age = currentYear - birthYear

            // Birthday not reached yet this year
            if (birthMonth > currentMonth || (birthMonth == currentMonth && birthDay > currentDay)) {
                age--
            }

            if (age < 18) {
                binding.ageErrorText.text =
                    getString(R.string.profile_you_have_to_be_of_legal_age)
            }
        }
    }

    /**
     * Re-syncs the dropdown text on every resume, then hides the host's bottom navigation and
     * action bar. The cast requires MainActivity.
     */
    override fun onResume() {
        super.onResume()

        refreshDropdowns()

        (activity as MainActivity).run {
            (getViewBinding() as ActivityMainBinding).bottomNavigation.visibility = View.GONE
        }

        (activity as AppCompatActivity).supportActionBar.also {
            it?.hide()
        }
    }

    /**
     * Only the bottom navigation is made visible again here; the action bar hidden in onResume is
     * left hidden.
     */
    override fun onDestroy() {
        super.onDestroy()

        (activity as MainActivity).run {
            (getViewBinding() as ActivityMainBinding).bottomNavigation.visibility = View.VISIBLE
        }
    }

    /**
     * Attaches the month and year adapters built in onCreate; the day adapter is attached later by
     * updateDayDropdown. TYPE_NULL keeps the soft keyboard from opening on the dropdowns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.run {
            monthDropdown.setAdapter(adapterExposedDropdownMenuMes)
            yearDropdown.setAdapter(adapterExposedDropdownMenuAnio)
            yearDropdown.inputType = InputType.TYPE_NULL
            monthDropdown.inputType = InputType.TYPE_NULL
            dayDropdown.inputType = InputType.TYPE_NULL
        }
    }
}
