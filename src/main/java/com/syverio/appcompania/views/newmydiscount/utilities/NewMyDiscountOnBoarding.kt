/*
 * An onboarding overlay that inflates its layout into itself and builds a list of six fixed slides
 * from drawables and strings. The slides go into an OnboardingAdapter, whose next, previous and
 * finish callbacks are forwarded to an optional OnboardingListener. Because the callbacks read the
 * listener field when they fire, a listener set after construction still receives them. animateIn
 * pops the container in by scaling it from 0 to full size.
 */
package com.syverio.appcompania.views.newmydiscount.utilities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountOnboardingItem
import unnamed.AnimatableView
import unnamed.NewMyDiscountOnboardingBinding
import unnamed.OnboardingAdapter
import unnamed.OnboardingItemListener

class NewMyDiscountOnBoarding (context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0), AnimatableView {

    /**
     * Nullable, so every access goes through ?., and the animation target can be null.
     */
    var mBinding: NewMyDiscountOnboardingBinding? = null
    /**
     * Assigned once in init, so it is ready as soon as the view is constructed.
     */
    internal lateinit var adapter: OnboardingAdapter
    /**
     * While null, adapter callbacks are silently dropped.
     */
    internal var eventListener: OnboardingListener? = null

    init {



        // Slides 0 and 5 pass only the image and blurred image by name, so their title and
        // description take the defaults; slides 1 to 4 have text from the numbered string
        // resources.
        val items = arrayListOf(
            DiscountOnboardingItem(
                0,
                image = ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_1),
                imageBlur = ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_blur_1)
            ),
            DiscountOnboardingItem(
                1,
                context.getString(R.string.new_my_discount_onboarding_title_2),
                context.getString(R.string.new_my_discount_onboarding_description_2),
                ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_2),
                ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_blur_2)
            ),
            DiscountOnboardingItem(
                2,
                context.getString(R.string.new_my_discount_onboarding_title_3),
                context.getString(R.string.new_my_discount_onboarding_description_3),
                ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_3),
                ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_blur_3)
            ),
            DiscountOnboardingItem(
                3,
                context.getString(R.string.new_my_discount_onboarding_title_4),
                context.getString(R.string.new_my_discount_onboarding_description_4),
                ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_4),
                ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_blur_4)
            ),
            DiscountOnboardingItem(
                4,
                context.getString(R.string.new_my_discount_onboarding_title_5),
                context.getString(R.string.new_my_discount_onboarding_description_5),
                ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_5),
                ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_blur_5)
            ),
            DiscountOnboardingItem(
                5,
                image = ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_6),
                imageBlur = ContextCompat.getDrawable(context, R.drawable.new_my_discount_onbording_blur_6)
            )
        )

        // This listener object forwards each adapter event to eventListener.
        adapter = OnboardingAdapter(
            items,
            object : OnboardingItemListener {
                override fun onFinish() {
                    eventListener?.onFinish()
                }

                override fun onNext() {
                    eventListener?.onNext()
                }

                override fun onPrevious() {
                    eventListener?.onPrevious()
                }

            }
        )
        // attachToRoot is true, so the inflated layout becomes children of this ConstraintLayout.
        mBinding = NewMyDiscountOnboardingBinding.inflate(
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
            this, true
        )
        // Lets children draw into this view's padding area instead of being clipped at it.
        clipToPadding = false
    }

    /**
     * Same as writing eventListener directly; passing null detaches the current listener.
     */
    fun setEventListener(listener: OnboardingListener?) {
        eventListener = listener
    }

    override fun animateIn() {
        val animatorX = ObjectAnimator.ofFloat(mBinding?.layContainer, View.SCALE_X, 0f, 1f)
        val animatorY = ObjectAnimator.ofFloat(mBinding?.layContainer, View.SCALE_Y, 0f, 1f)
        val animSet = AnimatorSet()
        // The overshoot carries the scale past 1 before it settles at 1 within the 500 ms.
        animSet.interpolator = OvershootInterpolator()
        animSet.duration = 500
        animSet.playTogether(animatorX, animatorY)
        animSet.start()
    }

    override fun reset() {

    }

    /**
     * onPrevious and onCloseOnBoarding have empty defaults, so implementers must supply only
     * onNext and onFinish.
     */
    interface OnboardingListener {
        fun onNext()
        fun onPrevious() {}
        fun onFinish()
        fun onCloseOnBoarding() {}
    }
}
