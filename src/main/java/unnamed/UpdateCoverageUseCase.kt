package unnamed

import android.content.Context
import com.syverio.appcompania.models.localorderform.ValidateCoverage

/**
 * Records on the local order form whether the delivery target has coverage now (hasCoverage false
 * under high demand) and when that was checked.
 */
class UpdateCoverageUseCase(private val repository: OrderFormRepository) {

    fun execute(context: Context, hasCoverage: Boolean, date: String) {
        val orderForm = repository.getOrCreateLocalOrderForm(context)
        orderForm.validateCoverage = ValidateCoverage(datetime = date, hasCoverage = hasCoverage)
        repository.saveLocalOrderForm(context, orderForm)
    }
}
