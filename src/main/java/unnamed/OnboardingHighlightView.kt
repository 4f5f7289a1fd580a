package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.syverio.appcompania.R

/**
 * Dims the whole screen except one rounded band, the view the onboarding step points at.
 */
class OnboardingHighlightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.lobby_onboarding_dim)
    }
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val cornerRadius = resources.getDimension(R.dimen.lobby_onboarding_corner)
    private var highlight: RectF? = null

    init {
        // CLEAR needs its own layer to cut through the dim color.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Highlights the band from top to bottom and left to right, grown by verticalMargin above and
     * below and by horizontalMargin on each side (negative values shrink it).
     */
    fun setViewBounds(top: Int, bottom: Int, left: Int, right: Int, verticalMargin: Int, horizontalMargin: Int) {
        highlight = RectF(
            (left - horizontalMargin).toFloat(),
            (top - verticalMargin).toFloat(),
            (right + horizontalMargin).toFloat(),
            (bottom + verticalMargin).toFloat()
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
        highlight?.let { canvas.drawRoundRect(it, cornerRadius, cornerRadius, clearPaint) }
    }
}
