/*
 * Turns the boards_griditems layout into a holder for a grid cell. The root is a
 * SquareLinearLayout holding two TextViews, name and userName. inflate builds the tree from that
 * layout and passes its root to bind. bind returns the holder only when both texts are found, and
 * otherwise throws a NullPointerException naming the missing id.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.SquareLinearLayout;

public final class BoardsGriditemsBinding implements ViewBinding {
    /**
     * The root itself, not a child; bind passes the same object for lin1 and rootView.
     */
    public final SquareLinearLayout lin1;
    public final TextView name;
    private final SquareLinearLayout rootView;
    public final TextView userName;

    @Override
    public SquareLinearLayout getRoot() {
        return this.rootView;
    }

    private BoardsGriditemsBinding(SquareLinearLayout rootView, SquareLinearLayout lin1, TextView name, TextView userName) {
        this.rootView = rootView;
        this.lin1 = lin1;
        this.name = name;
        this.userName = userName;
    }

    public static BoardsGriditemsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout parameters to the inflater. It must be non-null when
     * attachToParent is true, because addView is then called on it.
     */
    public static BoardsGriditemsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.boards_griditems, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BoardsGriditemsBinding bind(View rootView) {
        // The root is cast before any lookup, so a root that is not a SquareLinearLayout fails
        // with ClassCastException before name or userName is searched.
        SquareLinearLayout lin1 = (SquareLinearLayout) rootView;
        int id = R.id.name;
        TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (name != null) {
            id = R.id.userName;
            TextView userName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (userName != null) {
                return new BoardsGriditemsBinding(lin1, lin1, name, userName);
            }
        }
        // id names whichever lookup failed, name first and then userName.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
