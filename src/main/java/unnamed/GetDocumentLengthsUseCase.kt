package unnamed

import android.app.Application

/** The document lengths of the Puntos Colombia form; the link screen takes DocumentLengthsConfig's defaults. */
class GetDocumentLengthsUseCase(val context: Application)
