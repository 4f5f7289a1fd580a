/*
 * Draws a dimmed overlay across the whole layout with a transparent rectangular hole, framing a QR
 * view port. The hole's top-left corner comes from the viewPortXCoord and viewPortYCoord
 * attributes or from the setters. Its size comes only from setWidth and setHeight, both zero by
 * default, so no hole is cleared until they are given positive values. Each onDraw builds a
 * view-sized bitmap, fills it with the overlay colour, clears the rectangle, outlines it and
 * copies the bitmap onto the canvas.
 */
package com.syverio.appcompania.views.wallet.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.syverio.appcompania.R

class WalletQrViewPortHole(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private var width: Float = 0F
    private var height: Float = 0F
    private var xCoord: Float = 0F
    private var yCoord: Float = 0F
    private var viewportCanvas: Canvas? = null

    // Obtiene atributos personalizados del archivo de estilo
    init {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.ViewPort, 0, 0)
        xCoord = typedArray.getFloat(R.styleable.ViewPort_viewPortXCoord, 0F)
        yCoord = typedArray.getFloat(R.styleable.ViewPort_viewPortYCoord, 0F)
        typedArray.recycle()
    }

    // Sobrescribir el método onDraw para dibujar en el area seleccionada
    override fun onDraw(canvas: Canvas) {
        val color = Paint(Paint.ANTI_ALIAS_FLAG)
        color.apply {
            strokeWidth = 2F
            style = Paint.Style.FILL
            // CLEAR mode writes transparent pixels wherever the filled rectangle is drawn, which
            // cuts the hole through the bitmap's overlay colour.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        // The bitmap covers the whole view; the hole size comes from the float fields
        val viewportBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        viewportCanvas = Canvas(viewportBitmap)

        viewportCanvas!!.drawColor(ContextCompat.getColor(context, R.color.color_background_transparency_onboarding))

        // Right and bottom are the offsets plus the size. For example, x 100, y 200, width 300 and
        // height 150 give a rectangle from (100, 200) to (400, 350).
        val areaToDraw = RectF(xCoord, yCoord, (width + xCoord), (height + yCoord))
        viewportCanvas!!.drawRect(areaToDraw, color)

        color.style = Paint.Style.STROKE
        color.color = ContextCompat.getColor(context, R.color.color_background_transparency_onboarding)
        color.xfermode = null

        // In this second pass the xfermode is removed, so a 2-pixel stroke in the overlay colour
        // is drawn along the hole's edges.
        viewportCanvas!!.drawRect(areaToDraw, color)

        canvas.drawBitmap(viewportBitmap, 0F, 0F, null)
    }

    fun setWidth(width: Float) {
        this.width = width
    }

    fun setHeight(height: Float) {
        this.height = height
    }

    fun setxCoord(xCoord: Float) {
        this.xCoord = xCoord
    }

    fun setyCoord(yCoord: Float) {
        this.yCoord = yCoord
    }
}
