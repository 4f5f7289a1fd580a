package unnamed

import android.content.Context

/** The app's global loader: screens that show it watch [visible]; hide() takes it off. */
object LoaderHelper {
    val visible = androidx.lifecycle.MutableLiveData<Boolean>()

    fun show(context: Context) = visible.postValue(true)

    fun hide(context: Context) = visible.postValue(false)
}
