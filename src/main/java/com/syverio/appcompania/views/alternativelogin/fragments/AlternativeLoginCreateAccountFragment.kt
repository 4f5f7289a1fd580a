/*
 * Runs a form that either creates an account (flowStep 0) or confirms an update (flowStep 1).
 * onCreate reads the navigation arguments, builds the document-type, month and year adapters, and
 * starts the Firestore reads that supply the legal-document URLs and field lengths. onCreateView
 * pre-fills viewModel from a profile JSON stored in SharedPreferences and wires observers. Each
 * observer change recomputes submitEnabled and, for the date fields, the day list and the age
 * check. The birth date is held in viewModel.city (day), department (month) and neighborhood
 * (year) as strings, and the dropdowns, observers and checks all use that mapping.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.CreateAndUpdateAccountViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import unnamed.BaseFragment
import unnamed.Coroutines
import unnamed.CreateAccountArgs
import unnamed.FragmentAlternativeLoginCreateAccountBinding
import unnamed.LengthValidationHelper
import unnamed.NetworkChecker
import unnamed.Screen
import unnamed.StringConcat
import unnamed.UserProfile
import unnamed.spanWith

/**
 * The birth date is split over three viewModel LiveData fields: city holds the day, department the
 * month and neighborhood the year. Every date-related method here reads them in that mapping.
 */
class AlternativeLoginCreateAccountFragment : BaseFragment() {
    lateinit var binding: FragmentAlternativeLoginCreateAccountBinding
    private lateinit var adapterExposedDropdownMenuTypeDoc: ArrayAdapter<String>
    private lateinit var adapterExposedDropdownMenuMes: ArrayAdapter<String>
    private lateinit var adapterExposedDropdownMenuDia: ArrayAdapter<String>
    private lateinit var adapterExposedDropdownMenuAnio: ArrayAdapter<String>
    private var initializing = false

    private var countryEnabled = true
    /**
     * The last country code handled by onCountrySelected. It starts at "C.C", so a first call with
     * that same value changes nothing.
     */
    private var selectedCountry: String = "C.C"
    /**
     * Set by the month and year observers. updateDayOptions rebuilds the day list only when both
     * flags are true.
     */
    private var monthSelected = false
    private var yearSelected = false

    /**
     * Copies of the year and month strings taken in the observers. updateDayOptions parses them
     * with toInt.
     */
    private var year: String = ""
    private var month: String = ""

    /**
     * Filled by the Firestore snapshot listener and read when a checkbox link is tapped. A tap
     * before the first snapshot arrives sends a null URL extra.
     */
    private val termsUrl = MutableLiveData<String>()
    private val privacyUrl = MutableLiveData<String>()

    /**
     * Field lengths from LengthValidationHelper. Index 0 is used as the phone input's maximum
     * length.
     */
    private var maxLengths: ArrayList<Long> = ArrayList()

    companion object {
        const val NO_SELECTION = 0
    }

    private val screenTracker = Coroutines()

    val viewModel: CreateAndUpdateAccountViewModel by viewModels()

    /**
     * Registered in onCreate and removed in onDestroy, so the listener lives through view
     * recreation for as long as the fragment exists.
     */
    private var nativeLoginRegistration: ListenerRegistration? = null

