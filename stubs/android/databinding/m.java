/*
 * Stand-in for data binding's view stub proxy, under its shrunk name: the stub of a bound layout,
 * with the binding that holds it (e) and the binding of what it inflates, when that is a bound
 * layout (b).
 */
package android.databinding;

import android.view.ViewStub;

public class m {
    public ViewDataBinding e;
    public ViewDataBinding b;
    private final ViewStub viewStub;

    public m(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    public ViewStub getViewStub() {
        return viewStub;
    }
}
