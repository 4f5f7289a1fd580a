/*
 * Draws a translucent overlay with a transparent rounded hole over one highlighted area, and the
 * layout's own children are drawn on top. Each draw fills an offscreen bitmap the size of the view
 * with the overlay color. It then erases the rounded rectangle set through setViewBounds and
 * copies the bitmap onto the screen canvas.
 */
package com.syverio.appcompania.views.common.customviews.holesinview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.syverio.appcompania.R

class CustomOnBoardingBackground(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Hole edges in this view's pixel space. While all are 0 the rectangle is empty, so nothing is
     * cleared and the overlay covers everything.
     */
    var viewTop = 0
    var viewBottom = 0
    var viewLeft = 0
    var viewRight = 0
    var viewRadius = 0
    var viewHorizontalPadding = 0
    var viewVerticalPadding = 0

    override fun onDraw(canvas: Canvas) {
        val extraCanvas =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val cacheCanvas = Canvas(extraCanvas)
        cacheCanvas.drawColor(
            resources.getColor(R.color.color_background_transparency_onboarding)
        )
        paint.strokeWidth = 2f
        paint.style = Paint.Style.FILL
        // CLEAR makes every pixel under the shape fully transparent in the bitmap, whatever the
        // paint's color, which is what cuts the hole.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        // Clears a transparent rounded hole around the highlighted view
        cacheCanvas.drawRoundRect(
            RectF(
                viewLeft * 1f - viewHorizontalPadding,
                viewTop * 1f - viewVerticalPadding,
                viewRight * 1f + viewHorizontalPadding,
                viewBottom * 1f + viewVerticalPadding
            ),
            viewRadius * 1f,
            viewRadius * 1f,
            paint
        )

        canvas.drawBitmap(extraCanvas, 0f, 0f, null)
        invalidate()
        // ViewGroup draws its children after onDraw, so they stay visible above the overlay.
        super.onDraw(canvas)
    }

    /**
     * Stores the bounds for the next onDraw and always fixes the corner radius at 45 px.
     */
    fun setViewBounds(
        top: Int,
        bottom: Int,
        start: Int,
        end: Int,
        paddingHorizontal: Int,
        paddingVertical: Int
    ) {
        viewTop = top
        viewBottom = bottom
        viewLeft = start
        viewRight = end
        viewRadius = 45
        viewHorizontalPadding = paddingHorizontal
        viewVerticalPadding = paddingVertical
    }
}
