package unnamed

import androidx.databinding.BaseObservable

/** A list screen's options row: shown while it holds an option, hidden when empty. */
class ListOptionsState(var option: List<Int>) : BaseObservable()
