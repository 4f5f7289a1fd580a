package unnamed

import android.content.Context

/** A field of the account form that is checked in code rather than shown (the age check). */
class FormField(val context: Context)