    /**
     * Does the work that needs no view: reading the arguments, building the adapters and starting
     * the remote reads. The listeners started here may fire after the view exists and touch
     * binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: CreateAccountArgs by navArgs()
        // flowType 1 is the update flow. The hosting AuthenticationActivity gets updateRequired,
        // and elsewhere this value hides back, blocks the password button and makes submit log
        // out.
        viewModel.flowStep = args.flowType
        if (args.flowType == 1) {
            (activity as? AuthenticationActivity)?.updateRequired = true
        }
        // A firstName from the arguments wins over the stored profile, because onCreateView copies
        // the profile's first name only while viewModel.firstName is still null.
        args.firstName?.let { viewModel.firstName.value = it }
        adapterExposedDropdownMenuTypeDoc = ArrayAdapter(
            requireContext(),
            R.layout.dropdown_menu_popup_item,
            resources.getStringArray(R.array.exposed_dropdown_menus_items_data)
        )
        // Month entries are "01" to "12", the same two-digit form the stored birth date produces
        // after reformatting.
        adapterExposedDropdownMenuMes = ArrayAdapter(
            requireContext(),
            R.layout.dropdown_menu_popup_item, (1..12).map {
                if (it < 10) "0$it"
                else "$it"
            }.toTypedArray()
        )
        // Obtener el año actual
        val currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)
        // The newest selectable year is 18 years back. The list holds 150 years in descending
        // order, so with current year Y it runs from Y-18 down to Y-167. Month and day are still
        // checked in checkLegalAge.
        val maxYear = currentYear - 18
        adapterExposedDropdownMenuAnio = ArrayAdapter(
            requireContext(),
            R.layout.dropdown_menu_popup_item, (0..149).map { "${maxYear - it}" }.toTypedArray()
        )
        // The nativeLogin collection is watched only when there is a connection. Otherwise the
        // URLs stay null and the checkboxes keep their normal drawables.
        if (NetworkChecker.isConnected(requireContext())) {
            val firestore = FirebaseFirestore.getInstance()
            val myRef = firestore.collection("nativeLogin")
            // Each snapshot walks every document. A non-null url is stored for the matching link
            // id, and documents with other ids are ignored. Listener errors are dropped, and a
            // null snapshot changes nothing.
            nativeLoginRegistration = myRef.addSnapshotListener { documentSnapshot, _ ->
                if (documentSnapshot != null) {
                    for (document in documentSnapshot.documents) {
                        val toCheck = document.getBoolean("checked")
                        if (document.getString("url") != null) {
                            when (document.id) {
                                "TerminosAlternativeLogin" -> {
                                    termsUrl.value = document.getString("url")
                                }
                                "PrivacidadAlternativeLogin" -> {
                                    privacyUrl.value = document.getString("url")
                                }
                            }
                        }
                        // A checked flag of true shows the error drawable, while false or a
                        // missing flag resets the normal selector. Every snapshot therefore
                        // decides the look again.
                        if (toCheck != null && toCheck) {
                            when (document.id) {
                                "TerminosAlternativeLogin" -> setupTermsCheckbox(true)
                                "PrivacidadAlternativeLogin" -> setupDataPolicyCheckbox(true)
                            }
                        } else {
                            when (document.id) {
                                "TerminosAlternativeLogin" -> setupTermsCheckbox(false)
                                "PrivacidadAlternativeLogin" -> setupDataPolicyCheckbox(false)
                            }
                        }
                    }
                }
            }
        }

        // The context is captured once so the config callback below does not call requireContext
        // later, which would throw if the fragment had detached by then.
        val context = requireContext()

        val firestore = FirebaseFirestore.getInstance()
        val configRef = firestore.collection("appConfig")
        // The fetch completes asynchronously on a later main-thread turn. loadMaxLengths below
        // therefore runs first and reads what was stored before, not this fetch's result.
        configRef.document("documentLengthsConfig")
            .get()
            .addOnSuccessListener { document ->
                LengthValidationHelper.storeMaxLengthsFromDocument(context, document)
            }

        // Cargar las longitudes máximas guardadas
        maxLengths = LengthValidationHelper.loadMaxLengths(context)
    }


    /**
     * Inflates the binding, wires clicks, pre-fills from the stored profile, then adds observers
     * and sets texts by flow. Values written before the observers exist are still delivered, since
     * LiveData sends the current value when an observer becomes active.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs on every view creation, so coming back to this fragment tracks the screen again.
        screenTracker.trackScreen(viewModel, Screen.ALTERNATIVE_LOGIN_CREATE_ACCOUNT_FRAGMENT)

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_alternative_login_create_account,
            container,
            false,
            null
        ) as FragmentAlternativeLoginCreateAccountBinding
        // Gives the layout access to the form LiveData, and lifecycleOwner is set at the end of
        // this method.
        binding.viewModel = viewModel

        binding.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }
        binding.btnInfo.setOnClickListener {
            Toast.makeText(requireContext(), binding.titleText.text, Toast.LENGTH_SHORT).show()
        }
        // In flow 1 the password button does nothing. Every other flow opens the password screen.
        binding.passwordLoginButton.setOnClickListener {
            if (viewModel.flowStep != 1) {
                navigateToPassword()
            }
        }
        binding.submitButton.setOnClickListener {
            handleContinue()
        }

        // Checking a box resets it from the error drawable to the normal one. Unchecking leaves
        // the drawable as it is.
        binding.termsCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) setupTermsCheckbox(false)
        }
        binding.policyCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) setupDataPolicyCheckbox(false)
        }

        // Focus opens the list straight away, because these dropdowns take no typing (see
        // onViewCreated).
        binding.yearDropdown.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.yearDropdown.showDropDown()
        }
        binding.monthDropdown.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.monthDropdown.showDropDown()
        }
        binding.dayDropdown.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.dayDropdown.showDropDown()
        }
        binding.documentTypeDropdown.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.documentTypeDropdown.showDropDown()
        }

        //Obtenemos datos del usuario
        val context = requireContext()
        // The profile is stored as JSON under "profile" in the "data" preferences. An absent or
        // empty value skips the whole pre-fill block.
        val sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
        val profileInLocalStorage = sharedPreferences.getString("profile", "")

        if (!profileInLocalStorage.isNullOrEmpty()) {
            val userProfile =
                Gson().fromJson(profileInLocalStorage, UserProfile::class.java)

            if (userProfile != null) {

                if (viewModel.firstName.value == null) {
                    if (userProfile.firstName.isNullOrEmpty()
                            .not()
                    ) viewModel.firstName.value = userProfile.firstName!!.trim()
                }
                if (userProfile.lastName.isNullOrEmpty()
                        .not()
                ) viewModel.lastName.value = userProfile.lastName!!.trim()
                if (userProfile.documentNumber.isNullOrEmpty()
                        .not()
                ) viewModel.documentNumber.value = userProfile.documentNumber!!.trim()
                // Address falls back to secondaryAddress only when address is null or empty. If
                // both are empty, the field keeps its current value.
                if (userProfile.address.isNullOrEmpty()) {
                    if (userProfile.secondaryAddress.isNullOrEmpty()
                            .not()
                    ) viewModel.address.value = userProfile.secondaryAddress!!.trim()
                } else viewModel.address.value = userProfile.address!!.trim()

                // The document-type dropdown is locked only when the profile has both a country
                // code and a phone. Every other combination leaves it editable.
                if (userProfile.countryCode.isNullOrEmpty().not()) {
                    viewModel.countryCode.value = userProfile.countryCode!!.trim()

                    if (userProfile.phone.isNullOrEmpty()) {
                        binding.documentTypeDropdown.isEnabled = true
                        binding.documentTypeLayout.isEnabled = true
                    } else {
                        binding.documentTypeDropdown.isEnabled = false
                        binding.documentTypeLayout.isEnabled = false
                    }
                } else {
                    binding.documentTypeDropdown.isEnabled = true
                    binding.documentTypeLayout.isEnabled = true
                }

                // birthDate is parsed with a literal Z in the device time zone, reformatted to
                // dd/MM/yyyy and split. For example, day 7 of month 5 gives city "07", department
                // "05" and neighborhood the four-digit year. A string that does not start with the
                // pattern makes parse throw.
                if (userProfile.birthDate.isNullOrEmpty().not()) {
                    val rawDate =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(
                            userProfile.birthDate ?: ""
                        )
                    val outputFormat = SimpleDateFormat("dd/MM/yyyy")
                    val formattedDate =
                        if (rawDate != null) outputFormat.format(rawDate) else "00/00/0000"
                    val parts = formattedDate.split("/")
                    if (parts.count() >= 3) {
                        viewModel.city.value = parts[0]
                        viewModel.department.value = parts[1]
                        viewModel.neighborhood.value = parts[2]
                    }
                }

                // A stored phone is shown read-only. Its maximum length comes from maxLengths[0],
                // so this path needs at least one stored length.
                val phone = userProfile.phone
                if (!phone.isNullOrEmpty()) {
                    binding.phoneInput.setMaxLength(maxLengths[0].toInt())
                    binding.phoneInput.setMinLength(0)
                    viewModel.phone.value = phone.trim()
                    binding.phoneInput.isEnabled = false
                } else {
                    binding.phoneInput.isEnabled = true
                }

                // Disable alternate phone
                binding.alternatePhoneInput.isEnabled = false
            }
        }

        // setLast marks the final input of the form: the address in flow 1 and the alternate phone
        // otherwise.
        if (viewModel.flowStep == 1) {
            binding.addressInput.setLast(true)
        } else binding.alternatePhoneInput.setLast(true)

        // A day change re-runs the age check and the submit check.
        viewModel.city.observe(viewLifecycleOwner) {
            checkLegalAge()
            updateSubmitState()
        }

        // A year change updates the cached year and rebuilds the day list, since a leap year
        // changes February's length. It then re-checks age and submit.
        viewModel.neighborhood.observe(viewLifecycleOwner) {
            year = it ?: ""
            yearSelected = year.isNotEmpty()
            updateDayOptions()
            checkLegalAge()
            updateSubmitState()
        }

        // A month change updates the cached month and the day count for that month, then re-checks
        // age and submit.
        viewModel.department.observe(viewLifecycleOwner) {
            month = it ?: ""
            monthSelected = month.isNotEmpty()
            updateDayOptions()
            checkLegalAge()
            updateSubmitState()
        }

        viewModel.phone.observe(viewLifecycleOwner) {
            updateSubmitState()
        }

        viewModel.lastName.observe(viewLifecycleOwner) {
            updateSubmitState()
        }

        // An empty document number forces submit off through onDocumentNumberChanged.
        viewModel.documentNumber.observe(viewLifecycleOwner) {
            onDocumentNumberChanged(it)
        }

        viewModel.firstName.observe(viewLifecycleOwner) {
            updateSubmitState()
        }

        viewModel.address.observe(viewLifecycleOwner) {
            updateSubmitState()
        }

        // A null loading value counts as not loading, so the button stays clickable.
        viewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            binding.submitButton.isClickable = loading != true
        }

        // A second observer on address: it clears the input's error once text is present, next to
        // the submit check above.
        viewModel.address.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) binding.addressInput.clearError()
        }

        // These result and existence flags only trigger a new submitEnabled calculation. Their
        // values are not read here.
        viewModel.accountCreated.observe(viewLifecycleOwner) {
            updateSubmitState()
        }

        viewModel.accountUpdated.observe(viewLifecycleOwner) {
            updateSubmitState()
        }

        viewModel.serviceError.observe(viewLifecycleOwner) {
            updateSubmitState()
        }

        viewModel.phoneExists.observe(viewLifecycleOwner) {
            updateSubmitState()
        }

        viewModel.documentExists.observe(viewLifecycleOwner) {
            updateSubmitState()
        }

        viewModel.emailExists.observe(viewLifecycleOwner) {
            updateSubmitState()
        }

        viewModel.countryCode.observe(viewLifecycleOwner) {
            onCountrySelected(it ?: "")
            updateSubmitState()
        }

        // Flow 0 shows the create texts, and flow 1 the update texts with no back button. Any
        // other value blanks the title and the button text.
        when (viewModel.flowStep) {
            0 -> {
                binding.titleText.text = getString(R.string.create_account_title)
                binding.submitButton.text = getString(R.string.general_create)
            }

            1 -> {
                binding.titleText.text = getString(R.string.update_account_title)
                binding.btnBack.isVisible = false
                binding.submitButton.text = getString(R.string.general_text_confirmar)
            }

            else -> {
                binding.titleText.text = ""
                binding.submitButton.text = ""
            }
        }

        // Both checkboxes start with the normal drawable and a clickable label. A later snapshot
        // can switch them to the error drawable.
        setupTermsCheckbox(false)
        setupDataPolicyCheckbox(false)

        // Restaurar los valores de los dropdowns
        restoreDropdownValues()

        // Set last so the layout's LiveData bindings follow the view lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /**
     * Stops the Firestore listener added in onCreate. The registration is null when there was no
     * connection at that time.
     */
    override fun onDestroy() {
        nativeLoginRegistration?.remove()
        super.onDestroy()
    }

