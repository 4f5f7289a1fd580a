package com.syverio.appcompania.views.utilities

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * Class that allows RecyclerView to have direct access to its Canvas
 *
 * @param context The reference for the current view
 * @param attrs The custom attributes received from the <CanvasRecyclerView /> tag
 */
class CanvasRecyclerView(context: Context?, attrs: AttributeSet?): RecyclerView(context!!, attrs) {

    /**
     * Stays null until the first onDraw call; afterwards it holds the canvas from the most recent
     * draw pass.
     */
    var canvas: Canvas? = null
        private set

    override fun onDraw(canvas: Canvas?) {
        this.canvas = canvas
        super.onDraw(canvas)
    }

}
