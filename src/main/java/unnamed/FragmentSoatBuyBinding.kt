/*
 * Loads the view model's soatUrl into the web view and re-renders when that URL changes.
 */
package unnamed

import android.view.View
import android.webkit.WebView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_soat_buy: the web view, which loads the view model's soatUrl. */
class FragmentSoatBuyBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val webView: WebView = root.findViewById(R.id.webView)
    /**
     * The last URL handed to the web view, so a render with the same URL does not reload the page.
     */
    private var loaded: String? = null

    var viewModel: BuySoatViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.soatUrl }
    }

    override fun render() {
        // A null URL keeps whatever page is showing.
        val url = viewModel?.soatUrl?.value ?: return
        if (url != loaded) {
            loaded = url
            webView.loadUrl(url)
        }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentSoatBuyBinding(bindingComponent, view)
    }
}
