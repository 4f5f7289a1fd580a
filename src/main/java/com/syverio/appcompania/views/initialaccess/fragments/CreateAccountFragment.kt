/*
 * Drives a sign-up form that also updates an existing account; the navigation argument flowType
 * picks which, where 0 creates and 1 updates. onCreate fixes the flow in the view model and builds
 * the fixed dropdown adapters. onCreateView inflates the binding and wires listener objects; in
 * flow 1 it also copies a stored JSON profile into the view model before it registers the
 * observers. onViewCreated attaches the adapters, and refreshDropdowns, run from onCreateView and
 * onResume, writes view-model values back into the dropdowns. The view model holds the shared
 * state: the birth day, month and year live in its city, department and neighborhood fields, which
 * validateAge, updateDayDropdown and updateSubmitButton all read.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.CreateAndUpdateAccountViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import unnamed.BackButtonClickListener
import unnamed.BaseFragment
import unnamed.Coroutines
import unnamed.CreateAccountBinding
import unnamed.CreateAccountFragmentArgs
import unnamed.DayFocusListener
import unnamed.DocTypeFocusListener
import unnamed.DocumentLengthsListener
import unnamed.DocumentLengthsStorage
import unnamed.EnabledObserver
import unnamed.ErrorObserver
import unnamed.FirebaseAnalyticsHelper
import unnamed.FormField
import unnamed.InfoButtonClickListener
import unnamed.MonthFocusListener
import unnamed.NextButtonClickListener
import unnamed.PrivacyCheckedListener
import unnamed.Screen
import unnamed.TermsCheckedListener
import unnamed.TextObserver
import unnamed.ToggleObserver
import unnamed.UserProfile
import unnamed.VisibilityObserver
import unnamed.YearFocusListener
import unnamed.spanWith

/**
 * The host must be an AuthenticationActivity, because onCreate in flow 1 and both link spans cast
 * activity to that type.
 */
class CreateAccountFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so refreshDropdowns, the checkbox setup methods and the other
     * helpers that touch views must not run before that.
     */
    lateinit var binding: CreateAccountBinding

    private lateinit var adapterExposedDropdownMenuTypeDoc: ArrayAdapter<String>
    private lateinit var adapterExposedDropdownMenuMes: ArrayAdapter<String>
    private lateinit var adapterExposedDropdownMenuDia: ArrayAdapter<String>
    /**
     * Not assigned in onCreate; only updateDayDropdown creates it, with one entry per day of the
     * chosen month, and it replaces the previous instance each time.
     */
    private lateinit var adapterExposedDropdownMenuAnio: ArrayAdapter<String>
    /**
     * Set to true by onEmailChanged on a non-empty value, and set back to false only in
     * onViewCreated.
     */
    var hasEmail: Boolean = false
    /**
     * updateDayDropdown does nothing until both this flag and hasBirthMonth are true.
     */
    var hasBirthYear: Boolean = false
    var hasBirthMonth: Boolean = false
    private lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    private lateinit var ageField: FormField

    private val navArgs: CreateAccountFragmentArgs by navArgs()
    private val analyticsTracker = Coroutines()

    private var isFirstRun = true

    /**
     * Holds the country value last handled by onCountryChanged; with the initial "C.C", the first
     * call with any other value counts as a change.
     */
    private var currentCountry = "C.C"

    private val viewModel: CreateAndUpdateAccountViewModel by viewModels()

    /**
     * updateDayDropdown parses birthDay as the year and birthMonth as the 1-based month, so both
     * must hold digit strings once hasBirthYear and hasBirthMonth are set.
     */
    var birthDay: String = ""
    var birthMonth: String = ""
    /**
     * Filled in onCreate from DocumentLengthsStorage. Entry 0 becomes the document field's max
     * length when a stored profile has a phone, so the list must not be empty in that case.
     */
    private var documentMaxLengths: ArrayList<Long> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before any view exists, so the flow checks in onCreateView and onContinueClicked all
        // see the same value.
        viewModel.flowStep = navArgs.flowType

        if (navArgs.flowType == 1) {
            (activity as AuthenticationActivity).updateRequired = true
        }

        // A prefilled name set here keeps the profile copy in onCreateView from overwriting it,
        // because that copy only writes firstName while it is still null.
        navArgs.prefilledName?.let {
            viewModel.firstName.value = it
        }

        val docTypes = resources.getStringArray(R.array.exposed_dropdown_menus_items_data)
        adapterExposedDropdownMenuTypeDoc = ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, docTypes)

        // Produces zero-padded labels "01" to "12": for example, 3 becomes "03" and 11 stays "11".
        val months = (1..12).map { if (it < 10) "0$it" else it.toString() }
        adapterExposedDropdownMenuMes = ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, months)

        // Lists 150 years, newest first, starting 18 years before the current one. With current
        // year Y, the entries run from Y-18 down to Y-167.
        val maxYear = Calendar.getInstance().get(Calendar.YEAR) - 18
        val years = (0..149).map { (maxYear - it).toString() }
        adapterExposedDropdownMenuAnio = ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, years)

        // The Firestore get() completes asynchronously, so its success listener runs after the
        // next statement has already read the storage; this onCreate uses whatever lengths were
        // stored before.
        FirebaseFirestore.getInstance().collection("appConfig").document("documentLengthsConfig")
            .get().addOnSuccessListener(
                DocumentLengthsListener(requireContext(), 6)
            )
        documentMaxLengths = DocumentLengthsStorage.loadDocumentMaxLengths(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // Firebase analytics initialization
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        ageField = FormField(requireContext())

        analyticsTracker.track(viewModel = viewModel, screen = Screen.CREATE_ACCOUNT_FRAGMENT)
        firebaseAnalytics.logEvent("Registro", "LoginWithPassword", "Login")

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_authentication_create_account, container, false)
        binding.setViewModel(viewModel)

        binding.continueButton.setOnClickListener(NextButtonClickListener(this, 21))
        binding.backButton.setOnClickListener(BackButtonClickListener(this, 22))
        binding.infoButton.setOnClickListener(InfoButtonClickListener(this, 20))

        binding.termsCheckBox.setOnCheckedChangeListener(TermsCheckedListener(this, 0))
        binding.privacyCheckBox.setOnCheckedChangeListener(PrivacyCheckedListener(this, 0))

        binding.yearDropdown.setOnFocusChangeListener(YearFocusListener(this, 4))
        binding.monthDropdown.setOnFocusChangeListener(MonthFocusListener(this, 2))
        binding.dayDropdown.setOnFocusChangeListener(DayFocusListener(this, 2))

        // Adding on focus change listeners
        binding.docTypeDropdown.setOnFocusChangeListener(DocTypeFocusListener(this, 4))

        // Stays empty unless flowStep is 0 or 1 in the when block further down.
        var title = ""

        // Flow 1 updates an existing account with the stored profile
        if (viewModel.flowStep == 1) {
            // Reads the "profile" JSON from the "data" preferences. A missing or empty string
            // yields null, which skips the whole copy block below.
            val userData: UserProfile? = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("profile", "").let {
                    if (it.isNullOrEmpty()) null else Gson().fromJson(it, UserProfile::class.java)
                }

            userData?.run {

                // Captured before any assignment, so a name already in the view model is not
                // replaced by the stored one. Such a name can come from navArgs or from an earlier
                // view of this fragment, since the view model outlives the view.
                val isInitiate = viewModel.firstName.value == null

                firstName?.let {
                    if (isInitiate && it.isNotEmpty()) {
                        viewModel.firstName.value = it.trim()
                    }
                }

                // Unlike firstName, lastName and the fields below overwrite the view-model values
                // on every onCreateView in flow 1.
                lastName?.let {
                    if (it.isNotEmpty()) {
                        viewModel.lastName.value = it.trim()
                    }
                }

                // The stored email is copied into documentNumber, not into an email field.
                email?.let {
                    if (it.isNotEmpty()) {
                        viewModel.documentNumber.value = it.trim()
                    }
                }

                // The primary address wins; the secondary address is used only when the primary
                // one is null or empty.
                if (!address.isNullOrEmpty()) {
                    viewModel.address.value = address!!.trim()
                } else if (!secondaryAddress.isNullOrEmpty()) {
                    viewModel.address.value = secondaryAddress!!.trim()
                }

                // The doc type and optional dropdowns are disabled only when the profile has both
                // a country code and a phone; every other combination leaves them enabled.
                if (!countryCode.isNullOrEmpty()) {
                    viewModel.countryCode.value = countryCode!!.trim()
                    if (phone.isNullOrEmpty()) {
                        binding.docTypeDropdown.isEnabled = true
                        binding.optionalDropdown.isEnabled = true
                    } else {
                        binding.docTypeDropdown.isEnabled = false
                        binding.optionalDropdown.isEnabled = false
                    }
                } else {
                    binding.docTypeDropdown.isEnabled = true
                    binding.optionalDropdown.isEnabled = true
                }

                // Reformats the timestamp, whose trailing Z is matched as a literal, from
                // yyyy-MM-dd'T'HH:mm:ss to dd/MM/yyyy and splits it. The day goes to city, the
                // month to department and the year to neighborhood, the same slots that
                // validateAge reads. Both formats use the default time zone, so the day written is
                // the day read, and parse throws ParseException for a string that does not match
                // the pattern.
                birthDate?.let {

                    if (it.isNotEmpty()) {
                        val parserDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                        val date = parserDate.parse(it)
                        val formatter = SimpleDateFormat("dd/MM/yyyy")

                        // A null result falls back to "00/00/0000", which still splits into three
                        // parts.
                        val date2 = if (date != null) formatter.format(date) else "00/00/0000"

                        val values = date2.split("/")
                        if (values.size >= 3) {

                            viewModel.city.value = values[0]
                            viewModel.department.value = values[1]
                            viewModel.neighborhood.value = values[2]
                        }
                    }
                }

                // A stored phone fixes the document field: its max length comes from entry 0 of
                // documentMaxLengths, its min length becomes 0, and it is disabled. Without a
                // phone the field stays editable.
                val telephone = this.phone
                if (!telephone.isNullOrEmpty()) {

                    binding.documentField.maxLength = documentMaxLengths[0].toInt()
                    binding.documentField.minLength = 0

                    viewModel.phone.value = telephone.trim()
                    binding.documentField.isEnabled = false
                } else {
                    binding.documentField.isEnabled = true
                }

                // The email field is disabled whenever a stored profile exists, whatever its
                // content.
                binding.emailField.isEnabled = false
            }

            // Marks which field counts as the last in the form: the phone field in flow 1, the
            // email field otherwise.
            binding.phoneField.last = true
        } else {
            binding.emailField.last = true
        }

        // Each observer below receives this fragment plus a numeric selector, and one LiveData can
        // feed more than one observer, as address does with TextObserver 0 and ToggleObserver 1.
        // They are bound to viewLifecycleOwner, so they detach when the view is destroyed.
        viewModel.city.observe(
            viewLifecycleOwner, VisibilityObserver(this, 3)
        )

        viewModel.neighborhood.observe(
            viewLifecycleOwner, TextObserver(this, 2)
        )

        viewModel.department.observe(
            viewLifecycleOwner, ErrorObserver(this, 3)
        )

        viewModel.phone.observe(
            viewLifecycleOwner, ErrorObserver(this, 0)
        )

        viewModel.lastName.observe(
            viewLifecycleOwner, ToggleObserver(this, 0)
        )

        viewModel.documentNumber.observe(
            viewLifecycleOwner, EnabledObserver(this, 0)
        )

        viewModel.firstName.observe(
            viewLifecycleOwner, VisibilityObserver(this, 0)
        )

        viewModel.address.observe(
            viewLifecycleOwner, TextObserver(this, 0)
        )

        viewModel.isLoading.observe(
            viewLifecycleOwner, ErrorObserver(this, 1)
        )

        viewModel.address.observe(
            viewLifecycleOwner, ToggleObserver(this, 1)
        )

        viewModel.hasErrors.observe(
            viewLifecycleOwner, EnabledObserver(this, 1)
        )

        viewModel.networkError.observe(
            viewLifecycleOwner, VisibilityObserver(this, 1)
        )

        viewModel.sessionToken.observe(
            viewLifecycleOwner, TextObserver(this, 1)
        )

        viewModel.message.observe(
            viewLifecycleOwner, ToggleObserver(this, 2)
        )

        viewModel.errorMessage.observe(
            viewLifecycleOwner, EnabledObserver(this, 2)
        )

        viewModel.logoutDone.observe(
            viewLifecycleOwner, VisibilityObserver(this, 2)
        )

        viewModel.countryCode.observe(
            viewLifecycleOwner, ErrorObserver(this, 2)
        )

        // Flow 1 uses the update title and hides the continue button; any other flowStep leaves
        // the title blank.
        when (viewModel.flowStep) {
            0 -> {
                title = getString(R.string.create_account_title)
            }
            1 -> {
                title = getString(R.string.update_account_title)
                binding.continueButton.visibility = View.GONE
            }
        }

        binding.titleText.text = title

        // Both checkboxes start without the error style; calling these methods again with true
        // shows it.
        setupTermsAndConditions(isError = false)
        setupPrivacyTerms(isError = false)

        // Restores the dropdown texts from the view model; onResume repeats this so the values
        // reappear when the screen comes back.
        refreshDropdowns()

        // Needed so the data-bound layout can observe the view model's LiveData.
        binding.setLifecycleOwner(viewLifecycleOwner)

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        refreshDropdowns()
    }

    /**
     * The adapters attach here, after refreshDropdowns in onCreateView has already set the texts.
     * TYPE_NULL keeps the soft keyboard from editing the four dropdowns, so values come only from
     * their lists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.run {
            docTypeDropdown.setAdapter(adapterExposedDropdownMenuTypeDoc)
            monthDropdown.setAdapter(adapterExposedDropdownMenuMes)
            yearDropdown.setAdapter(adapterExposedDropdownMenuAnio)

            docTypeDropdown.inputType = InputType.TYPE_NULL
            yearDropdown.inputType = InputType.TYPE_NULL
            monthDropdown.inputType = InputType.TYPE_NULL
            dayDropdown.inputType = InputType.TYPE_NULL


            // Resets the email flag with each new view.
            hasEmail = false
        }
    }

    /**
     * Each dropdown is cleared with setText(null) and then given its stored value with filtering
     * off, so the popup is not filtered or opened. Doc type shows countryCode, year shows
     * neighborhood and month shows department. The method ends by rebuilding the day list for the
     * current month.
     */
    fun refreshDropdowns() {
        binding.run {
            // Reset Document Type Dropdown
            docTypeDropdown.apply {
                setText(null)
                setText(viewModel.countryCode.value, false)
            }

            // Reset Year Dropdown
            yearDropdown.apply {
                setText(null)
                setText(viewModel.neighborhood.value, false)
            }

            // Reset Month Dropdown
            monthDropdown.apply {
                setText(null)
                setText(viewModel.department.value, false)
            }
        }

        updateDayDropdown()
    }

    /**
     * In flow 1 this logs out through the view model instead of navigating; every other flow goes
     * to the password login screen.
     */
    fun onContinueClicked() {
        if (viewModel.flowStep == 1) {
            viewModel.logOut()
            return
        }

        navigateToLogin()
        return
    }

    // Fragment navigation
    fun navigateToLogin() {
        findNavController()
            .navigate(CreateAccountFragmentDirections.actionCreateAccountFragmentToLoginWithPasswordFragment())
    }

    /**
     * Reloads the stored profile on every call. A value equal to the last one does nothing. A new
     * value resets the document field's error, clears the phone only when no profile is stored,
     * and becomes the value compared next time.
     */
    fun onCountryChanged(value: String) {
        var profile: UserProfile?

        requireContext().getSharedPreferences("data", Context.MODE_PRIVATE).apply {
            profile = getString("profile", "").let {
                if (it.isNullOrEmpty()) null else Gson().fromJson(it, UserProfile::class.java)
            }
        }

        if (!currentCountry.equals(value)) {
            if (profile == null) {
                viewModel.phone.value = ""
            }
            binding.documentField.resetError()
            currentCountry = value
        }
    }

    /**
     * A null or empty email turns submit off directly, without rechecking the other fields; a
     * non-empty one reruns the full check in updateSubmitButton.
     */
    fun onEmailChanged(value: String?) {
        if (!value.isNullOrEmpty()) {
            hasEmail = true
            updateSubmitButton()
        } else {
            viewModel.isSubmitEnabled.value = false
        }
    }

    /**
     * Builds "agree text, space, link text" and makes only the link part clickable through
     * PrivacyPolicySpan. With isError, the error text is shown and the checkbox text turns red;
     * without it, the error text is hidden, any button tint is removed and the text goes back to
     * white.
     */
    fun setupPrivacyTerms(isError: Boolean) {
        val checkboxText = getString(R.string.account_terms_i_agree) // Texto principal
        val linkText = getString(R.string.account_processing_personal_data) // Texto clickeable

        // Texto formateado
        val spannable = SpannableString("$checkboxText $linkText")

        val clickListener = PrivacyPolicySpan(isError)

        spannable.spanWith(linkText.orEmpty()) {
            what = clickListener
            flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        }

        // Configurar el CheckBox
        binding.privacyCheckBox.run {
            // Without LinkMovementMethod the ClickableSpan would not receive taps inside the
            // checkbox text.
            movementMethod = LinkMovementMethod.getInstance() // Para que sea clickeable
            text = spannable
        }

        if (isError) {
            binding.privacyErrorText.visibility = View.VISIBLE
            binding.privacyCheckBox.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_red))
        } else {
            binding.privacyErrorText.visibility = View.GONE
            binding.privacyCheckBox.buttonTintList = null// Restablecer color original
            binding.privacyCheckBox.setTextColor(Color.WHITE)
        }
    }

    /**
     * Built the same way as setupPrivacyTerms, but for the terms checkbox and
     * TermsAndConditionsSpan; here the error text visibility is set before the span is built.
     */
    fun setupTermsAndConditions(isError: Boolean) {

        // Texto principal (sin link)
        val checkboxText = getString(R.string.account_terms_i_agree)
        // Texto del link (clickeable)
        val linkText = getString(R.string.account_terms_and_conditions)

        // Concatenar textos correctamente con un espacio
        val spannable = SpannableString("$checkboxText $linkText")

        if (isError) {
            binding.termsErrorText.visibility = View.VISIBLE
        } else {
            binding.termsErrorText.visibility = View.GONE
        }

        // SPAN para hacer clickeable solo el link
        val clickListener = TermsAndConditionsSpan(isError)

        spannable.spanWith(linkText.orEmpty()) {
            what = clickListener
            flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

        }

        // Configurar el CheckBox
        binding.termsCheckBox.run {
            movementMethod = LinkMovementMethod.getInstance() // Para que sea clickeable
            text = spannable
        }

        if (isError) {
            binding.termsCheckBox.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_red))
        } else {
            binding.termsCheckBox.buttonTintList = null// Restablecer color original
            binding.termsCheckBox.setTextColor(Color.WHITE)
        }
    }

    // Function to validate the age of the user.
    fun validateAge() {
        // Runs only when day, month and year are all set. It clears the three errors first, so a
        // corrected date removes an earlier warning; the values must be digit strings for toInt.
        val neighborhood = viewModel.neighborhood.value
        val department = viewModel.department.value
        val city = viewModel.city.value

        if (!neighborhood.isNullOrEmpty() && !department.isNullOrEmpty() && !city.isNullOrEmpty()) {
            binding.yearLayout.resetError()
            binding.dayLayout.resetError()
            binding.monthLayout.resetError()
            binding.ageErrorText.text = ""

            val selectedDay = viewModel.city.value ?: ""
            val selectedMonth = viewModel.department.value ?: ""
            val selectedYear = viewModel.neighborhood.value ?: ""

            val parsedYear = selectedYear.toInt()
            val parsedMonth = selectedMonth.toInt()
            val parsedDay = selectedDay.toInt()

            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
            val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

            val age = currentYear - parsedYear

            // Subtracts a year when the birthday has not yet come this year. With current month 5
            // and day 10 and a year difference of 18: birth month 6 gives 17, birth month 5 day 10
            // gives 18, and birth month 5 day 11 gives 17.
            val actualAge = when {
                parsedMonth > currentMonth -> age - 1
                parsedMonth < currentMonth -> age
                parsedMonth == currentMonth && parsedDay <= currentDay -> age
                else -> age - 1
            }

            // Under 18 marks all three dropdown layouts with an error and shows the legal-age
            // message.
            if (actualAge < 18) {
                binding.yearLayout.showEmptyError()
                binding.dayLayout.showEmptyError()
                binding.monthLayout.showEmptyError()
                binding.ageErrorText.text = getString(R.string.profile_you_have_to_be_of_legal_age)

            }
        }
    }

    /**
     * Rebuilds the day list to match the chosen month and year and keeps the day stored in city
     * valid. For example, birthDay "2000" and birthMonth "02" give GregorianCalendar(2000, 1, 1),
     * which has 29 days, so the entries run "01" to "29" and a stored day "31" becomes "01".
     */
    fun updateDayDropdown() {
        if (hasBirthMonth && hasBirthYear) {

            // Saved before resetError, so a day error that existed before the rebuild is shown
            // again afterwards.
            val initiateError = binding.dayLayout.error
            binding.dayLayout.resetError()

            val selectedYear = birthDay.toInt()
            // Calendar months are 0-based, hence the minus one.
            val selectedMonth = birthMonth.toInt() - 1

            val calendar = GregorianCalendar(selectedYear, selectedMonth, 1)
            val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

            val currentDay = viewModel.city.value ?: ""

            if (currentDay.isNotEmpty() && currentDay.toInt() > daysInMonth) {
                viewModel.city.value = "01"
            }

            val days = Array(daysInMonth) { index -> (index + 1).let { if (it < 10) "0$it" else it.toString() } }
            adapterExposedDropdownMenuDia = ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, days)

            // Closes any open popup, restores the day text without filtering, then installs the
            // new adapter and enables the field.
            binding.dayDropdown.run {
                dismissDropDown()
                setText(null)
                setText(viewModel.city.value, false)
                setAdapter(adapterExposedDropdownMenuDia)
                isEnabled = true
            }

            if (initiateError != null) {
                binding.dayLayout.showEmptyError()
            }
        }
    }

    /**
     * Submit is enabled only when the five form fields all report valid and the country code, day,
     * month and year are all non-empty.
     */
    fun updateSubmitButton() {
        viewModel.isSubmitEnabled.value =
            binding.nameField.isValid() && binding.lastNameField.isValid() && binding.documentField.isValid() &&
                !viewModel.countryCode.value.isNullOrEmpty() &&
                !viewModel.city.value.isNullOrEmpty() && !viewModel.department.value.isNullOrEmpty() &&
                !viewModel.neighborhood.value.isNullOrEmpty() &&
                binding.phoneField.isValid() && binding.emailField.isValid()
    }

    /**
     * A tap opens GenericWebViewActivity with the URL from the activity's buttonText LiveData
     * (empty if unset), the privacy title, and fromLogin set to true.
     */
    private inner class PrivacyPolicySpan(
        private val hasError: Boolean,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {


            val url = (activity as AuthenticationActivity).buttonText.value.orEmpty()
            val intent = Intent(context, GenericWebViewActivity::class.java)
            intent.putExtra("webview", url)
            intent.putExtra(
                "title",
                getString(R.string.create_account_policy_and_privacy_title)
            )
            intent.putExtra("fromLogin", true)
            startActivity(intent)
        }

        /**
         * Draws the link underlined and fake-bold, red when built with hasError and white
         * otherwise; the first white assignment is always overridden by the branch.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.WHITE
            if (hasError) {
                ds.color = ContextCompat.getColor(requireContext(), R.color.color_red)
            } else {
                ds.color = Color.WHITE
            }
            ds.isUnderlineText = true
            ds.isFakeBoldText = true
        }
    }

    /**
     * Works like PrivacyPolicySpan, but the URL comes from the activity's subtitleText LiveData
     * and the title is the terms title.
     */
    private inner class TermsAndConditionsSpan(
        private val hasError: Boolean,
    ) : ClickableSpan() {

        override fun onClick(widget: View) {

            val url = (activity as AuthenticationActivity).subtitleText.value.orEmpty()
            val intent = Intent(context, GenericWebViewActivity::class.java)
            intent.putExtra("webview", url)
            intent.putExtra(
                "title",
                getString(R.string.create_account_terms_title)
            )
            intent.putExtra("fromLogin", true)
            startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.WHITE
            if (hasError) {
                ds.color = ContextCompat.getColor(requireContext(), R.color.color_red)
            } else {
                ds.color = Color.WHITE
            }

            ds.isUnderlineText = true
            ds.isFakeBoldText = true
        }
    }
}
