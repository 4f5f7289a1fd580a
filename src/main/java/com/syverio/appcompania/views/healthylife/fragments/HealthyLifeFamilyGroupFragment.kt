/*
 * Screen that lists the user's family groups. Groups are added through a form dialog and removed
 * by swiping and then confirming. Every list change goes through the view model's familyGroups
 * LiveData: dialog callbacks edit that list in place and re-post it, and deletions go to the
 * repository, whose callbacks receive the view model. onCreateView must run before
 * showAddFamilyGroupDialog or showDeleteConfirmation, because it assigns the binding, the view
 * model and the analytics helper those methods rely on.
 */
package com.syverio.appcompania.views.healthylife.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.syverio.appcompania.R
import com.syverio.appcompania.models.utilities.ConfirmIDialogModel
import com.syverio.appcompania.viewmodels.profile.UpdateProfileViewModel

import repository.healthylife.HealthyLifeRepository

import unnamed.AddFamilyGroupClickListener
import unnamed.BackButtonClickListener
import unnamed.BaseFragment
import unnamed.CartObserver
import unnamed.ContinueButtonClickListener
import unnamed.DeleteFamilyGroupErrorCallback
import unnamed.DeleteFamilyGroupSuccessCallback
import unnamed.Environment
import unnamed.ErrorObserver
import unnamed.FamilyGroup
import unnamed.FamilyGroupFormDialog
import unnamed.FamilyGroupSwipeCallback
import unnamed.FamilyGroupViewModel
import unnamed.FirebaseAnalyticsHelper
import unnamed.GenderChangeObserver
import unnamed.HealthyLifeFamilyGroupBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.InfoButtonClickListener
import unnamed.LifecycleHelpers
import unnamed.LoadingObserver
import unnamed.NextButtonClickListener
import unnamed.QuantitySetterCallback
import unnamed.SharedPreferenceUtils
import unnamed.showConfirmDialog

class HealthyLifeFamilyGroupFragment : BaseFragment() {
    private lateinit var binding: HealthyLifeFamilyGroupBinding
    private lateinit var viewModel: FamilyGroupViewModel
    private val profileViewModel: UpdateProfileViewModel by viewModels()
    /**
     * A single dialog instance serves the whole fragment, and its callbacks are references to this
     * fragment's methods. showAddFamilyGroupDialog reconfigures it before each use, and the
     * isAdded check stops it from being shown twice.
     */
    private val dialog = FamilyGroupFormDialog(
        onBackButtonIcon = ::onBackNoAction,
        onAddListAction = ::onBackAdded,
        onUpdateListAction = ::onBackUpdated,
    )

    lateinit var swipeCallback: FamilyGroupSwipeCallback
    lateinit var firebaseAnalytics: FirebaseAnalyticsHelper

    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Configuración inicial
        val context = requireContext()
        // This lateinit field is assigned only here. showAddFamilyGroupDialog reads it, so calling
        // that method before onCreateView throws.
        firebaseAnalytics = FirebaseAnalyticsHelper(context)
        firebaseAnalytics.trackScreen("Informacion de grupo familiar","Home","Analisis :: Vida Sana")

        // ViewModel
        val lifecycle = viewLifecycleOwner.lifecycle
        LifecycleHelpers.attach(lifecycle, "lifecycle", homeActivityViewModel, "homeActivityViewModel",
            homeActivityViewModel, false)

