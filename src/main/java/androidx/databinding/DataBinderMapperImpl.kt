package androidx.databinding

import android.view.View
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.ActivityPdfViewerBinding
import unnamed.CreateAccountBinding
import unnamed.FragmentAuthenticationAccessBinding

/**
 * Maps each layout that the app inflates through DataBindingUtil to its binding class (the
 * data-binding compiler generates this class in a Gradle build).
 */
class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.fragment_authentication_access -> FragmentAuthenticationAccessBinding.bind(view, bindingComponent)
            R.layout.activity_pdf_viewer -> ActivityPdfViewerBinding.bind(view, bindingComponent)
            R.layout.fragment_authentication_create_account -> CreateAccountBinding.bind(view, bindingComponent)
            else -> null
        }

    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: Array<out View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
