package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.AppViewModelFactory

/**
 * Activity whose layout comes from a view-binding class: inflateBinding() inflates it and sets it
 * as the content view, and setupViews() is the hook for the views' initial state.
 */
abstract class BaseBindingActivity<VB : ViewBinding>(
    private val inflate: (LayoutInflater) -> VB
) : AppCompatActivity() {

    lateinit var binding: VB
        private set

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModelFactory(application)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateBinding()
    }

    /** Inflates the binding and sets it as the content view, once; later calls return it. */
    fun inflateBinding(): VB {
        if (::binding.isInitialized) return binding
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        return binding
    }

    open fun setupViews() {}

    /** The screens draw their own toolbar from the layout, so the window's action bar is hidden. */
    open fun setupToolbar() {
        supportActionBar?.hide()
    }

    private var loadingDialog: AlertDialog? = null

    /** Shows or hides the screen's loading dialog. */
    fun setLoading(loading: Boolean) {
        if (loading) {
            val dialog = loadingDialog ?: createLoadingDialog(this).also { loadingDialog = it }
            if (!dialog.isShowing) dialog.show()
        } else {
            loadingDialog?.dismiss()
        }
    }
}