    /**
     * Rewrites the dropdown text from viewModel every time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        restoreDropdownValues()
    }

    /**
     * The day dropdown gets its adapter from updateDayOptions instead, because its entries depend
     * on the chosen month and year.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            // TYPE_NULL on all four dropdowns keeps the soft keyboard away, so values come only
            // from the lists.
            documentTypeDropdown.setAdapter(adapterExposedDropdownMenuTypeDoc)
            monthDropdown.setAdapter(adapterExposedDropdownMenuMes)
            yearDropdown.setAdapter(adapterExposedDropdownMenuAnio)
            // Los dropdowns solo permiten seleccionar, sin teclado
            documentTypeDropdown.inputType = InputType.TYPE_NULL
            yearDropdown.inputType = InputType.TYPE_NULL
            monthDropdown.inputType = InputType.TYPE_NULL
            dayDropdown.inputType = InputType.TYPE_NULL
        }
        initializing = false
    }

    /**
     * Función para restaurar los valores originales en los dropdowns
     */
    private fun restoreDropdownValues() {
        // Each dropdown is cleared and then set with filter false, so AutoCompleteTextView does
        // not narrow its list to the current text. Document type shows countryCode, year shows
        // neighborhood and month shows department.
        binding.apply {
            // Restaurar tipo de documento
            documentTypeDropdown.setText(null as CharSequence?)
            documentTypeDropdown.setText(viewModel.countryCode.value, false)

            // Restaurar año
            yearDropdown.setText(null as CharSequence?)
            yearDropdown.setText(viewModel.neighborhood.value, false)

            // Restaurar mes
            monthDropdown.setText(null as CharSequence?)
            monthDropdown.setText(viewModel.department.value, false)
        }

        // The day dropdown is rebuilt rather than set here, and only when both year and month are
        // known.
        updateDayOptions()
    }

