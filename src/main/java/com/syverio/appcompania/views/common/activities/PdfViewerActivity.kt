/*
 * Shows a PDF from the "url" extra, with the "name" extra as the toolbar title, and keeps a
 * loading overlay up until the file is ready. As PdfDownloader.Listener, the activity gets
 * onProgress to move the progress bar, onFileReady to build the page adapter and show the pages,
 * and onFailure to offer a dialog that closes the screen. At the same time the ViewModel's loadPdf
 * is started, and maintenanceMode is observed to block the screen with a non-cancellable dialog.
 * onDestroy frees the page bitmaps and the renderer that the adapter holds.
 */
package com.syverio.appcompania.views.common.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.ActivityPdfViewerBinding
import com.syverio.appcompania.viewmodels.common.PdfViewerActivityViewModel
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.PdfDownloader
import unnamed.PdfPageAdapter
import unnamed.PdfPagesView
import unnamed.Resource
import unnamed.createConfirmDialog
import unnamed.showConfirmDialog

class PdfViewerActivity : BaseActivity(), PdfDownloader.Listener {
    lateinit var url: String
    private lateinit var binding : ActivityPdfViewerBinding
    private var pagesView: PdfPagesView? = null
    private var pageAdapter : PdfPageAdapter? = null
    private val viewModel: PdfViewerActivityViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pdf_viewer)

        // The overlay stays visible until onFileReady hides it; onFailure and the maintenance
        // branches leave it showing.
        binding.loadingContainer.setVisibility(View.VISIBLE)
        binding.loadingIndicator.show()

        url = intent.getStringExtra("url") ?: ""
        val name = intent.getStringExtra("name") ?: ""

        binding.toolbar.setTitle(name)
        binding.toolbar.backButton.setOnClickListener { this.finish() }
        // The view is only created here and is attached to the layout in onFileReady, once a file
        // exists.
        pagesView = PdfPagesView(applicationContext,url,this)

        // Tomando el modo mantenimiento
        val model = viewModel
        model.viewModelScope.launch {
            model.loadPdf()
        }
        // The when branches run inside consumeEvent; Loading needs no action because the overlay
        // is already showing.
        viewModel.maintenanceMode.observe(this, Observer { res ->
            res.consumeEvent {
                when(it){
                    is Resource.Loading -> {
                    }
                    is Resource.Error -> {
                        binding.progressBar.setVisibility(View.GONE)
                        showConfirmDialog(title=R.string.alert_warning,message=R.string.mantemniendo_mode,cancellable = false){
                            finish()
                        }
                    }
                    is Resource.Success -> {
                        val modo = it.data
                        modo?.let { m ->
                            if (m.success && m.codigoModo == 2) {
                                binding.progressBar.setVisibility(View.GONE)
                                showConfirmDialog(title=R.string.alert_info,message=R.string.mantemniendo_mode,cancellable = false){
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    companion object {
    const val INITIAL_VALUE: Int = 0 }

    override fun onDestroy() {
        super.onDestroy()
        // Each cached bitmap is recycled and its slot cleared, and then the renderer is closed;
        // nothing is freed when no adapter was built.
        pageAdapter?.let {
            it.pageCache?.let { pageCache ->

                for (i in 0 until pageCache.count) {
                    if (pageCache.bitmaps[i] != null) {
                        pageCache.bitmaps[i]!!.recycle()
                        pageCache.bitmaps[i] = null
                    }
                }
            }
            it.renderer?.close()
        }
    }

    override fun onFileReady(filePath: String, url: String) {
        // Only the part after the last '/' is passed on, so "/cache/files/report.pdf" gives
        // "report.pdf"; a path with no '/' is passed whole, since lastIndexOf returns -1.
        pageAdapter = PdfPageAdapter(this, filePath.substring(filePath.lastIndexOf('/') + 1))
        // The non-null assertion relies on onCreate having already created pagesView.
        pagesView!!.setAdapter(pageAdapter!!)
        binding.pagesContainer.addView(pagesView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.progressBar.setVisibility(View.GONE)
        binding.loadingContainer.setVisibility(View.GONE)
        binding.loadingIndicator.hide()
    }

    override fun onFailure(e: Exception) {
        binding.progressBar.setVisibility(View.GONE)
        createConfirmDialog(this) { this.finish() }.show()
    }

    override fun onProgress(bytes: Int, total: Int) {
        // Float division keeps the fraction, so 512 of 2048 bytes gives 25 where integer division
        // would give 0.
        val percent: Float = bytes.toFloat() / total * 100
        binding.progressBar.setProgress(percent.toInt())
    }
}
