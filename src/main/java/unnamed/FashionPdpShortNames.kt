package unnamed

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.RequestBuilder

/** Members under the short names the fashion product page calls them by: k0 = show, i = show, l = centerCrop. */
fun DialogFragment.k0(manager: FragmentManager, tag: String?) = show(manager, tag)

fun CustomSnackbar.i() = show()

fun <T> RequestBuilder<T>.l(): RequestBuilder<T> = centerCrop()

/** AppTokens' values under the getter names Java-style callers use. */
fun AppTokens.getIaccessToken(): String = iaccessToken

fun AppTokens.getAccessToken(): String = accessToken
