/*
 * Gives the wallet movements screen its balance card, movements list and progress bar. The card's
 * views are looked up inside cardWallet through the nested Balance holder. Setting viewModel
 * stores it and calls bindViewModel. Nothing here observes a value or overrides render, so texts,
 * visibilities and the list are set by the code holding the binding.
 */
package unnamed

import android.view.View
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletMovementsViewModel

/** Binding of fragment_wallet_movements: the balance card (shown or hidden), its buttons and the movements. */
class FragmentWalletMovementsBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The balance card: its two looks, the balance, the show/hide switch and the options. */
    class Balance(root: View) {
        val layoutCardWhite: View = root.findViewById(R.id.layoutCardWhite)
        val layoutCardColor: View = root.findViewById(R.id.layoutCardColor)
        val tvBalance: TextView = root.findViewById(R.id.tvBalance)
        val switchShowBalance: CompoundButton = root.findViewById(R.id.switchShowBalance)
        val layoutOptions: View = root.findViewById(R.id.layoutOptions)
        val btnRecharge: View = root.findViewById(R.id.btnRecharge)
        val btnMyCard: View = root.findViewById(R.id.btnMyCard)
    }

    val cardWallet: CardView = root.findViewById(R.id.cardWallet)
    /**
     * Balance is built from cardWallet, so its ids, from the two card looks to the buttons, only
     * have to be found under that card.
     */
    val layoutBalance = Balance(cardWallet)
    val rvMovements: RecyclerView = root.findViewById(R.id.rvMovements)
    val progress: ProgressBar = root.findViewById(R.id.progress)

    var viewModel: WalletMovementsViewModel? = null
        set(value) { field = value; bindViewModel() }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletMovementsBinding(bindingComponent, view)
    }
}
