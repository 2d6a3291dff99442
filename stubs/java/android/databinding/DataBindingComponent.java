/*
 * Stand-in for the data-binding runtime's DataBindingComponent (the runtime of the version the
 * generated binding classes were made for is not served here). The app has only static binding
 * adapters, so the component carries nothing.
 */
package android.databinding;

public interface DataBindingComponent {
}
