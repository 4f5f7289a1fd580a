package com.syverio.appcompania.views.newstickers.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Safe Args of NewStickersFragment: its actions to the favourites and to the profile. */
class NewStickersFragmentDirections private constructor() {
    companion object {
        fun actionNewStickersFragmentToFavoritesFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_newStickersFragment_to_favoritesFragment)

        fun actionNewStickersFragmentToProfileNav(): NavDirections =
            ActionOnlyNavDirections(R.id.action_newStickersFragment_to_profileNav)
    }
}
