package unnamed

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentNewMyDiscountHostBinding

/**
 * Destination listener of the Mi descuento host: its bottom bar shows on the screens that are
 * items of the bar and is hidden on the others (detail, search, sheets).
 */
class HostDestinationListener(private val binding: FragmentNewMyDiscountHostBinding) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        val onBar = binding.bottomNavigationView.menu.findItem(destination.id) != null
        binding.bottomNavigationView.visibility = if (onBar) View.VISIBLE else View.GONE
        if (!onBar) binding.checkoutButton.visibility = View.GONE
    }
}
