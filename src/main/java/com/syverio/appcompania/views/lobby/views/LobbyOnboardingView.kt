/*
 * Runs a step-by-step onboarding overlay on the lobby screen. The overlay moves a popup and a
 * highlighted background region from one target view to the next. setupOnboardingClickListener
 * wires the Next and Skip buttons. Each Next click goes through onNextClicked, which reads a
 * shared OnboardingCounter to pick the next target from the supplied list, picks a layout case by
 * that view's id, logs analytics and positions the popup. When the list runs out, or Skip is
 * pressed, dismissOnboarding hides the overlay, restores the appbar if needed and stores a
 * preference flag. The three lateinit listeners must be assigned before any button is clicked.
 */
package com.syverio.appcompania.views.lobby.views

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.activities.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import unnamed.LobbyAppbarListener
import unnamed.LobbyMainScrollListener
import unnamed.LobbyOnboardingViewBinding
import unnamed.LobbyServiceBarDetailListener
import unnamed.OnboardingCounter

/**
 * Full-screen FrameLayout holding the inflated onboarding layout; its position logic is driven by
 * the listeners assigned from outside.
 */
class LobbyOnboardingView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    lateinit var lobbyServiceBarDetailListener: LobbyServiceBarDetailListener
    lateinit var binding: LobbyOnboardingViewBinding
    /**
     * Set to true only when the service-detail step runs; dismissOnboarding reads it to decide
     * whether the collapsed appbar must be expanded again.
     */
    var serviceDetailShown: Boolean = false

    /**
     * Read only by setOnboardingToServiceDetail to choose how far below the detail bar the popup
     * sits.
     */
    var onboardingStep = DEFAULT_STEP

    lateinit var lobbyAppbarListener: LobbyAppbarListener
    lateinit var lobbyMainScrollListener: LobbyMainScrollListener

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent and attachToRoot false, so the root must be added to this
        // FrameLayout explicitly on the next line.
        binding = LobbyOnboardingViewBinding.inflate(inflater, null, false)
        addView(binding.root)
    }

    /**
     * Each call creates a fresh counter, so calling it again restarts the walk at the first item
     * of the new list.
     */
    fun setupOnboardingClickListener(listOnboardingItem: List<View>) {
        val countOnboardingItem = OnboardingCounter()
        // Consumes clicks so they do not reach the views behind the overlay
        binding.onboardingBackground.setOnClickListener { }
        binding.buttonNext.setOnClickListener {
            onNextClicked(this, countOnboardingItem, listOnboardingItem)
        }
        binding.buttonSkip.setOnClickListener { dismissOnboarding() }
    }

    /**
     * Service-detail step: collapses the appbar, scrolls to the top and places the popup below the
     * appbar plus the detail bar plus a share of the screen height.
     */
    private fun setOnboardingToServiceDetail(params: ConstraintLayout.LayoutParams) {

        var marginPercentage = 0.18
        val displayMetrics = DisplayMetrics()
        val act = context
        // Screen metrics are filled only when the context is a MainActivity; otherwise the
        // DisplayMetrics stays unfilled and the percentage term adds nothing.
        if (act is MainActivity) {
            act.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }

        val context = context
        setupAnalyticsParams(
            context,
            "${resources.getString(R.string.text_onboarding_title_4)} // popup",
            "${resources.getString(R.string.text_onboarding_title_3)} // popup"
        )

        // A step of 3 or less (including negative values) gives 0.18, 4 to 6 gives 0.23, and above
        // 6 gives 0.28. For example, step 5 on a 2000 px tall screen adds 460 px.
        if (onboardingStep <= 3) marginPercentage = 0.18
        else if (onboardingStep <= 6) marginPercentage = 0.23
        else if (onboardingStep > 6) marginPercentage = 0.28

        // Collapsing is paired with serviceDetailShown so that dismissOnboarding can undo it.
        lobbyAppbarListener.collapseAppbar()
        serviceDetailShown = true

        // The same sum is recomputed for the background bounds below, so both stay aligned as long
        // as the listener heights do not change between the two calls.
        params.topMargin =
            lobbyAppbarListener.getAppbarHeight() + lobbyServiceBarDetailListener.getDetailHeight() + (displayMetrics.heightPixels * marginPercentage).toInt()
        params.bottomMargin = 0
        params.verticalBias = 0f

        lobbyMainScrollListener.scrollToTop()

        // The highlight spans from the appbar bottom down to the popup top, across the full screen
        // width.
        binding.onboardingBackground.setViewBounds(
            lobbyAppbarListener.getAppbarHeight(),
            lobbyAppbarListener.getAppbarHeight() + lobbyServiceBarDetailListener.getDetailHeight() + (displayMetrics.heightPixels * marginPercentage).toInt(),
            0,
            displayMetrics.widthPixels,
            -5,
            0
        )

        binding.textViewTitle.text = resources.getString(R.string.lobby_text_onboarding_title_6)
        binding.textViewDescription.text = resources.getString(R.string.lobby_text_onboarding_description_6)
        binding.popupContainer.layoutParams = params

        // Type 1 shows the upper pointer, since the popup sits below the highlighted area.
        updateTriangles(1)
    }

    /**
     * Ends the onboarding, whether Skip was pressed or the last item was passed.
     */
    fun dismissOnboarding() {
        this.visibility = GONE

        if (serviceDetailShown)
            lobbyAppbarListener.expandAppbar()
        lobbyServiceBarDetailListener.onOnboardingFinished()

        // Persists the flag under the "data" preferences file; apply writes it asynchronously.
        context.getSharedPreferences("data", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("showOnboardingApp", true)
            .apply()

        binding.onboardingBackground.visibility = GONE

        (context as? MainActivity)?.setupVideoInApp()
        (context as? MainActivity)?.onOnboardingClosed()
    }

    /**
     * Type 1 shows only the upper triangle, type 2 only the bottom one, and any other value hides
     * both. INVISIBLE keeps their space in the layout, so the popup size does not change.
     */
    fun updateTriangles(type: Int) {
        val params = binding.imageviewUpperTriangle.layoutParams as ConstraintLayout.LayoutParams
        val paramsBottom = binding.imageviewBottomTriangle.layoutParams as ConstraintLayout.LayoutParams

        binding.imageviewUpperTriangle.visibility = if (type == 1) VISIBLE else INVISIBLE
        binding.imageviewBottomTriangle.visibility = if (type == 2) VISIBLE else INVISIBLE

        // Both pointers are pinned near the left edge whatever the target's horizontal position.
        params.horizontalBias = 0.05F
        paramsBottom.horizontalBias = 0.05F

        binding.imageviewUpperTriangle.layoutParams = params
        binding.imageviewBottomTriangle.layoutParams = paramsBottom
    }
    /**
     * onNextClicked lives here and takes the view explicitly, yet it can still call the private
     * setOnboardingToServiceDetail because a companion object can reach private members of its
     * class.
     */
    companion object {
        const val DEFAULT_STEP = 0

        /**
         * Logs a "pageview" event in the "Onboarding" flow; callers pass screen names built from
         * string resources with a " // popup" suffix.
         */
        private fun setupAnalyticsParams(context: Context, screenName: String, previousScreen: String) {
            val bundle = Bundle()
            bundle.putString("event_name", "pageview")
            bundle.putString("screen_name", screenName)
            bundle.putString("previous_screen", previousScreen)
            bundle.putString("flow", "Onboarding")
            FirebaseAnalytics.getInstance(context).logEvent("pageview", bundle)
        }

        /**
         * Advances one step: logs the click, lays out the popup for the item at the counter's
         * position, or dismisses once every item has been shown.
         */
        fun onNextClicked(
            lobbyView: LobbyOnboardingView,
            countOnboardingItem: OnboardingCounter,
            listOnboardingItem: List<View>
        ) {
            FirebaseAnalytics.getInstance(lobbyView.context).logEvent(
                "user_interaction",
                Bundle().apply {
                    putString("event_name", "user_interaction")
                    putString("action", "click")
                    putString("element", "siguiente")
                    putString("section", "pop up inicio")
                    putString("origin", "app")
                }
            )
            // Once the counter reaches the list size, the next click dismisses; an empty list
            // dismisses on the first click.
            if (countOnboardingItem.count < listOnboardingItem.size) {
                val item = listOnboardingItem[countOnboardingItem.count]
                val currentParams = lobbyView.binding.popupContainer.layoutParams as ConstraintLayout.LayoutParams
                // An item whose id matches no branch changes nothing on screen, but the counter
                // still advances, so that click is silently skipped.
                when (item.id) {
                    R.id.appCompatEditText_search_data -> {

                        val context = lobbyView.context
                        val currentScreen = "${lobbyView.resources.getString(R.string.text_onboarding_title_1)} // popup"

                        setupAnalyticsParams(context, currentScreen, "Hola // popup")

                        currentParams.bottomMargin = 0
                        // The popup starts 45 px below the item's bottom edge, e.g. item.bottom
                        // 300 gives a topMargin of 345 with verticalBias 0 anchoring it to the
                        // top.
                        currentParams.topMargin = item.bottom + 45
                        currentParams.verticalBias = 0.0f
                        // The item's own top, bottom, left and right are passed unchanged.
                        lobbyView.binding.onboardingBackground.setViewBounds(
                            item.top,
                            item.bottom,
                            item.left,
                            item.right,
                            5,
                            15
                        )
                        lobbyView.binding.textViewTitle.text =
                            lobbyView.resources.getString(R.string.lobby_text_onboarding_title_1)
                        lobbyView.binding.textViewDescription.text =
                            lobbyView.resources.getString(R.string.lobby_text_onboarding_description_1)
                        lobbyView.binding.popupContainer.layoutParams = currentParams
                        lobbyView.updateTriangles(1)
                    }

                    R.id.constraintlayout_my_promotions -> {
                        val displayMetrics = DisplayMetrics()
                        val act = lobbyView.context
                        if (act is MainActivity) {
                            act.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                        }


                        val context = lobbyView.context
                        val currentScreen = "${lobbyView.resources.getString(R.string.text_onboarding_title_4)} // popup"

                        setupAnalyticsParams(
                            context,
                            currentScreen,
                            "${lobbyView.resources.getString(R.string.text_onboarding_title_3)} // popup"
                        )

                        // 10% of the screen height, e.g. 200 on a 2000 px screen, giving a popup
                        // topMargin of 125.
                        val topMargin = (displayMetrics.heightPixels * 0.1).toInt()

                        currentParams.topMargin = topMargin - 75
                        currentParams.bottomMargin = 0
                        currentParams.verticalBias = 0.0f

                        // The highlight starts below the popup at topMargin plus its height, and
                        // is 60 px shorter than the item.
                        lobbyView.binding.onboardingBackground.setViewBounds(
                            topMargin + currentParams.height,
                            (topMargin + currentParams.height + item.height) - 60,
                            item.left,
                            item.right,
                            -15,
                            30
                        )

                        // Scrolls the item to the top, then back by the popup's space so the item
                        // appears under the popup where the highlight was drawn.
                        lobbyView.lobbyMainScrollListener.scrollToPosition(item.top)
                        lobbyView.lobbyMainScrollListener.scrollByOffset(-(topMargin + currentParams.height))

                        lobbyView.binding.textViewTitle.text =
                            lobbyView.resources.getString(R.string.lobby_text_onboarding_title_5)
                        lobbyView.binding.textViewDescription.text =
                            lobbyView.resources.getString(R.string.lobby_text_onboarding_description_5)
                        lobbyView.binding.popupContainer.layoutParams = currentParams
                        lobbyView.updateTriangles(2)
                    }

                    R.id.recyclerView_servicebar -> {

                        val context = lobbyView.context
                        val currentScreen = "${lobbyView.resources.getString(R.string.text_onboarding_title_4)} // popup"

                        setupAnalyticsParams(
                            context,
                            currentScreen,
                            "${lobbyView.resources.getString(R.string.text_onboarding_title_3)} // popup"
                        )

                        // The item's coordinates are shifted by the appbar height before the 45 px
                        // gap is added, and the background bounds use the same shift.
                        currentParams.topMargin =
                            item.bottom + lobbyView.lobbyAppbarListener.getAppbarHeight() + 45
                        currentParams.bottomMargin = 0
                        currentParams.verticalBias = 0.0f
                        lobbyView.binding.onboardingBackground.setViewBounds(
                            item.top + lobbyView.lobbyAppbarListener.getAppbarHeight(),
                            item.bottom + lobbyView.lobbyAppbarListener.getAppbarHeight(),
                            item.left,
                            item.right,
                            -5,
                            15
                        )
                        lobbyView.binding.textViewTitle.text =
                            lobbyView.resources.getString(R.string.lobby_text_onboarding_title_4)
                        lobbyView.binding.textViewDescription.text =
                            lobbyView.resources.getString(R.string.lobby_text_onboarding_description_4)
                        lobbyView.binding.popupContainer.layoutParams = currentParams
                        lobbyView.updateTriangles(1)
                    }

                    R.id.nav_view -> {

                        val context = lobbyView.context
                        val currentScreen = "${lobbyView.resources.getString(R.string.text_onboarding_title_3)} // popup"

                        setupAnalyticsParams(
                            context,
                            currentScreen,
                            "${lobbyView.resources.getString(R.string.text_onboarding_title_2)} // popup"
                        )


                        currentParams.topMargin = 0
                        // With verticalBias 1 the popup is bottom-anchored, so this margin puts
                        // its lower edge 45 px above the item. For example, a background of 2000
                        // px and item.top 1850 give a bottomMargin of 195.
                        currentParams.bottomMargin =
                            lobbyView.binding.onboardingBackground.height - item.top + 45
                        currentParams.verticalBias = 1.0f
                        lobbyView.binding.onboardingBackground.setViewBounds(
                            item.top,
                            item.bottom,
                            item.left,
                            item.right,
                            5,
                            15
                        )
                        lobbyView.binding.textViewTitle.text =
                            lobbyView.resources.getString(R.string.lobby_text_onboarding_title_3)
                        lobbyView.binding.textViewDescription.text =
                            lobbyView.resources.getString(R.string.lobby_text_onboarding_description_3)
                        lobbyView.binding.popupContainer.layoutParams = currentParams
                        lobbyView.updateTriangles(2)
                    }

                    // Delegates to the service-detail layout, which also collapses the appbar and
                    // sets serviceDetailShown.
                    R.id.constraintLayout_details_service -> {
                        lobbyView.setOnboardingToServiceDetail(
                            lobbyView.binding.popupContainer.layoutParams as ConstraintLayout.LayoutParams
                        )
                    }

                    R.id.constraintLayout_halls_container -> {

                        val context = lobbyView.context
                        val currentScreen = "${lobbyView.resources.getString(R.string.text_onboarding_title_2)} // popup"

                        setupAnalyticsParams(
                            context,
                            currentScreen,
                            "${lobbyView.resources.getString(R.string.text_onboarding_title_1)} // popup"
                        )
                        currentParams.topMargin = 0
                        // Same bottom-anchored placement as the nav_view case, but with a 30 px
                        // gap above the item.
                        currentParams.bottomMargin =
                            lobbyView.binding.onboardingBackground.height - item.top + 30
                        currentParams.verticalBias = 1.0f
                        lobbyView.binding.onboardingBackground.setViewBounds(
                            item.top,
                            item.bottom,
                            item.left,
                            item.right,
                            -5,
                            -5
                        )
                        lobbyView.binding.textViewTitle.text =
                            lobbyView.resources.getString(R.string.lobby_text_onboarding_title_2)
                        lobbyView.binding.textViewDescription.text =
                            lobbyView.resources.getString(R.string.lobby_text_onboarding_description_2)
                        lobbyView.binding.popupContainer.layoutParams = currentParams
                        lobbyView.updateTriangles(2)
                    }
                }
            } else {
                lobbyView.dismissOnboarding()
            }

            // The counter increments after every click, including the one that dismisses, so the
            // next click targets the following list index.
            countOnboardingItem.count++
        }
    }
}
