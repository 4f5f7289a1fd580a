/*
 * Builds a HealthyLifePersonalInfoViewModel from the application and the editing flag, whatever
 * model class is asked for.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HealthyLifePersonalInfoViewModelFactory(private val application: Application, private val editing: Boolean) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = HealthyLifePersonalInfoViewModel(application, editing) as T
}
