/*
 * Lets a ViewModelProvider build HealthyLifeFoodDetailViewModel with the screen's group, range,
 * question and quiz arguments, which a no-argument factory could not pass.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HealthyLifeFoodDetailViewModelFactory(
    private val application: Application,
    private val idFoodGroup: String,
    private val idRange: String,
    private val questionId: String?,
    private val quizId: String?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        HealthyLifeFoodDetailViewModel(application, idFoodGroup, idRange, questionId, quizId) as T
}
