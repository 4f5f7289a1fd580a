/*
 * Holds the personal data form's state and saves it. The binding writes each field's LiveData
 * through two-way binding. onNextClicked marks missing fields, rejects users under 18, reads the
 * stored tokens and profile, and sends a SaveClientRequest through
 * HealthyLifeRepository.saveClient. The answer is reported through message, and for a new client
 * next carries the navigation to the results. isLoading stays true while the request runs.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import repository.healthylife.HealthyLifeRepository

/**
 * The personal data the analysis needs (birth date and gender): checked, then saved as the user's
 * healthy-life client (HealthyLifeRepository.saveClient); a new client goes on to the analysis.
 */
class HealthyLifePersonalInfoViewModel(application: Application, val editing: Boolean) : AndroidViewModel(application) {

    val context: Context get() = getApplication()

    val repository = HealthyLifeRepository()

    val profile = MutableLiveData<UserProfile>()
    val gender = MutableLiveData<String>()
    val year = MutableLiveData<String>()
    val month = MutableLiveData<String>()
    val day = MutableLiveData<String>()

    /** Whether the profile's gender is one the analysis takes (else the user picks one). */
    val isGenderSupported = MutableLiveData<Boolean>()
    val isGenderSelected = MutableLiveData<Boolean>()
    val hasGenderFlag = MutableLiveData(false)
    val needsInput = MutableLiveData(true)
    val continueEnabled = MutableLiveData(false)
    val isLoading = MutableLiveData(false)

    val dayError = MutableLiveData<Boolean>()
    val monthError = MutableLiveData<Boolean>()
    val yearError = MutableLiveData<Boolean>()
    val genderError = MutableLiveData<Boolean>()

    /** A message for the user (a mistake, the service's answer). */
    val message = MutableLiveData<String?>()

    /** The next screen once saved. */
    val next = MutableLiveData<NavDirections?>()

    init {
        // isGenderSelected is true exactly when a gender text is present.
        gender.observeForever { isGenderSelected.value = !it.isNullOrEmpty() }
    }

    fun onInfoClicked() {
        Toast.makeText(context, R.string.str_healthylife_personal_info, Toast.LENGTH_LONG).show()
    }

    /** The age on the birth date chosen, or null while a part is missing. */
    private fun age(): Int? {
        val y = year.value?.toIntOrNull() ?: return null
        val m = month.value?.toIntOrNull() ?: return null
        val d = day.value?.toIntOrNull() ?: return null
        val today = java.util.Calendar.getInstance()
        // Takes the year difference first, then subtracts one if the birthday has not come yet
        // this year: a birth month after the current month, or the same month with a later day.
        // Example: a difference of 24 with birth month 7 and current month 6 gives 23.
        var age = today.get(java.util.Calendar.YEAR) - y
        // Calendar months start at 0, so one is added to compare with the picked month.
        val month = today.get(java.util.Calendar.MONTH) + 1
        if (m > month || (m == month && d > today.get(java.util.Calendar.DAY_OF_MONTH))) age--
        return age
    }

    fun onNextClicked() {
        dayError.value = day.value.isNullOrEmpty()
        monthError.value = month.value.isNullOrEmpty()
        yearError.value = year.value.isNullOrEmpty()
        genderError.value = gender.value.isNullOrEmpty()
        // All four error flags are set before this check, so every empty field is marked at once,
        // not only the first.
        if (dayError.value == true || monthError.value == true || yearError.value == true || genderError.value == true) {
            message.value = context.getString(R.string.str_healthylife_missing_data)
            return
        }
        // A part that is present but not a number ends the method here without any message.
        val age = age() ?: return
        if (age < 18) {
            yearError.value = true
            message.value = context.getString(R.string.str_healthylife_underage)
            return
        }
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        // The profile LiveData takes precedence, and the stored profile is used only when it holds
        // nothing.
        val user = profile.value ?: SharedPreferenceUtils.getProfile(context)
        if (tokens == null || user == null) {
            message.value = context.getString(R.string.str_healthylife_login_required)
            return
        }
        val client = HealthyLifeSplashViewModel.clientRequestOf(user)
        // Any gender text other than the male option's text is sent as FEMALE.
        val genderCode = if (gender.value == context.getString(R.string.str_healthylife_gender_m)) "MALE" else "FEMALE"
        // The birth date is sent as the picked texts joined year-month-day, with no zero padding.
        // The name is the first and last names joined, with nulls skipped.
        isLoading.value = true
        repository.saveClient(
            Environment.PROD,
            tokens.iaccessToken,
            tokens.accessToken,
            SaveClientRequest(
                documentType = client.documentType,
                documentNumber = client.documentNumber,
                name = listOfNotNull(user.firstName, user.lastName).joinToString(" "),
                email = user.email,
                birthDate = "${year.value}-${month.value}-${day.value}",
                gender = genderCode
            ),
            "exito",
            { answer ->
                isLoading.postValue(false)
                // Any error fails the save even when a result came back. The first error's message
                // is shown, or the generic text.
                if (answer.errors.isNotEmpty() || answer.result == null) {
                    message.postValue(answer.errors.firstOrNull()?.message ?: context.getString(R.string.str_healthylife_error))
                } else {
                    message.postValue(context.getString(R.string.str_healthylife_saved))
                    // When editing, next is set to null, so the screen stays after the saved
                    // message; a new client goes on to the results.
                    next.postValue(if (editing) null else HealthyLifePersonalInfoDirections.toResults())
                }
            },
            { errors ->
                isLoading.postValue(false)
                message.postValue(errors.firstOrNull()?.message ?: context.getString(R.string.str_healthylife_error))
            }
        )
    }
}
