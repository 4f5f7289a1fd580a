/*
 * Decodes a Base64 string passed in the fragment arguments into a bitmap and shows it full screen
 * with the bottom navigation hidden. onCreateView must run first: it stores the argument string in
 * the view model and wires the error and click observers that onViewCreated's failure paths fire.
 * While the image is resumed, the stored flag "isSoatGenerated" is true, and SoatLobbyFragment
 * reads it on its next creation to choose where to navigate.
 */
package com.syverio.appcompania.views.soat.fragments

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider

import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.ProfileErrorObserver
import unnamed.ProfileUserObserver
import unnamed.SoatImageBinding
import unnamed.SoatImageViewModel
import unnamed.StorageDataHelper
import unnamed.ViewBindingFragment
import unnamed.showErrorDialog

class SoatImageFragment : ViewBindingFragment() {

    private lateinit var binding: SoatImageBinding
    private lateinit var viewModel: SoatImageViewModel
    /**
     * Stays 0 when there are no arguments, and becomes 1 when arguments exist but lack
     * "fromConsultation".
     */
    private var fromConsultation = DEFAULT_INDEX

    private lateinit var storageDataHelper: StorageDataHelper
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        BottomNavigationVisibilityUtil.setVisibility(
            viewLifecycleOwner.lifecycle,
            homeActivityViewModel,
            false
        )

        viewModel = ViewModelProvider(this)[SoatImageViewModel::class.java]

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_soat_image, container, false)
        binding.soatImageViewModel = viewModel

        arguments?.let { bundle ->
            viewModel.soat = bundle.getString("soatString") ?: ""
            // Integer.parseInt throws NumberFormatException for a non-numeric value, which is not
            // caught here.
            fromConsultation = Integer.parseInt(bundle.getString("fromConsultation") ?: "1")
        }

        viewModel.onError.observe(viewLifecycleOwner, ProfileErrorObserver(this, 9))

        viewModel.onClick.observe(viewLifecycleOwner, ProfileUserObserver(this, 14))

        storageDataHelper = StorageDataHelper(requireContext())

        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    // The flag is only set while the generated SOAT image is on screen
    override fun onPause() {
        super.onPause()
        storageDataHelper.saveBoolean("isSoatGenerated", false)
    }

    override fun onResume() {
        super.onResume()
        storageDataHelper.saveBoolean("isSoatGenerated", true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // A malformed string makes Base64.decode throw IllegalArgumentException, so byteArray
            // keeps its earlier value and onClick is posted for later delivery.
            viewModel.byteArray = Base64.decode(viewModel.soat, Base64.DEFAULT)
        } catch (exception: Exception) {
            viewModel.onClick.postValue(true)
        }
        
        val bmp =
            try {
                // A null byteArray makes the !! throw, and the catch turns that into a null
                // bitmap, as does data BitmapFactory cannot decode.
                BitmapFactory.decodeByteArray(viewModel.byteArray!!, 0, viewModel.byteArray!!.size)
            } catch (e: Exception) {
                null
            }

        if (bmp != null) {
            binding.imageViewSoatImage.setImageBitmap(bmp)
        } else {
            showErrorDialog(requireContext())
            // Set with value rather than postValue, so the observer runs right away on the main
            // thread.
            viewModel.onError.value = true
        }
    }
}
