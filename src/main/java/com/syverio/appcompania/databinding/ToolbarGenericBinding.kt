package com.syverio.appcompania.databinding

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of toolbar_generic: back button and title of the screens that include it. */
class ToolbarGenericBinding private constructor(private val rootView: View) : ViewBinding {

    val backButton: ImageButton = rootView.findViewById(R.id.backButton)
    val titleText: TextView = rootView.findViewById(R.id.titleText)

    /** The title variable, shown in titleText. */
    fun setTitle(title: String?) {
        titleText.text = title
    }

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): ToolbarGenericBinding = ToolbarGenericBinding(view)
    }
}
