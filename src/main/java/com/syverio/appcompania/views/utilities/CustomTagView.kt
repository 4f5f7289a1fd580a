/*
 * Paints its own background under the text: it fills the clip bounds with the fill colour, strokes
 * a border over that fill, and then draws the text last. When cornerRadius is above zero both
 * shapes are rounded; otherwise they are plain rectangles. The two rectangle fields are reused on
 * every draw.
 */
package com.syverio.appcompania.views.utilities

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

class CustomTagView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    private val paint = Paint()
    private var borderColor = "#D8D3D3"
    private var borderWidth = 2F
    private var backgroundColor = "#FFFFFF"
    private var cornerRadius = 16f
    var mRectF = RectF()
    var mRec = Rect()

    init {
        gravity = Gravity.CENTER
    }

    override fun onDraw(canvas: Canvas?) {
        // This fills mRec with the canvas clip bounds; with a null canvas mRec keeps the bounds
        // from the previous draw.
        canvas?.getClipBounds(mRec)
        paint.style = Paint.Style.FILL
        // If backgroundColor fails to parse, the fill uses whatever colour the paint already held.
        try {
            paint.color = Color.parseColor(backgroundColor)
        }
        catch (e: Exception) {
        }
        if (cornerRadius > 0) {
            mRectF.set(mRec)
            canvas?.drawRoundRect(mRectF, cornerRadius, cornerRadius, paint)
        }
        else {
            canvas?.drawRect(mRec, paint)
        }
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth
        paint.color = Color.parseColor(borderColor)
        paint.isAntiAlias = true
        if (cornerRadius > 0) {

            // Inset by half the stroke so the border stays inside the clip bounds
            mRectF.set(mRec)
            // A stroke is centred on its path, so each edge moves in by half the width. With
            // borderWidth 2, a clip from 0 to 100 becomes 1 to 99, and the outer edge of the 2 px
            // stroke lands on 0 and 100.
            mRectF.left += borderWidth / 2
            mRectF.right -= borderWidth / 2
            mRectF.top += borderWidth / 2
            mRectF.bottom -= borderWidth / 2

            canvas?.drawRoundRect(mRectF, cornerRadius, cornerRadius, paint)
            // Undoes the inset so mRectF matches the clip bounds again.
            mRectF.left -= borderWidth / 2
            mRectF.right += borderWidth / 2
            mRectF.top -= borderWidth / 2
            mRectF.bottom += borderWidth / 2
        }
        else {
            canvas?.drawRect(mRec, paint)
        }

        // This runs after both shapes so the text is drawn on top of the fill and the border.
        super.onDraw(canvas)
    }
}
