package unnamed

import android.content.Context
import com.syverio.appcompania.R

/** Permission helper of the screens; its companion holds the attributes CustomEditText reads. */
class GetPermissionUseCase(val context: Context) {

    companion object {
        /** The CustomEditText styleable: its attributes, in the index order CustomEditText reads. */
        val customEditTextStyleable: IntArray = R.styleable.CustomEditText
    }
}
