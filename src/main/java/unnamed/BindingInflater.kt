package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/** DataBindingUtil.inflate under the name some screens use. */
object BindingInflater {
    fun <T : ViewDataBinding> inflate(
        inflater: LayoutInflater,
        layoutId: Int,
        parent: ViewGroup?,
        attachToParent: Boolean,
        bindingComponent: DataBindingComponent?
    ): T = DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, bindingComponent)

    /** inflate under the name the store screen uses. */
    fun <T : ViewDataBinding> c(
        inflater: LayoutInflater,
        layoutId: Int,
        parent: ViewGroup?,
        attachToParent: Boolean,
        bindingComponent: DataBindingComponent?
    ): T = inflate(inflater, layoutId, parent, attachToParent, bindingComponent)
}
