/*
 * Stand-in for data binding's ViewDataBinding, with the members that the generated bindings call:
 * maps the views of a bound layout to binding slots, sets the root tag and runs
 * pending bindings on the main thread after a rebind is requested.
 */
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

    /** The layouts that a bound layout includes. */
    public static class IncludedLayouts {
    }

    private boolean rebindPending;

    /**
     * Keeps none of its arguments, unlike the library's ViewDataBinding, which keeps the root and
     * one listener slot per local field.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
    }

    /**
     * Maps the views under root to slots: a "layout/..._N" or "binding_N" tag names slot N,
     * otherwise the view's id is looked up in viewsWithIds.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        // bindingComponent and includes are ignored, so an included layout's root is stored as a
        // plain view, where the library stores that layout's binding.
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = -1;
        if (view.getTag() instanceof String) {
            String tag = (String) view.getTag();
            if (tag.startsWith("layout/") || tag.startsWith("binding_")) {
                index = Integer.parseInt(tag.substring(tag.lastIndexOf('_') + 1));
            }
        }
        if (index < 0 && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /** Tags the root view with this binding. */
    protected void setRootTag(View root) {
        root.setTag(this);
    }

    /** Runs another binding's pending work now. */
    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other.hasPendingBindings()) {
            other.executeBindings();
        }
    }

    /** Schedules the pending work to run on the main thread, once for any number of requests. */
    protected void requestRebind() {
        if (rebindPending) {
            return;
        }
        rebindPending = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rebindPending = false;
                executeBindingsOn(ViewDataBinding.this);
            }
        });
    }

    /** Runs the pending work. */
    protected abstract void executeBindings();

    /** Marks everything for a rebind. */
    public abstract void invalidateAll();

    /** Whether work is pending. */
    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object variable);

    protected abstract boolean onFieldChange(int localFieldId, int fieldId);
}
