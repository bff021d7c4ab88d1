/*
 * Turns the actions_listitems layout into a holder of an icon and four TextViews, txt1 to txt4.
 * inflate builds the tree from that layout and passes its root to bind. bind returns one immutable
 * object holding those children, the root, and the root again as parent. Unlike the nested checks
 * elsewhere, this bind throws right where a lookup fails.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class ActionsListitemsBinding implements ViewBinding {
    public final AppCompatImageView icon;
    /**
     * Not a separate child; bind stores the root itself here, so parent and rootView refer to the
     * same LinearLayout.
     */
    public final LinearLayout parent;
    private final LinearLayout rootView;
    public final TextView txt1;
    public final TextView txt2;
    public final TextView txt3;
    public final TextView txt4;

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private ActionsListitemsBinding(LinearLayout rootView, AppCompatImageView icon, LinearLayout parent, TextView txt1, TextView txt2, TextView txt3, TextView txt4) {
        this.rootView = rootView;
        this.icon = icon;
        this.parent = parent;
        this.txt1 = txt1;
        this.txt2 = txt2;
        this.txt3 = txt3;
        this.txt4 = txt4;
    }

    /**
     * Creates a detached row with no parent layout parameters.
     */
    public static ActionsListitemsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is used for layout parameters only; when attachToParent is true the root is added to
     * it by hand, so parent must then be non-null.
     */
    public static ActionsListitemsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.actions_listitems, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup is followed by its own immediate throw, so the first missing child ends binding
     * at once, in the order icon, txt1, txt2, txt3, txt4.
     */
    public static ActionsListitemsBinding bind(View rootView) {
        int id = R.id.icon;
        AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        // A missing icon raises the NullPointerException before the root is cast, so that error
        // comes first even if the root is not a LinearLayout.
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // Cast here rather than at construction, so a root of the wrong type fails with
        // ClassCastException before any txt lookup.
        LinearLayout parent = (LinearLayout) rootView;
        id = R.id.txt1;
        TextView txt1 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (txt1 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.txt2;
        TextView txt2 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (txt2 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.txt3;
        TextView txt3 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (txt3 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.txt4;
        TextView txt4 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (txt4 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // Only reached when all five children were found.
        return new ActionsListitemsBinding((LinearLayout) rootView, icon, parent, txt1, txt2, txt3, txt4);
    }
}
