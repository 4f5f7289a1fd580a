package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.initialaccess.fragments.AccessFragment
import com.syverio.appcompania.views.initialaccess.fragments.CodeOtpFragment
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCodeOtpFragment
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/**
 * "Back" click handler shared by several screens: the owner is the screen and index tells which of
 * its buttons this is.
 */
class BackButtonClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    @Suppress("DEPRECATION")
    override fun onClick(view: View) {
        // Family group: back.
        if (owner is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment) return FamilyGroupEvents.onClick(owner, "back")
        when (owner) {
            // Buy and pick up (9): the menu's previous screen.
            is com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrderShopFragment -> DeliveryOrderShopScreen.onBack(owner)
            // Account form: the host's back handling, which asks before dropping a typed email and
            // logs out when the profile update is required.
            is CreateAccountFragment -> owner.requireActivity().onBackPressed()
            // Access screen, "later": the app's tokens for a guest, then the home as a guest.
            is AccessFragment -> continueAsGuest(owner)
            // Code screen: back to where the code was asked for.
            is CodeOtpFragment -> owner.findNavController().popBackStack()
            // Alternative code and create-password screens: back to the step before.
            is AlternativeLoginCodeOtpFragment -> owner.findNavController().popBackStack()
            is AlternativeLoginCreatePasswordFragment -> owner.findNavController().popBackStack()
            // My addresses (delivery-method menu): back to the menu's previous screen, or closes it.
            is com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrdersMyAddressFragment ->
                (owner.parentFragment?.parentFragment as? MyShoppingDeliveryMethodsBottomMenu)?.navigateBack()
                    ?: owner.findNavController().popBackStack()
        }
    }

    private fun continueAsGuest(fragment: AccessFragment) {
        val viewModel = fragment.viewModel
        val context = fragment.requireContext().applicationContext
        viewModel.isLoading.value = true
        viewModel.securityRepository.getAppTokens(Environment.PROD, "exito", AppTokensParameters(), { response ->
            val tokens = response.value
            if (response.errors.isEmpty() && tokens != null) {
                SharedPreferenceUtils.saveAppTokens(tokens, context)
                SharedPreferenceUtils.getPreferences(context).edit().putBoolean("loggedGuestUser", true).apply()
            }
            viewModel.isLoading.value = false
            viewModel.isSuccess.value = response.errors.isEmpty() && tokens != null
        }, {
            // Failures arrive on the request's background thread.
            viewModel.isLoading.postValue(false)
        })
    }
}
