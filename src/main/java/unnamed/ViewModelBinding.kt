package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData

/**
 * Base of the hand-written bindings of the login screens (what the data-binding compiler writes in
 * a Gradle build): each text box is bound both ways to a view-model value (typing writes it, a
 * change shows it), and each observed value brings the views up to date at once (render).
 */
abstract class ViewModelBinding(
    bindingComponent: DataBindingComponent?,
    root: View
) : ViewDataBinding(bindingComponent, root, MAX_OBSERVED) {

    private val texts = mutableListOf<Pair<TextView, () -> androidx.lifecycle.MutableLiveData<String>?>>()
    private val shown = mutableListOf<() -> LiveData<*>?>()
    private var executing = false
    private var changedMeanwhile = false

    init {
        // The root carries its binding, which a rebind waiting for the view's attach looks up.
        setRootTag(root)
    }

    /** view shows value and writes what is typed into it; typed runs after each change. */
    protected fun twoWay(
        view: TextView,
        value: () -> androidx.lifecycle.MutableLiveData<String>?,
        typed: (String) -> Unit = {}
    ) {
        texts += view to value
        view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val liveData = value() ?: return
                // The view's text now, as data binding reads it: a watcher before this one that set
                // the text anew (a formatting field) leaves s the old, stale buffer.
                val text = view.text?.toString().orEmpty()
                if (liveData.value.orEmpty() != text) liveData.value = text
                typed(text)
            }
        })
    }

    /** A value render() shows. */
    protected fun observe(value: () -> LiveData<*>?) {
        shown += value
    }

    /** Brings the views up to date with the view model. */
    protected open fun render() {}

    /** The view model was set: the views show it. */
    protected fun bindViewModel() = executeBindings()

    override fun executeBindings() {
        if (executing) {
            changedMeanwhile = true
            return
        }
        executing = true
        do {
            changedMeanwhile = false
            var id = 0
            for ((view, value) in texts) {
                val liveData = value()
                updateLiveDataRegistration(id++, liveData)
                val text = liveData?.value.orEmpty()
                if (liveData != null && view.text.toString() != text) view.text = text
            }
            for (value in shown) updateLiveDataRegistration(id++, value())
            render()
        } while (changedMeanwhile)
        executing = false
    }

    /** An observed value changed: the views are brought up to date now. */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        executeBindings()
        return false
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun invalidateAll() = executeBindings()
    override fun hasPendingBindings(): Boolean = false

    companion object {
        private const val MAX_OBSERVED = 16
    }
}
