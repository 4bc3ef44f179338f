/*
 * Stand-in for data binding's binding component type, under its shrunk name.
 */
package android.databinding;

public interface f {
}
