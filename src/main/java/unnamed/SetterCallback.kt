package unnamed

import androidx.lifecycle.Observer

/** A LiveData observer that takes any value its type accepts (onChanged). */
fun interface SetterCallback<in T> : Observer<@UnsafeVariance T>
