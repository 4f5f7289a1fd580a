package com.syverio.appcompania.databinding

import android.view.View
import androidx.compose.ui.platform.ComposeView
import com.syverio.appcompania.R

/** Binding of fragment_new_my_discount_home_wow: the Compose view of the "wow" home. */
class FragmentNewMyDiscountHomeWowBinding private constructor(val root: View) {
    val composeView: ComposeView = root.findViewById(R.id.composeView)

    companion object {
        fun bind(view: View) = FragmentNewMyDiscountHomeWowBinding(view)
    }
}
