/*
 * Wraps an inflated fragment_wallet_list_cities view and exposes its search field, result list and
 * empty-state view. Each is looked up once when the binding is built, and a layout lacking one of
 * these ids fails right there, because findViewById's null reaches a non-null property.
 */
package com.syverio.appcompania.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of fragment_wallet_list_cities: the city search box, the cities found and the "no city" message. */
class FragmentWalletListCitiesBinding private constructor(private val rootView: View) : ViewBinding {

    val textInputEditTextCity: EditText = rootView.findViewById(R.id.textInputEditTextCity)
    val rcList: RecyclerView = rootView.findViewById(R.id.rcList)
    val rlMessageNoCities: View = rootView.findViewById(R.id.rlMessageNoCities)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentWalletListCitiesBinding(inflater.inflate(R.layout.fragment_wallet_list_cities, parent, attachToParent))
    }
}
