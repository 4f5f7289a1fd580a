package unnamed

import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment

/**
 * What the family-group screen's shared listeners and observers do for it (the screen passes
 * itself and an index): the profile got loads the group, a failure is told, a delete asked for is
 * confirmed, the buttons follow the loading and the members, "Guardar y continuar" saves the group
 * and opens the analysis, "Omitir por ahora" opens it without saving.
 */
object FamilyGroupEvents {

    private fun viewModel(screen: HealthyLifeFamilyGroupFragment) = ViewModelProvider(screen)[FamilyGroupViewModel::class.java]

    /** An observed value changed. */
    fun onChanged(screen: HealthyLifeFamilyGroupFragment, index: Int, value: Any?) {
        if (screen.view == null) return
        val viewModel = viewModel(screen)
        when (value) {
            // 20: the profile was got; its document names the group.
            true -> if (index == 20) SharedPreferenceUtils.getProfile(screen.requireContext())?.let { viewModel.loadFamilyGroup(it) }
            // 17: a member's delete asked for: confirmed first.
            is Pair<*, *> -> {
                viewModel.familyGroupAdapter.deleteRequests.value = null
                screen.showDeleteConfirmation(value.first as FamilyGroup, value.second as Int)
            }
        }
        // 24: a failure is told once.
        if (index == 24 && value == true) {
            Toast.makeText(screen.requireContext(), viewModel.message.value ?: screen.getString(R.string.str_healthylife_error), Toast.LENGTH_LONG).show()
            viewModel.isError.value = false
        }
        // 19 loading, 26 the members' count: saving needs a member and no request running.
        if (index == 19 || index == 26) {
            screen.view?.findViewById<Button>(R.id.nextButton)?.isEnabled =
                viewModel.isLoading.value != true && !viewModel.familyGroups.value.isNullOrEmpty()
        }
    }

    /** A button tapped: 17 next (save) or continue (skip), 15 back or info. */
    fun onClick(screen: HealthyLifeFamilyGroupFragment, button: String) {
        when (button) {
            "next" -> viewModel(screen).saveFamilyGroup { if (screen.isAdded) openResults(screen) }
            "continue" -> openResults(screen)
            "back" -> screen.findNavController().popBackStack()
            "info" -> Toast.makeText(screen.requireContext(), R.string.str_healthylife_familygroup_info, Toast.LENGTH_LONG).show()
        }
    }

    private fun openResults(screen: HealthyLifeFamilyGroupFragment) =
        screen.findNavController().navigate(R.id.action_healthyLifeFamilyGroupFragment_to_healthyLifeResultsFragment)
}
