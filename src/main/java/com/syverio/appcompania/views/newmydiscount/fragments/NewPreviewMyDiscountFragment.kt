/*
 * Sends the user on from this preview screen to one of two discount home screens. The choice comes
 * from the view type that the view model emits. When the view is created, the fragment starts
 * collecting the view model's flow. Each value is trimmed and matched: "regular" and "wow" each
 * navigate with their own action, and any other value is ignored.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import unnamed.BaseFragment
import unnamed.NavigationAction
import unnamed.NavigationHelper
import unnamed.collectFlow
import unnamed.navigateWithIds

class NewPreviewMyDiscountFragment : BaseFragment(R.layout.fragment_new_preview_my_discount) {
    /**
     * viewModels() scopes the view model to this fragment, so it lasts across configuration
     * changes but not beyond the fragment.
     */
    private val viewModel by viewModels<NewMyDiscountViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Collection must start here and not earlier, because it is tied to viewLifecycleOwner,
        // which exists only once the view has been created.
        collectFlow()
    }

    private fun collectFlow() {
        // Values are delivered while the view lifecycle is at least CREATED, so navigation can
        // happen before the view is started.
        viewLifecycleOwner.collectFlow(viewModel.getViewTypeFlow(), Lifecycle.State.CREATED) {
            // Trimming lets values with surrounding whitespace, such as " wow ", still match.
            when (it.trim()) {
                "regular" -> NavigationHelper.findNavController(this)
                    .navigateWithIds(
                        intArrayOf(R.id.newPreviewMyDiscountFragment),
                        NavigationAction(R.id.action_newPreviewMyDiscountFragment_to_NewMyDiscountHomeFragment)
                    )

                "wow" -> NavigationHelper.findNavController(this)
                    .navigateWithIds(
                        intArrayOf(R.id.newPreviewMyDiscountFragment),
                        NavigationAction(R.id.action_newPreviewMyDiscountFragment_to_newMyDiscountHomeWowFragment)
                    )
            }
        }
    }
}
