/*
 * Holds one discount department as a Gson-mapped, Serializable data class with mutable flags that
 * screens can toggle in place. The secondary constructor delegates to the primary one, so
 * departmentImage stays null and showCategories stays false.
 */
package com.syverio.appcompania.models.newmydiscount

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DiscountDepartment(
    @SerializedName("isSelected") var isSelected: Boolean = false,
    @SerializedName("departmentId") var departmentId: String?,
    @SerializedName("departmentName") var departmentName: String?,
    @SerializedName("departmentImage") var departmentImage: String? = null,
    @SerializedName("departmentOrder") var departmentOrder: Long? = null,
    @SerializedName("isVisible") var isVisible: Boolean = false,
    @SerializedName("isKiller") var isKiller: Boolean = false,
    @SerializedName("showCategories") var showCategories: Boolean? = false,
): Serializable {
    /**
     * A department as the Mi descuento home builds it: id is its name, nameSwitchCategories marks
     * the "Hot Sale" (killer) department.
     */
    constructor(
        id: String?,
        departmentId: String?,
        visible: Boolean,
        departmentOrder: Long? = null,
        nameSwitchCategories: Boolean = false,
        selected: Boolean = false
    ) : this(
        isSelected = selected, departmentId = departmentId, departmentName = id,
        departmentOrder = departmentOrder, isVisible = visible, isKiller = nameSwitchCategories
    )

    /** isVisible and isSelected under the names the home uses. */
    var visible: Boolean
        /**
         * Without these JvmName annotations, the setters of visible and selected would get the
         * same JVM names as the generated setters of isVisible and isSelected, and the class would
         * not compile. The aliases have no backing fields, so Gson never serializes them.
         */
        @JvmName("visibleAlias") get() = isVisible
        @JvmName("visibleAlias") set(value) { isVisible = value }
    var selected: Boolean
        @JvmName("selectedAlias") get() = isSelected
        @JvmName("selectedAlias") set(value) { isSelected = value }
}
