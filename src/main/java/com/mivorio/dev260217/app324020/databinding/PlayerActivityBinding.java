/*
 * Binds the player layout's views to typed fields. The constructor walks the root view once
 * through mapBindings, casts each slot of the returned array to its field, wraps the two ViewStubs
 * in proxies, and then marks the binding dirty. The layout has no variables or observable fields,
 * so a rebind only forwards executeBindingsOn to the stub layouts that have already been inflated.
 * mDirtyFlags, read and written under the instance lock, is the only mutable state.
 */
package com.mivorio.dev260217.app324020.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivorio.dev260217.app324020.R;

public final class PlayerActivityBinding extends ViewDataBinding {
    /**
     * There are no included layouts, so mapBindings receives null and fills no include slots.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array, so R.id.app_bar lands in slot 3, which later
     * becomes appBarStub. Slots 0 and 1 have no id entry here; those views carry tags, which the
     * constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ViewStubProxy appBarStub;
    public final ImageView backgroundImage;
    public final FrameLayout bannerAdStaticContainer;
    public final View bannerDivider;
    public final View bannerScrim;
    public final Space bannerScrimStart;
    public final LinearLayout contentAdLayout;
    public final CoordinatorLayout coordinatorLayout;
    public final DrawerLayout drawerLayout;
    /**
     * Starts at -1, with every bit set, so the binding counts as pending before the constructor's
     * invalidateAll() sets it to 1. Only 0 means clean.
     */
    private long mDirtyFlags = -1;
    public final ViewStubProxy musicControlsStub;

    static {
        sViewsWithIds.put(R.id.background_image, 2);
        sViewsWithIds.put(R.id.app_bar, 3);
        sViewsWithIds.put(R.id.music_controls, 4);
        sViewsWithIds.put(R.id.bannerScrimStart, 5);
        sViewsWithIds.put(R.id.bannerScrim, 6);
        sViewsWithIds.put(R.id.bannerDivider, 7);
        sViewsWithIds.put(R.id.bannerAdStaticContainer, 8);
        sViewsWithIds.put(R.id.contentAdLayout, 9);
    }

    public PlayerActivityBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 means no local observable fields, which is why onFieldChange has nothing to react
        // to.
        super(bindingComponent, root, 0);
        // The array holds 10 slots, numbered 0 to 9, one per mapped view. Each cast below assumes
        // its slot holds that view type, so a layout whose view type differs throws
        // ClassCastException here.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appBarStub = new ViewStubProxy((ViewStub) bindings[3]);
        // Lets the proxy bind the stub's layout to this parent once it is inflated. Until then,
        // getBinding() returns null.
        this.appBarStub.setContainingBinding(this);
        this.backgroundImage = (ImageView) bindings[2];
        this.bannerAdStaticContainer = (FrameLayout) bindings[8];
        this.bannerDivider = (View) bindings[7];
        this.bannerScrim = (View) bindings[6];
        this.bannerScrimStart = (Space) bindings[5];
        this.contentAdLayout = (LinearLayout) bindings[9];
        this.drawerLayout = (DrawerLayout) bindings[0];
        // Clears the tag that mapBindings read, so later getTag() calls on this view return null.
        this.drawerLayout.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) bindings[1];
        this.coordinatorLayout.setTag(null);
        this.musicControlsStub = new ViewStubProxy((ViewStub) bindings[4]);
        this.musicControlsStub.setContainingBinding(this);
        // Stores this binding on the root view, where DataBindingUtil.getBinding(root) looks it
        // up.
        setRootTag(root);
        // Runs last, after every final field is set, so mDirtyFlags ends at 1 and
        // hasPendingBindings() reports pending work.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        // Reset under the same lock hasPendingBindings() uses, so an invalidateAll() call landing
        // after this point leaves the flags nonzero again.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
        // A stub whose binding is still null is skipped.
        if (this.appBarStub.getBinding() != null) {
            executeBindingsOn(this.appBarStub.getBinding());
        }
        if (this.musicControlsStub.getBinding() != null) {
            executeBindingsOn(this.musicControlsStub.getBinding());
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // Schedules executeBindings() through the framework instead of running it immediately.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, including the initial -1, counts as pending.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is accepted and the value is dropped.
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId) {
        // With zero registered observables, no field change can arrive, so nothing is handled.
        return false;
    }
}
