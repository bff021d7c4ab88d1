/*
 * Turns the board_transfer_activity layout into a holder of typed view references. inflate builds
 * the tree from that layout and passes its root to bind. bind finds three LinearLayouts (button1,
 * button2 and their container buttons), an ActionBar, a ListView and the TextView txt1. Only when
 * all six are present does it build the holder, with the root stored both as rootView and as
 * parentView. A missing child raises a NullPointerException that names it, so no holder is ever
 * built with a null field.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class BoardTransferActivityBinding implements ViewBinding {
    /**
     * A LinearLayout, not a Button widget, despite the name; the cast in bind requires that type.
     */
    public final LinearLayout button1;
    public final LinearLayout button2;
    public final LinearLayout buttons;
    public final ActionBar customActionBar;
    public final ListView listView;
    public final TextView txt1;
    private final RelativeLayout rootView;
    /**
     * Holds the same RelativeLayout as rootView, since bind passes one cast root into both.
     */
    public final RelativeLayout parentView;

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private BoardTransferActivityBinding(RelativeLayout rootView, LinearLayout button1, LinearLayout button2, LinearLayout buttons, ActionBar customActionBar, ListView listView, RelativeLayout parentView, TextView txt1) {
        this.rootView = rootView;
        this.button1 = button1;
        this.button2 = button2;
        this.buttons = buttons;
        this.customActionBar = customActionBar;
        this.listView = listView;
        this.parentView = parentView;
        this.txt1 = txt1;
    }

    /**
     * Produces a detached tree with no parent layout parameters.
     */
    public static BoardTransferActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaching is left to the explicit addView call, so with attachToParent true a null parent
     * throws there.
     */
    public static BoardTransferActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.board_transfer_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Six lookups nest in order: button1, button2, buttons, customActionBar, listView, txt1. A
     * null at any level skips every later lookup and falls through to the throw.
     */
    public static BoardTransferActivityBinding bind(View rootView) {
        int id = R.id.button1;
        LinearLayout button1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (button1 != null) {
            id = R.id.button2;
            LinearLayout button2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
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
                            // The RelativeLayout cast happens before txt1 is looked up, so a root
                            // of another type fails with ClassCastException at this point.
                            RelativeLayout parentView = (RelativeLayout) rootView;
                            id = R.id.txt1;
                            TextView txt1 = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (txt1 != null) {
                                return new BoardTransferActivityBinding((RelativeLayout) rootView, button1, button2, buttons, customActionBar, listView, parentView, txt1);
                            }
                        }
                    }
                }
            }
        }
        // id was last set to the view that came back null. For example, if button2 is missing, the
        // message names button2's resource and buttons is never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
