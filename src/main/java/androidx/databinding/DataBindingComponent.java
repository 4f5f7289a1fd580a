package androidx.databinding;

/**
 * The binding component that the data-binding compiler generates for an app; this app's layouts
 * use no binding adapters that need one, so it is empty.
 */
public interface DataBindingComponent {
}
