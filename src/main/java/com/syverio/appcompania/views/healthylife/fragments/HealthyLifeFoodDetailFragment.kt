/*
 * Builds the food detail screen when its view is created. onCreateView turns off the home bottom
 * navigation for the view's lifecycle and inflates the data-bound layout. It then copies the
 * navigation arguments into fields and builds a fragment-scoped view model from the food group,
 * range, question and quiz ids. When allowScreenFood turns true, it resets both screen flags, and
 * the back button navigates up.
 */
package com.syverio.appcompania.views.healthylife.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.models.healthylife.IconsSuggestions
import unnamed.BackPressHandler
import unnamed.BaseFragment
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentHealthyLifeFoodDetailBinding
import unnamed.HealthyLifeFoodDetailFragmentArgs
import unnamed.HealthyLifeFoodDetailViewModel
import unnamed.HealthyLifeFoodDetailViewModelFactory
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil.setVisibility as HomeMenuObserver

class HealthyLifeFoodDetailFragment: BaseFragment() {
    lateinit var binding: FragmentHealthyLifeFoodDetailBinding
    lateinit var viewModel: HealthyLifeFoodDetailViewModel
    lateinit var iconLoader: FirebaseAnalyticsHelper
    /**
     * Scoped to the host activity, so this fragment shares the same HomeActivityViewModel instance
     * as the activity and its other fragments.
     */
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    var allowBack = true
    /**
     * Built when the fragment is constructed, holding a reference to onBackNoAction.
     */
    val backHandler = BackPressHandler(this::onBackNoAction)

    var constraintLayout: ConstraintSet? = null

    var maxLevel = 5
    var minLevel = 4
    /**
     * Placeholder until onCreateView overwrites it with the level navigation argument.
     */
    var level = 1

    var rangeName = ""

    /**
     * Empty placeholder that onCreateView replaces with the icons navigation argument.
     */
    var suggestions = IconsSuggestions("","","","","","")

    /**
     * Levels 1 to 6 map to the matching title colors and 0 maps to color 7, so level 3 gives
     * color_title_detail_3; any other value leaves the text color unchanged.
     */
    fun setTitleColor(level:Int, textView: TextView, context: Context){
        when (level) {
            1 ->textView.setTextColor(ContextCompat.getColor(context,R.color.color_title_detail_1))
            2 -> textView.setTextColor(ContextCompat.getColor(context,R.color.color_title_detail_2))
            3 -> textView.setTextColor(ContextCompat.getColor(context,R.color.color_title_detail_3))
            4 -> textView.setTextColor(ContextCompat.getColor(context,R.color.color_title_detail_4))
            5 -> textView.setTextColor(ContextCompat.getColor(context,R.color.color_title_detail_5))
            6 -> textView.setTextColor(ContextCompat.getColor(context,R.color.color_title_detail_6))
            0 -> textView.setTextColor(ContextCompat.getColor(context,R.color.color_title_detail_7))
        }
    }

    private fun onBackNoAction() {
        backHandler.navigateBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        iconLoader = FirebaseAnalyticsHelper(requireContext())
        val viewLifecycle = viewLifecycleOwner.lifecycle
        // Passing the view lifecycle ties this visibility change to the view rather than the
        // fragment, so it follows each recreation of the view.
        HomeMenuObserver(viewLifecycle, homeActivityViewModel, false)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_healthy_life_food_detail,container,false)
        val args by navArgs<HealthyLifeFoodDetailFragmentArgs>()
        val slot: String = args.idfoodgroup
        // sessionId and answerId both come from idrange.
        val sessionId: String = args.idrange
        val questionId = args.questionId
        val quizId = args.quizId
        val answerId: String = args.idrange
        rangeName = args.namerange
        level = args.level
        suggestions = args.icons

        // The factory's arguments only matter the first time; later calls for this fragment return
        // the existing view model unchanged.
        viewModel = ViewModelProvider(this, HealthyLifeFoodDetailViewModelFactory(requireActivity().application,slot,sessionId,questionId,quizId)).get(HealthyLifeFoodDetailViewModel::class.java)
        binding.viewModel = viewModel

        // Setting allowScreenFood back to false fires this observer again, and the check ignores
        // that false value.
        viewModel.allowScreenFood.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                viewModel.checkAllowUseScreen.value = false
                viewModel.allowScreenFood.value = false

                }
            })

        binding.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }
        // Without a lifecycle owner, LiveData expressions in the layout would not update.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

}
