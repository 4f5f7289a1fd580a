package com.syverio.appcompania.models.localorderform

import java.io.Serializable

/** Custom data added to the order form on a sync; the app sends it empty. */
class CustomAdd : Serializable
