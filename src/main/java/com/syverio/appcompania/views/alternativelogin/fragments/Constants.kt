package com.syverio.appcompania.views.alternativelogin.fragments

/** Keys of Firestore appConfig/documentLengthsConfig read by the alternative login. */
object Constants {
    /** Maximum length of a cellphone. */
    const val CELLPHONE = "cellphone"
    /** Maximum length of an identification document. */
    const val IDENTIFICATION = "identification"
}
