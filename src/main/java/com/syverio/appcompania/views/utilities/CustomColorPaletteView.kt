package com.syverio.appcompania.views.utilities

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syverio.appcompania.R

/**
 * Class inheritance of ImageView that allows to define by default
 * the drawables that will be used for showing the colors of a palette
 *
 * @property moreColorsIcon variable that holds reference to the drawable
 * pertaining the Aditional colors displayes in the palette
 * @property itemColorIcon variable that holds reference to the drawable
 * pertaining the particular color
 */
class CustomColorPaletteView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    /**
     * These are resource ids, not loaded drawables.
     */
    val moreColorsIcon =  R.drawable.ic_aditional_colors
    val itemColorIcon = R.drawable.ic_palette_color_fashion

    init {
        // Keeps the drawable's aspect ratio when the view is resized.
        adjustViewBounds = true
    }

}