        // Binding
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_healthy_life_family_group, container, false, null)
        // The view model is scoped to this fragment, so the list and adapter belong to the
        // fragment rather than to the activity.
        viewModel =
            ViewModelProvider(this).get(FamilyGroupViewModel::class.java)
        binding.viewModel = viewModel

        // loadProfile is started before the observer is attached; LiveData still delivers the
        // latest value once observation begins.
        profileViewModel.loadProfile()
        profileViewModel.isProfileSaved.observe(viewLifecycleOwner, LoadingObserver(this, 20))

        // Event handlers
        binding.addFamilyGroupButton.setOnClickListener(
            AddFamilyGroupClickListener(this, 19)
        )
        binding.nextButton.setOnClickListener(NextButtonClickListener(this, 17))
        binding.backButton.setOnClickListener(BackButtonClickListener(this, 15))
        binding.infoLayout.infoButton.setOnClickListener(InfoButtonClickListener(this, 15))
        binding.continueButton.setOnClickListener(ContinueButtonClickListener(this, 17))

        // Recycler View setup
        binding.familyGroupList.adapter = viewModel.familyGroupAdapter
        binding.familyGroupList.layoutManager = LinearLayoutManager(context)

        viewModel.isError.observe(viewLifecycleOwner, GenderChangeObserver(this, 24))

        // Setup Swipe callback
        swipeCallback =
            FamilyGroupSwipeCallback(this, requireContext(), binding.familyGroupList, mutableListOf<View>())

        // Attach the swipe callback to the RecyclerView
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        // Attaching this helper gives the list swipe gestures, which are handled by swipeCallback.
        itemTouchHelper.attachToRecyclerView(binding.familyGroupList)
        viewModel.familyGroupAdapter.deleteRequests.observe(
            viewLifecycleOwner,
            ErrorObserver(this, 17)
        )

        // Loading
        viewModel.isLoading.observe(
            viewLifecycleOwner,
            QuantitySetterCallback(this, 19)
        )

        viewModel.familyGroupAdapter.selectionChanges.observe(
            viewLifecycleOwner,
            CartObserver(this, 26)
        )

        // Binding expressions only react to LiveData changes once a lifecycle owner is set.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /**
     * The item at position is replaced in the existing list, and the same list is posted again so
     * observers are notified. position must be a valid index in the current list. If the LiveData
     * holds null, nothing changes, but the dialog is still dismissed.
     */
    private fun onBackUpdated(familyGroup: FamilyGroup, position: Int) {
        viewModel.familyGroups.getValue()?.set(position, familyGroup)
        viewModel.familyGroups.postValue(viewModel.familyGroups.getValue())
        dialog.dismissDialog()
    }

    private fun onBackNoAction() {
        dialog.dismissDialog()
    }

    /**
     * The new group is inserted at DEFAULT_INDEX, so it appears first. For example, [A, B] becomes
     * [new, A, B]. A null list is left untouched.
     */
    private fun onBackAdded(familyGroup: FamilyGroup) {
        viewModel.familyGroups.getValue()?.let {
            it.add(DEFAULT_INDEX, familyGroup)
            viewModel.familyGroups.postValue(it)
        }
        dialog.dismissDialog()
    }

    fun showAddFamilyGroupDialog() {
        firebaseAnalytics.trackEvent("Informacion de grupo familiar",
            "Analisis :: Vida Sana",
            "Añadir mi grupo familiar",
            "Click")
        firebaseAnalytics.trackScreen("Agrega a tu grupo familiar",
            "Informacion de grupo familiar",
            "Analisis :: Vida Sana")
        // The selected group is cleared so that a group chosen earlier does not carry over into
        // this add.
        dialog.mode = 1
        dialog.selectedFamilyGroup = null
        // Relations are passed to the dialog only if the view model has already loaded them;
        // otherwise the dialog keeps whatever it had.
        viewModel.relations.getValue()?.let {
            dialog.setRelations(it)
        }
        // This guard prevents a second show of the same fragment instance, for example after a
        // repeated tap.
        if (!dialog.isAdded) {
            dialog.show(requireActivity().supportFragmentManager, "MyListsFormFragment")
        }
    }

    /**
     * Asks the user to confirm before deleting. When accepted, a group without an id goes to
     * noCard and nothing is deleted. A group with an id turns on loading and is deleted through
     * the repository, and position is handed to the success callback.
     */
    fun showDeleteConfirmation(familyGroup: FamilyGroup, position: Int) {
        val dialogModel = ConfirmIDialogModel(
            descriptionText = getString(R.string.str_healthylife_familygroup_deletemessage),
            titleButton = getString(R.string.deliverymethods_delete_address),
            titleButtonSecond = getString(R.string.otp_cancel_modal_reenviar_otp),
        )
        requireContext().run {
            showConfirmDialog(
                iDialogModel = dialogModel,
                onAccept = {
                    if (familyGroup.id == null) {
                        noCard(context, null)
                    }
                    familyGroup.id?.let { id ->
                        viewModel.isLoading.postValue(true)
                        // A null result means there is no session, so the request is skipped.
                        val tokens = SharedPreferenceUtils.getAppTokens(viewModel.app, 1)
                        if (tokens != null) {
                            HealthyLifeRepository().deleteFamilyGroup(
                                Environment.PROD,
                                tokens.iaccessToken,
                                tokens.accessToken,
                                id,
                                "exito",
                                DeleteFamilyGroupSuccessCallback(viewModel, position),
                                DeleteFamilyGroupErrorCallback(viewModel)
                            )
                        } else {
                            // No session tokens available
                            viewModel.isLoading.postValue(false)
                            viewModel.isError.postValue(true)
                        }
                    }
                },
                onCancel = {})
        }.show()
    }

    companion object {
        /**
         * This index is where onBackAdded inserts new groups, namely the top of the list.
         */
        const val DEFAULT_INDEX: Int = 0
    }
}
