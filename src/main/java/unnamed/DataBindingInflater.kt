package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/** DataBindingUtil.inflate under another name some screens use. */
object DataBindingInflater {
    fun <T : ViewDataBinding> inflate(
        inflater: LayoutInflater,
        layoutId: Int,
        parent: ViewGroup?,
        attachToParent: Boolean,
        bindingComponent: DataBindingComponent?
    ): T = DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, bindingComponent)

    /** The same inflate as Kotlin's checked form writes it: the receiver and its name, then the call and its text. */
    fun inflate(
        receiver: Any?, receiverName: String, inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?,
        attachToParent: Boolean, bindingComponent: DataBindingComponent?, callText: String
    ): ViewDataBinding {
        requireNotNull(receiver) { receiverName }
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, bindingComponent)
            ?: throw NullPointerException(callText)
    }
}
