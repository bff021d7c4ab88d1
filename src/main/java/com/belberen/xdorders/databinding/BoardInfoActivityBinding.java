/*
 * Turns the board_info_activity layout into a holder of typed view references. inflate builds the
 * tree from that layout and passes its root to bind. bind looks up the children button1, buttons
 * and footer (all LinearLayouts), an ActionBar, a ListView and the TextView priceLabel. When every
 * one is found, bind returns them with the root, which is stored twice: as rootView and as
 * parentView. Any missing child stops binding with a NullPointerException naming that id.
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

public final class BoardInfoActivityBinding implements ViewBinding {
    /**
     * Although named like a button, this is a LinearLayout; bind casts it as one, so the view at
     * that id must be a LinearLayout.
     */
    public final LinearLayout button1;
    public final LinearLayout buttons;
    public final ActionBar customActionBar;
    public final LinearLayout footer;
    public final ListView listView;
    public final TextView priceLabel;
    private final RelativeLayout rootView;
    /**
     * Same object as rootView; bind fills it from the root cast.
     */
    public final RelativeLayout parentView;

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private BoardInfoActivityBinding(RelativeLayout rootView, LinearLayout button1, LinearLayout buttons, ActionBar customActionBar, LinearLayout footer, ListView listView, RelativeLayout parentView, TextView priceLabel) {
        this.rootView = rootView;
        this.button1 = button1;
        this.buttons = buttons;
        this.customActionBar = customActionBar;
        this.footer = footer;
        this.listView = listView;
        this.parentView = parentView;
        this.priceLabel = priceLabel;
    }

    /**
     * Inflates with no parent, so the root is not attached and has no layout parameters from a
     * parent.
     */
    public static BoardInfoActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches by itself; addView does it afterwards, only on request, and then
     * needs a non-null parent.
     */
    public static BoardInfoActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.board_info_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks go in the order button1, buttons, customActionBar, footer, listView, priceLabel, each
     * nested inside the success of the one before.
     */
    public static BoardInfoActivityBinding bind(View rootView) {
        int id = R.id.button1;
        LinearLayout button1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (button1 != null) {
            id = R.id.buttons;
            LinearLayout buttons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (buttons != null) {
                id = R.id.customActionBar;
                ActionBar customActionBar = (ActionBar) ViewBindings.findChildViewById(rootView, id);
                if (customActionBar != null) {
                    id = R.id.footer;
                    LinearLayout footer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (footer != null) {
                        id = R.id.listView;
                        ListView listView = (ListView) ViewBindings.findChildViewById(rootView, id);
                        if (listView != null) {
                            // The root is cast to RelativeLayout in the middle of the checks,
                            // after listView and before priceLabel. A root of the wrong type
                            // therefore fails with ClassCastException before priceLabel is looked
                            // up.
                            RelativeLayout parentView = (RelativeLayout) rootView;
                            id = R.id.priceLabel;
                            TextView priceLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (priceLabel != null) {
                                return new BoardInfoActivityBinding((RelativeLayout) rootView, button1, buttons, customActionBar, footer, listView, parentView, priceLabel);
                            }
                        }
                    }
                }
            }
        }
        // id holds the last id assigned, which is the missing one. For example, if listView is
        // absent, the message carries listView's resource name and priceLabel is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
