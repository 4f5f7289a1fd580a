package unnamed

import android.os.Bundle
import android.view.LayoutInflater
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
    }

    fun inflateBinding(): VB {
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        return binding
    }

    open fun setupViews() {}
}
