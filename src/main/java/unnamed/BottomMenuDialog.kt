package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The sheet dialog of a bottom menu (the wallet's "how it works"), for the fragment that shows it. */
class BottomMenuDialog(val fragment: Fragment, context: Context, theme: Int) : BottomSheetDialog(context, theme)
