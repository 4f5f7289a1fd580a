package unnamed

import androidx.lifecycle.AndroidViewModel

/** AndroidViewModel under its short name. */
typealias mf = AndroidViewModel