    private fun navigateToPassword() {
        findNavController().navigate(
            AlternativeLoginCreateAccountFragmentDirections.actionAlternativeLoginCreateAccountFragmentToAlternativeLoginWithPasswordFragment()
        )
    }

    /**
     * Runs on every countryCode change. When the code differs from selectedCountry, the phone
     * error is cleared and selectedCountry is updated. The phone value is emptied only when no
     * stored profile was parsed, so a pre-filled phone survives. A repeated code does nothing.
     */
    private fun onCountrySelected(s: String) {
        val context = requireContext()
        val sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
        val profileInLocalStorage = sharedPreferences.getString("profile", "")

        val isValid = if (profileInLocalStorage.isNullOrEmpty()) {
            null
        } else {
            Gson().fromJson(profileInLocalStorage, UserProfile::class.java)
        }

        if (selectedCountry != s) {
            if (isValid == null) {
                viewModel.phone.value = ""
            }
            binding.phoneInput.clearError()
            selectedCountry = s
        }
    }

    /**
     * Maneja el click en el botón de continuar según el flujo
     */
    private fun handleContinue() {
        // In flow 1, submit logs out through viewModel. Every other flow moves on to the password
        // screen.
        if (viewModel.flowStep == 1) {
            viewModel.logOut()
        } else {
            navigateToPassword()
        }
    }

