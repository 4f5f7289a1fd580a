package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.models.myshopping.DepartmentItem
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHomeViewModel

/** Observer of a tapped department; on MyShoppingHomeViewModel it becomes the department to open. */
class DepartmentSelectedObserver(private val owner: Any, private val index: Int) : Observer<DepartmentItem> {
    override fun onChanged(value: DepartmentItem) {
        if (owner is MyShoppingHomeViewModel) {
            owner.idDepartment = value.departmentName ?: ""
            owner.departmentNameToShow = value.departmentNameToShow ?: ""
        }
    }
}
