/*
 * Shows legal terms read from the Firestore collection "nativeLegalTerms", sorted by its "order"
 * field. The list arrives through a snapshot listener, which receives a fresh model list and this
 * fragment. The adapter's item LiveData is observed for the view's lifecycle. The listener
 * registration is kept in a field so onDestroyView can stop updates once the view is gone. On
 * every resume the support action bar is shown again, which undoes its hiding on the address
 * screen.
 */
package com.syverio.appcompania.views.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import unnamed.FragmentClickListener
import com.syverio.appcompania.models.account.LegalTermsModel
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.LegalTermsAdapter
import unnamed.LegalTermsBaseFragment
import unnamed.LegalTermsBinding
import unnamed.LegalTermsSnapshotListener
import unnamed.ProfileOrdersObserver

class LegalTermsFragment: LegalTermsBaseFragment() {

    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    lateinit var binding: LegalTermsBinding

    /**
     * Created once per fragment instance, so the same adapter and its items survive a view being
     * destroyed and rebuilt.
     */
    var adapter = LegalTermsAdapter(arrayListOf())

    private var legalTermsRegistration: ListenerRegistration? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        BottomNavigationVisibilityUtil.setVisibility(viewLifecycleOwner.lifecycle, homeActivityViewModel, false)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_legal_terms, container, false)

        binding.recyclerView.adapter = adapter

        binding.header.backButton.setOnClickListener(FragmentClickListener(this, 18))

        adapter.items.observe(viewLifecycleOwner, ProfileOrdersObserver(this, 4))

        // Initial state before any snapshot arrives: the list is hidden and the progress view is
        // visible.
        binding.recyclerView.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE

        val db = FirebaseFirestore.getInstance()

        // Firestore sorts ascending on "order", and documents lacking that field are left out of
        // the results.
        val legalTermsCollection = db.collection("nativeLegalTerms").orderBy("order")

        // A new, empty list is made on each view creation and handed to the listener to fill.
        val legalTermsModelArray = arrayListOf<LegalTermsModel>()

        // Firestore calls the listener with the current results and again on each change until the
        // registration is removed.
        legalTermsRegistration = legalTermsCollection.addSnapshotListener(LegalTermsSnapshotListener(legalTermsModelArray, this, 3))

        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onDestroyView() {
        // Removing before super stops snapshots that would touch a destroyed view, and nulling the
        // field makes a repeated call a no-op.
        legalTermsRegistration?.remove()
        legalTermsRegistration = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The cast throws if the host is not an AppCompatActivity.
        val activity = (activity as AppCompatActivity)
        activity.supportActionBar?.show()
    }
}
