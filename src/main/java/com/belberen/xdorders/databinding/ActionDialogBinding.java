/*
 * Turns the action_dialog layout into a holder of typed view references. inflate builds the tree
 * from that layout and passes its root to bind. bind looks up two Buttons, the LinearLayout named
 * buttons, an ActionBar and a ListView, and returns them with the root only when all five are
 * found. The returned object exposes the views as final fields, with the root reachable through
 * getRoot.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class ActionDialogBinding implements ViewBinding {
    public final Button button1;
    public final Button button2;
    public final LinearLayout buttons;
    public final ActionBar customActionBar;
    public final ListView listView;
    private final RelativeLayout rootView;

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private ActionDialogBinding(RelativeLayout rootView, Button button1, Button button2, LinearLayout buttons, ActionBar customActionBar, ListView listView) {
        this.rootView = rootView;
        this.button1 = button1;
        this.button2 = button2;
        this.buttons = buttons;
        this.customActionBar = customActionBar;
        this.listView = listView;
    }

    /**
     * With a null parent and attachToParent false, the view is created detached and without parent
     * layout parameters.
     */
    public static ActionDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation itself never attaches; when attachToParent is true, the root is added to parent
     * afterwards, so parent must then be non-null.
     */
    public static ActionDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.action_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups go in a fixed order: button1, button2, buttons, customActionBar, listView. The root
     * is cast to RelativeLayout only after all five are found, so a root of another type fails
     * with ClassCastException only when the tree is otherwise complete.
     */
    public static ActionDialogBinding bind(View rootView) {
        int id = R.id.button1;
        Button button1 = (Button) ViewBindings.findChildViewById(rootView, id);
        if (button1 != null) {
            id = R.id.button2;
            Button button2 = (Button) ViewBindings.findChildViewById(rootView, id);
            if (button2 != null) {
                id = R.id.buttons;
                LinearLayout buttons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (buttons != null) {
                    id = R.id.customActionBar;
                    ActionBar customActionBar = (ActionBar) ViewBindings.findChildViewById(rootView, id);
                    if (customActionBar != null) {
                        id = R.id.listView;
                        ListView listView = (ListView) ViewBindings.findChildViewById(rootView, id);
                        if (listView != null) {
                            return new ActionDialogBinding((RelativeLayout) rootView, button1, button2, buttons, customActionBar, listView);
                        }
                    }
                }
            }
        }
        // id is reassigned before every lookup, so it names the first view that was missing. For
        // example, with button1 and button2 present but buttons absent, the message carries the
        // resource name of R.id.buttons.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
