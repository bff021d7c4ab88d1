/*
 * Turns the action_listitems layout into a holder of seventeen typed child views: sixteen
 * TextViews and one AppCompatImageView. Most of them come in label and field pairs for action,
 * customer, id, result, table, time and user. The exceptions are peopleLabel paired with
 * personsField, and the single icon. inflate builds the tree from that layout and passes its root
 * to bind. bind finds every child by id and, only when all are present, casts the root to
 * LinearLayout and stores everything in final fields. A caller that already has an inflated row
 * view can call bind directly. In every case, a missing child ends in a NullPointerException
 * naming it instead of a holder with null fields.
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

/**
 * Instances come only from bind, because the constructor is private, so every field of a returned
 * object holds a view that was found.
 */
public final class ActionListitemsBinding implements ViewBinding {
    public final TextView actionField;
    public final TextView actionLabel;
    public final TextView customerField;
    public final TextView customerLabel;
    /**
     * The only non-text child; bind casts it to AppCompatImageView, so a plain ImageView at that
     * id would fail with ClassCastException.
     */
    public final AppCompatImageView icon;
    public final TextView idField;
    public final TextView idLabel;
    public final TextView peopleLabel;
    public final TextView personsField;
    public final TextView resultField;
    public final TextView resultLabel;
    /**
     * Kept private and exposed through getRoot, which returns it typed as LinearLayout rather than
     * a plain View.
     */
    private final LinearLayout rootView;
    public final TextView tableField;
    public final TextView tableLabel;
    public final TextView timeField;
    public final TextView timeLabel;
    public final TextView userField;
    public final TextView userLabel;

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Stores each argument as given; it checks nothing itself, because bind has already made sure
     * that none is null.
     */
    private ActionListitemsBinding(LinearLayout rootView, TextView actionField, TextView actionLabel, TextView customerField, TextView customerLabel, AppCompatImageView icon, TextView idField, TextView idLabel, TextView peopleLabel, TextView personsField, TextView resultField, TextView resultLabel, TextView tableField, TextView tableLabel, TextView timeField, TextView timeLabel, TextView userField, TextView userLabel) {
        this.rootView = rootView;
        this.actionField = actionField;
        this.actionLabel = actionLabel;
        this.customerField = customerField;
        this.customerLabel = customerLabel;
        this.icon = icon;
        this.idField = idField;
        this.idLabel = idLabel;
        this.peopleLabel = peopleLabel;
        this.personsField = personsField;
        this.resultField = resultField;
        this.resultLabel = resultLabel;
        this.tableField = tableField;
        this.tableLabel = tableLabel;
        this.timeField = timeField;
        this.timeLabel = timeLabel;
        this.userField = userField;
        this.userLabel = userLabel;
    }

    /**
     * Convenience form for a detached row. A null parent with false means the row gets no parent
     * layout parameters and is not added anywhere.
     */
    public static ActionListitemsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater always receives false, so parent only shapes the layout parameters. Attaching,
     * when asked, happens afterwards through addView, which needs a non-null parent.
     */
    public static ActionListitemsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.action_listitems, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks children alphabetically by id name, actionField through userLabel. Each nested check
     * runs only if the one before found its view, so at most one missing view is ever reported.
     */
    public static ActionListitemsBinding bind(View rootView) {
        // id is overwritten before every lookup, so it always holds the id of the view being
        // looked for. The final throw depends on that to name the missing one.
        int id = R.id.actionField;
        TextView actionField = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (actionField != null) {
            id = R.id.actionLabel;
            TextView actionLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (actionLabel != null) {
                id = R.id.customerField;
                TextView customerField = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (customerField != null) {
                    id = R.id.customerLabel;
                    TextView customerLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (customerLabel != null) {
                        id = R.id.icon;
                        // A view at this id of the wrong type fails here with ClassCastException
                        // before the null check, since the cast comes first.
                        AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                        if (icon != null) {
                            id = R.id.idField;
                            TextView idField = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (idField != null) {
                                id = R.id.idLabel;
                                TextView idLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (idLabel != null) {
                                    id = R.id.peopleLabel;
                                    TextView peopleLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (peopleLabel != null) {
                                        id = R.id.personsField;
                                        TextView personsField = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (personsField != null) {
                                            id = R.id.resultField;
                                            TextView resultField = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (resultField != null) {
                                                id = R.id.resultLabel;
                                                TextView resultLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (resultLabel != null) {
                                                    id = R.id.tableField;
                                                    TextView tableField = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (tableField != null) {
                                                        id = R.id.tableLabel;
                                                        TextView tableLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (tableLabel != null) {
                                                            id = R.id.timeField;
                                                            TextView timeField = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (timeField != null) {
                                                                id = R.id.timeLabel;
                                                                TextView timeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                if (timeLabel != null) {
                                                                    id = R.id.userField;
                                                                    TextView userField = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (userField != null) {
                                                                        id = R.id.userLabel;
                                                                        TextView userLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                        if (userLabel != null) {
                                                                            // Reached only after all seventeen lookups succeed.
                                                                            // The root cast to LinearLayout happens here, after
                                                                            // every child was found.
                                                                            return new ActionListitemsBinding((LinearLayout) rootView, actionField, actionLabel, customerField, customerLabel, icon, idField, idLabel, peopleLabel, personsField, resultField, resultLabel, tableField, tableLabel, timeField, timeLabel, userField, userLabel);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs only when some lookup returned null. For example, if everything up to timeField
        // exists but timeLabel is absent, id was last set to R.id.timeLabel, and the message gives
        // that resource's full name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
