/*
 * Stand-in for data binding's ViewStubProxy: the stub of a bound layout, with the binding that
 * holds it and the binding of what it inflates, when that is a bound layout.
 */
package android.databinding;

import android.view.ViewStub;

public class ViewStubProxy {
    private ViewDataBinding containingBinding;
    private ViewDataBinding binding;
    private final ViewStub viewStub;

    public ViewStubProxy(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    public void setContainingBinding(ViewDataBinding containingBinding) {
        this.containingBinding = containingBinding;
    }

    /**
     * Always null here. The library sets it when the stub inflates.
     */
    public ViewDataBinding getBinding() {
        return binding;
    }

    public ViewStub getViewStub() {
        return viewStub;
    }
}
