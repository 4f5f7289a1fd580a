package unnamed

import android.content.Context

/** Whether the chosen address has buy-and-pickup coverage, as stored under "hasCoverageForBuyAndPickup". */
class HasCoverageForBuyAndPickupUseCase {

    fun execute(context: Context): Boolean =
        SharedPreferenceUtils.getPreferences(context).getBoolean(KEY, false)

    fun hasCoverage(context: Context): Boolean = execute(context)

    operator fun invoke(context: Context): Boolean = execute(context)

    companion object {
        const val KEY = "hasCoverageForBuyAndPickup"
    }
}
