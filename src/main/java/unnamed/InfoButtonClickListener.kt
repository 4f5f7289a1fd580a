package unnamed

import android.view.View
import android.widget.Toast
import com.syverio.appcompania.R
import androidx.core.text.HtmlCompat
import com.syverio.appcompania.views.initialaccess.fragments.CodeOtpFragment
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragment
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCodeOtpFragment
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/**
 * Click handler of a screen's info button: the owner is the screen and index tells which of its
 * buttons this is.
 */
class InfoButtonClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Family group: what the group is for.
        if (owner is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment) return FamilyGroupEvents.onClick(owner, "info")
        when (owner) {
            // Buy and pick up (9): how it works.
            is com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrderShopFragment -> DeliveryOrderShopScreen.onInfo(owner)
            // Account form: what the data is asked for.
            is CreateAccountFragment ->
                Toast.makeText(owner.requireContext(), R.string.create_account_info, Toast.LENGTH_LONG).show()
            // Code screen: where the code went.
            is CodeOtpFragment ->
                Toast.makeText(owner.requireContext(), HtmlCompat.fromHtml(owner.viewModel.getOtpInfoText(), HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show()
            // Alternative code screen: where the code went.
            is AlternativeLoginCodeOtpFragment -> owner.binding.viewModel?.let {
                Toast.makeText(owner.requireContext(), HtmlCompat.fromHtml(it.getOtpInfoText(), HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show()
            }
            // Alternative create-password screen: the rules of a password.
            is AlternativeLoginCreatePasswordFragment ->
                Toast.makeText(owner.requireContext(), R.string.new_password_rule, Toast.LENGTH_LONG).show()
            // Recovery email: what the email is for.
            is RecoverPasswordEmailFragment ->
                Toast.makeText(owner.requireContext(), R.string.recover_info, Toast.LENGTH_LONG).show()
        }
    }
}
