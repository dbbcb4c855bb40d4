package androidx.databinding;

/**
 * The application's data binding component. The app's bindings use no instance binding adapters, so it
 * declares none.
 */
public interface DataBindingComponent {
}
