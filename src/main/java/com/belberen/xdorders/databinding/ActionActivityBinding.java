/*
 * Turns the action_activity layout into a holder of typed view references. inflate builds the view
 * tree from that layout and passes its root to bind. bind looks up four required children by id:
 * two LinearLayouts, an ActionBar and a ListView. It wraps them with the root in one object whose
 * fields never change. A caller may also pass an already inflated root straight to bind, and a
 * missing child makes binding fail as a whole rather than return a partial holder.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class ActionActivityBinding implements ViewBinding {
    public final LinearLayout button1holder;
    public final ActionBar customActionBar;
    public final LinearLayout linbutton1;
    public final ListView listView;
    private final RelativeLayout rootView;
    /**
     * Refers to the same object as rootView, because bind assigns the cast root to both.
     */
    public final RelativeLayout parentView;

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private ActionActivityBinding(RelativeLayout rootView, LinearLayout button1holder, ActionBar customActionBar, LinearLayout linbutton1, ListView listView, RelativeLayout parentView) {
        this.rootView = rootView;
        this.button1holder = button1holder;
        this.customActionBar = customActionBar;
        this.linbutton1 = linbutton1;
        this.listView = listView;
        this.parentView = parentView;
    }

    /**
     * Passes a null parent and false, so the new tree is not attached to anything and gets no
     * layout parameters from a parent.
     */
    public static ActionActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so parent only supplies layout parameters and the
     * attach is done by hand. If attachToParent is true, parent must be non-null or addView
     * throws.
     */
    public static ActionActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.action_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup runs only if the previous one succeeded, in the order button1holder,
     * customActionBar, linbutton1, listView.
     */
    public static ActionActivityBinding bind(View rootView) {
        int id = R.id.button1holder;
        LinearLayout button1holder = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (button1holder != null) {
            id = R.id.customActionBar;
            ActionBar customActionBar = (ActionBar) ViewBindings.findChildViewById(rootView, id);
            if (customActionBar != null) {
                id = R.id.linbutton1;
                LinearLayout linbutton1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (linbutton1 != null) {
                    id = R.id.listView;
                    ListView listView = (ListView) ViewBindings.findChildViewById(rootView, id);
                    if (listView != null) {
                        RelativeLayout parentView = (RelativeLayout) rootView;
                        return new ActionActivityBinding((RelativeLayout) rootView, button1holder, customActionBar, linbutton1, listView, parentView);
                    }
                }
            }
        }
        // Reached only when a lookup returned null. id still holds the last id tried, so if
        // button1holder exists but customActionBar does not, the message names customActionBar's
        // resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
