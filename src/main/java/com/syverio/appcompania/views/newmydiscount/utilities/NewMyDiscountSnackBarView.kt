/*
 * A snackbar-style compound view that inflates its own layout and keeps references to the message
 * text and its container. animateIn pops the message in by scaling only the text view from 0 to 1
 * with an overshoot over 500 ms; the container is not animated.
 */
package com.syverio.appcompania.views.newmydiscount.utilities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syverio.appcompania.R
import unnamed.AnimatableView

class NewMyDiscountSnackBarView (context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0), AnimatableView {

    /**
     * Declared non-null without lateinit, so both must be assigned in init.
     */
    var tvMsg: TextView
    var layRoot: ConstraintLayout

    init {
        // Inflating attaches the layout under this view, which must happen before the findViewById
        // lookups below can succeed.
        inflate(context,R.layout.layout_new_my_discount_snackbar,this)
        clipToPadding = false
        tvMsg = findViewById(R.id.tv_message)
        layRoot = findViewById(R.id.cardView_container)
    }

    override fun animateIn() {
        // Only the text scales; layRoot keeps its full size during the animation.
        val animatorX = ObjectAnimator.ofFloat(tvMsg, View.SCALE_X, 0f, 1f)
        val animatorY = ObjectAnimator.ofFloat(tvMsg, View.SCALE_Y, 0f, 1f)
        val animSet = AnimatorSet()
        animSet.interpolator = OvershootInterpolator()
        animSet.duration = 500
        animSet.playTogether(animatorX, animatorY)
        animSet.start()
    }

    override fun reset() {

    }

}
