/*
 * Wraps an inflated activity_pdf_viewer and finds its views in the constructor. It passes 0
 * observed fields and declares no variables, so every data-binding hook below does nothing.
 */
package com.syverio.appcompania.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.syverio.appcompania.R
import unnamed.LoadingIndicatorView

/**
 * Binding of activity_pdf_viewer: toolbar, download progress, the container of the pages and the
 * loading overlay.
 */
class ActivityPdfViewerBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View
) : ViewDataBinding(bindingComponent, root, 0) {

    /**
     * Lookups run at construction: a missing id makes findViewById return null, and assigning that
     * to the non-null property throws.
     */
    val toolbar: ToolbarGenericBinding = ToolbarGenericBinding.bind(root.findViewById(R.id.toolbar))
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val pagesContainer: FrameLayout = root.findViewById(R.id.pagesContainer)
    val loadingContainer: FrameLayout = root.findViewById(R.id.loadingContainer)
    val loadingIndicator: LoadingIndicatorView = root.findViewById(R.id.loadingIndicator)

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    /**
     * Returns false for every variable id, so callers learn that no variable was set.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false

    companion object {
        /**
         * Reached from DataBinderMapperImpl for activity_pdf_viewer; the given view is used as is,
         * with no inflation.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) =
            ActivityPdfViewerBinding(bindingComponent, view)
    }
}