    /**
     * A null or empty number forces submit off. Otherwise the full check in updateSubmitState
     * decides, which does not itself look at the document number.
     */
    private fun onDocumentNumberChanged(documentNumber: String?) {
        if (!documentNumber.isNullOrEmpty()) {
            initializing = true
            updateSubmitState()
        } else {
            viewModel.submitEnabled.value = false
        }
    }

    /**
     * Rebuilds the whole terms label on each call as iAgree, a space, then termsAndConditions,
     * with a clickable span over the last part. condition true selects the error drawable, and
     * false selects the normal selector.
     */
    private fun setupTermsCheckbox(condition: Boolean) {
        val iAgree = getString(R.string.account_terms_i_agree)
        val termsAndConditions = getString(R.string.account_terms_and_conditions)
        val checkBoxText = StringConcat.join(iAgree, " ", termsAndConditions)

        val spannableString = SpannableString(checkBoxText)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The URL is read at tap time, so the latest snapshot value is used.
                val url = termsUrl.value
                val intent = Intent(context, GenericWebViewActivity::class.java)
                intent.putExtra("webview", url)
                intent.putExtra("title", getString(R.string.create_account_terms_title))
                startActivity(intent)
            }

            // The link is drawn black, underlined and bold, whatever link colour the theme has.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLACK
                ds.isUnderlineText = true
                ds.isFakeBoldText = true
            }
        }

        spannableString.spanWith(termsAndConditions) {
            this.setSpan(clickableSpan)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its
            // edges.
            this.spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        }

        binding.termsCheckbox.apply {
            // LinkMovementMethod is what lets the ClickableSpan receive taps inside the checkbox
            // label.
            movementMethod = LinkMovementMethod.getInstance()
            text = spannableString

            if (condition) {
                this.buttonDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_checkmark_vacio_alternative_error)
            } else {
                this.buttonDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.checkbox_selector_alternative)
            }
        }
    }

    /**
     * Works like setupTermsCheckbox, but for the personal-data label, privacyUrl and the policy
     * title.
     */
    private fun setupDataPolicyCheckbox(condition: Boolean) {
        val iAgree = getString(R.string.account_terms_i_agree)
        val termsAndConditions = getString(R.string.account_processing_personal_data)
        val checkBoxText = StringConcat.join(iAgree, " ", termsAndConditions)

        val spannableString = SpannableString(checkBoxText)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = privacyUrl.value
                val intent = Intent(context, GenericWebViewActivity::class.java)
                intent.putExtra("webview", url)
                intent.putExtra(
                    "title",
                    getString(R.string.create_account_policy_and_privacy_title)
                )
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLACK
                ds.isUnderlineText = true
                ds.isFakeBoldText = true
            }
        }

        spannableString.spanWith(termsAndConditions) {
            this.setSpan(clickableSpan)
            this.spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        }

        binding.policyCheckbox.apply {
            movementMethod = LinkMovementMethod.getInstance()
            text = spannableString

            if (condition) {
                this.buttonDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_checkmark_vacio_alternative_error)
            } else {
                this.buttonDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.checkbox_selector_alternative)
            }

        }

    }

    /**
     * Runs only when day, month and year are all set, and clears earlier errors first. Age is the
     * difference in years, lowered by one if the birthday is still ahead this year. For example,
     * with a year 18 back, a later month gives 17 and shows the error, while the same month with
     * an equal or earlier day keeps 18.
     */
    private fun checkLegalAge() {
        if(viewModel.neighborhood.value.isNullOrEmpty().not() && viewModel.department.value.isNullOrEmpty().not()
            &&viewModel.city.value.isNullOrEmpty().not() ) {
            binding.yearLayout.clearError()
            binding.dayLayout.clearError()
            binding.monthLayout.clearError()
            binding.ageErrorText.text=""
            val day: String = viewModel.city.value ?: ""
            val month: String = viewModel.department.value ?: ""
            val year: String = viewModel.neighborhood.value ?: ""

            // day_int holds the parsed year from neighborhood and year_int the parsed day from
            // city. The year subtraction and the day comparison below use them in that way.
            val day_int: Int = year.toInt()
            val month_int: Int = month.toInt()
            val year_int: Int = day.toInt()
            val yearAge: Int = Calendar.getInstance().get(Calendar.YEAR)
            val monthAge: Int = Calendar.getInstance().get(Calendar.MONTH) + 1
            val dayAge: Int = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            var age: Int = yearAge - day_int
            if (month_int > monthAge) {
                age--
            } else if (month_int == monthAge) {
                if (year_int > dayAge) {
                    age--
                }
            }
            // Only an age under 18 changes the UI. An age of 18 or more leaves the cleared state
            // from above.
            if (age >= 18) {

            } else {
                //Error Edad
                binding.yearLayout.showError()
                binding.dayLayout.showError()
                binding.monthLayout.showError()
                binding.ageErrorText.text = getString(R.string.profile_you_have_to_be_of_legal_age)
            }
        }
    }

    /**
     * True only when every condition holds, and a null LiveData string counts as length 0. Neither
     * the document number nor the checkboxes are part of this check.
     */
    private fun updateSubmitState() {
        viewModel.submitEnabled.value = binding.lastNameInput.isValid()
                && binding.firstNameInput.isValid()
                && binding.phoneInput.isValid()
                && viewModel.countryCode.value?.length ?: 0 > 0
                && viewModel.city.value?.length ?: 0 > 0
                && viewModel.department.value?.length ?: 0 > 0
                && viewModel.neighborhood.value?.length ?: 0 > 0
                && binding.addressInput.isValid()
                && binding.alternatePhoneInput.isValid()

    }

    /**
     * Needs both year and month. Until then the day dropdown keeps whatever adapter it had.
     */
    private fun updateDayOptions() {
        // Se evalúa si se ha seleccionado tanto el año como el mes
        if (yearSelected && monthSelected) {
            binding.dayLayout.clearError()
            // Convertir el año seleccionado a un entero
            val selectedYear = year.toInt()
            // Obtener el mes seleccionado
            // se asegura de restar 1 porque los meses en Calendar empiezan en 0
            val selectedMonth = month.toInt() - 1
            // Crear un objeto Calendar para el primer día del mes y año seleccionados
            val calendar = GregorianCalendar(selectedYear, selectedMonth, 1)
            // Days in the chosen month, for example 29 for month 02 in a leap year and 28
            // otherwise.
            val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

            // Validar el día seleccionado
            // se mantenga la opción seleccionada por el usuario
            val selectedDay = viewModel.city.value ?: ""
            // A day past the month's end is reset to "01". Setting city notifies its observer at
            // once, which re-runs the age and submit checks.
            if (selectedDay.isEmpty().not() && selectedDay.toInt() > maxDays) {
                // Solo se limpia la selección si el día no es válido
                viewModel.city.value = "01" // Actualiza el modelo
            }

            // Crear un nuevo adaptador para los días
            val newDayAdapter = ArrayAdapter(
                requireContext(),
                R.layout.dropdown_menu_popup_item,
                (1..maxDays).map { if (it < 10) "0$it" else "$it" }.toTypedArray()
            )

            // Actualizar el adaptador del dropdown de días
            adapterExposedDropdownMenuDia = newDayAdapter
            // The open popup is closed and the current day rewritten without filtering before the
            // new "01".."maxDays" adapter is attached and the field enabled.
            binding.dayDropdown.apply {
                // Cerrar el menú si está abierto
                dismissDropDown()
                // Limpiar cualquier texto actual
                setText(null as CharSequence?)
                setText(viewModel.city.value, false)
                // Asignar el adaptador con los días del mes
                setAdapter(adapterExposedDropdownMenuDia)
                // Asegurarse de que esté habilitado
                isEnabled = true
            }
        }
    }
}
