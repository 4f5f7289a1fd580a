/*
 * Holds optional add and remove parts, each defaulting to null.
 */
package com.syverio.appcompania.models.localorderform

data class CustomData(val add: CustomAdd? = null, val remove: CustomRemove? = null) {



}
