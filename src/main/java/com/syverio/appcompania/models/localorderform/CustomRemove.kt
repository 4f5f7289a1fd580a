package com.syverio.appcompania.models.localorderform

import java.io.Serializable

/** Custom data removed from the order form on a sync; the app sends it empty. */
class CustomRemove : Serializable
