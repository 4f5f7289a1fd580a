package unnamed

import android.content.Context

/** Keeps whether the chosen store (buy and pick up) has coverage, in the "data" preferences. */
class SetHasCoverageForBuyAndPickupUseCase {
    fun setHasCoverage(context: Context, hasCoverage: Boolean) = execute(context, hasCoverage)

    fun execute(context: Context, hasCoverage: Boolean) {
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
            .putBoolean("hasCoverageForBuyAndPickup", hasCoverage).apply()
    }
}
