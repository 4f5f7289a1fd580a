/*
 * Pairs an id with a name, both empty until set.
 */
package com.syverio.appcompania.models.utilities

class CustomAdapterModel() {
    var id: String = ""
    var name: String = ""

    constructor(id: String, name:String) : this(){
        this.id = id
        this.name = name
    }

    /**
     * Only the name appears; the id is left out.
     */
    override fun toString(): String {
        return name
    }
}
