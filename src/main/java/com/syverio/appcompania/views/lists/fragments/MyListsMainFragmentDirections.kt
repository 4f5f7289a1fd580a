/*
 * Holds the lists screen's one action. It can be built only through the companion function, and it
 * hands the chosen list's id and name to the shopping home in a bundle made on each read.
 */
package com.syverio.appcompania.views.lists.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Safe Args of MyListsMainFragment: its action to the shopping home with a list. */
class MyListsMainFragmentDirections private constructor() {
    private data class ActionMyListsMainFragmentToHomeMyShoppingFragment(val idList: String, val nameList: String) : NavDirections {
        override val actionId: Int = R.id.action_myListsMainFragment_to_homeMyShoppingFragment
        override val arguments: Bundle
            get() = Bundle().apply {
                // These keys must match the argument names the shopping home reads.
                putString("idList", idList)
                putString("nameList", nameList)
            }
    }

    companion object {
        fun actionMyListsMainFragmentToHomeMyShoppingFragment(idList: String, nameList: String): NavDirections =
            ActionMyListsMainFragmentToHomeMyShoppingFragment(idList, nameList)
    }
}
