/*
 * Gives typed access to the views of the payment_types_activity layout. These are an action bar, a
 * customer label, an expandable list, a footer with buttons, and six summary rows named delivered,
 * discount, exchange, missing, tip and total. Each summary row is four fields: a ConstraintLayout
 * plus label, value and currency symbol TextViews. Callers get an instance through inflate, which
 * inflates the layout and delegates to bind, or by calling bind on a root they already have. bind
 * resolves thirty-four child views one by one and either builds the binding with all of them or
 * throws NullPointerException naming the first id it could not find; the RelativeLayout root
 * serves as both getRoot and parentView.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;
import pt.xd.xdmapi.views.AutoResizeTextView;

public final class PaymentTypesActivityBinding implements ViewBinding {
  /**
   * Private; exposed only through getRoot with its RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The three numbered buttons and the buttons container are typed LinearLayout, not Button, so
   * any click listener goes on the layout itself.
   */
  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout button2;

  @NonNull
  public final LinearLayout button3;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ActionBar customActionBar;

  /**
   * Typed by the pt.xd.xdmapi AutoResizeTextView class, so that class's own methods can be called
   * without a cast.
   */
  @NonNull
  public final AutoResizeTextView customerLabel;

  /**
   * First of the six summary rows; each row repeats this CurrencySymbol, Label, Layout, Value set,
   * and bind looks them up in that same order.
   */
  @NonNull
  public final TextView deliveredCurrencySymbol;

  @NonNull
  public final TextView deliveredLabel;

  @NonNull
  public final ConstraintLayout deliveredLayout;

  @NonNull
  public final TextView deliveredValue;

  @NonNull
  public final TextView discountCurrencySymbol;

  @NonNull
  public final TextView discountLabel;

  @NonNull
  public final ConstraintLayout discountLayout;

  @NonNull
  public final TextView discountValue;

  @NonNull
  public final TextView exchangeCurrencySymbol;

  @NonNull
  public final TextView exchangeLabel;

  @NonNull
  public final ConstraintLayout exchangeLayout;

  @NonNull
  public final TextView exchangeValue;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final LinearLayout footerButtons;

  @NonNull
  public final TextView missingCurrencySymbol;

  @NonNull
  public final TextView missingLabel;

  @NonNull
  public final ConstraintLayout missingLayout;

  @NonNull
  public final TextView missingValue;

  /**
   * Not a separate view: bind sets it to the root, so it is the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout parentView;

  /**
   * Typed ExpandableListView, so callers can set an ExpandableListAdapter on it directly.
   */
  @NonNull
  public final ExpandableListView paymentTypesExpandableListView;

  /**
   * Typed AutoResizeTextView like customerLabel, not a Button.
   */
  @NonNull
  public final AutoResizeTextView tipButton;

  @NonNull
  public final TextView tipCurrencySymbol;

  @NonNull
  public final TextView tipLabel;

  @NonNull
  public final ConstraintLayout tipLayout;

  @NonNull
  public final TextView tipValue;

  @NonNull
  public final TextView totalCurrencySymbol;

  @NonNull
  public final TextView totalLabel;

  @NonNull
  public final ConstraintLayout totalLayout;

  @NonNull
  public final TextView totalValue;

  /**
   * Private and called only from bind after every lookup succeeded, so every field below is
   * non-null in any instance.
   */
  private PaymentTypesActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout button1, @NonNull LinearLayout button2, @NonNull LinearLayout button3,
      @NonNull LinearLayout buttons, @NonNull ActionBar customActionBar,
      @NonNull AutoResizeTextView customerLabel, @NonNull TextView deliveredCurrencySymbol,
      @NonNull TextView deliveredLabel, @NonNull ConstraintLayout deliveredLayout,
      @NonNull TextView deliveredValue, @NonNull TextView discountCurrencySymbol,
      @NonNull TextView discountLabel, @NonNull ConstraintLayout discountLayout,
      @NonNull TextView discountValue, @NonNull TextView exchangeCurrencySymbol,
      @NonNull TextView exchangeLabel, @NonNull ConstraintLayout exchangeLayout,
      @NonNull TextView exchangeValue, @NonNull LinearLayout footer,
      @NonNull LinearLayout footerButtons, @NonNull TextView missingCurrencySymbol,
      @NonNull TextView missingLabel, @NonNull ConstraintLayout missingLayout,
      @NonNull TextView missingValue, @NonNull RelativeLayout parentView,
      @NonNull ExpandableListView paymentTypesExpandableListView,
      @NonNull AutoResizeTextView tipButton, @NonNull TextView tipCurrencySymbol,
      @NonNull TextView tipLabel, @NonNull ConstraintLayout tipLayout, @NonNull TextView tipValue,
      @NonNull TextView totalCurrencySymbol, @NonNull TextView totalLabel,
      @NonNull ConstraintLayout totalLayout, @NonNull TextView totalValue) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.buttons = buttons;
    this.customActionBar = customActionBar;
    this.customerLabel = customerLabel;
    this.deliveredCurrencySymbol = deliveredCurrencySymbol;
    this.deliveredLabel = deliveredLabel;
    this.deliveredLayout = deliveredLayout;
    this.deliveredValue = deliveredValue;
    this.discountCurrencySymbol = discountCurrencySymbol;
    this.discountLabel = discountLabel;
    this.discountLayout = discountLayout;
    this.discountValue = discountValue;
    this.exchangeCurrencySymbol = exchangeCurrencySymbol;
    this.exchangeLabel = exchangeLabel;
    this.exchangeLayout = exchangeLayout;
    this.exchangeValue = exchangeValue;
    this.footer = footer;
    this.footerButtons = footerButtons;
    this.missingCurrencySymbol = missingCurrencySymbol;
    this.missingLabel = missingLabel;
    this.missingLayout = missingLayout;
    this.missingValue = missingValue;
    this.parentView = parentView;
    this.paymentTypesExpandableListView = paymentTypesExpandableListView;
    this.tipButton = tipButton;
    this.tipCurrencySymbol = tipCurrencySymbol;
    this.tipLabel = tipLabel;
    this.tipLayout = tipLayout;
    this.tipValue = tipValue;
    this.totalCurrencySymbol = totalCurrencySymbol;
    this.totalLabel = totalLabel;
    this.totalLayout = totalLayout;
    this.totalValue = totalValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentTypesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is created detached, with no parent to
    // supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentTypesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so attachment happens below, after inflation, and only when
    // asked for; a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.payment_types_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentTypesActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this block with id still set, so the lookup order decides
    // which id is reported when several are absent. For example, if both footer and tip_value are
    // missing, footer is named because it is checked first.
    missingId: {
      id = R.id.button1;
      // findChildViewById is generic, so the cast to LinearLayout happens at this assignment; a
      // view with this id of another class throws ClassCastException instead of taking the
      // missing-view path.
      LinearLayout button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      LinearLayout button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      LinearLayout button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      // Typed as the pt.xd.xdmapi ActionBar view, so the view with this id in the layout must be
      // of that class.
      id = R.id.customActionBar;
      ActionBar customActionBar = ViewBindings.findChildViewById(rootView, id);
      if (customActionBar == null) {
        break missingId;
      }

      id = R.id.customerLabel;
      AutoResizeTextView customerLabel = ViewBindings.findChildViewById(rootView, id);
      if (customerLabel == null) {
        break missingId;
      }

      // Start of the delivered row; each of the six rows is resolved as currency symbol, label,
      // layout, value.
      id = R.id.delivered_currency_symbol;
      TextView deliveredCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (deliveredCurrencySymbol == null) {
        break missingId;
      }

      id = R.id.delivered_label;
      TextView deliveredLabel = ViewBindings.findChildViewById(rootView, id);
      if (deliveredLabel == null) {
        break missingId;
      }

      id = R.id.delivered_layout;
      ConstraintLayout deliveredLayout = ViewBindings.findChildViewById(rootView, id);
      if (deliveredLayout == null) {
        break missingId;
      }

      id = R.id.delivered_value;
      TextView deliveredValue = ViewBindings.findChildViewById(rootView, id);
      if (deliveredValue == null) {
        break missingId;
      }

      id = R.id.discount_currency_symbol;
      TextView discountCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (discountCurrencySymbol == null) {
        break missingId;
      }

      id = R.id.discount_label;
      TextView discountLabel = ViewBindings.findChildViewById(rootView, id);
      if (discountLabel == null) {
        break missingId;
      }

      id = R.id.discount_layout;
      ConstraintLayout discountLayout = ViewBindings.findChildViewById(rootView, id);
      if (discountLayout == null) {
        break missingId;
      }

      id = R.id.discount_value;
      TextView discountValue = ViewBindings.findChildViewById(rootView, id);
      if (discountValue == null) {
        break missingId;
      }

      id = R.id.exchange_currency_symbol;
      TextView exchangeCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (exchangeCurrencySymbol == null) {
        break missingId;
      }

      id = R.id.exchange_label;
      TextView exchangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (exchangeLabel == null) {
        break missingId;
      }

      id = R.id.exchange_layout;
      ConstraintLayout exchangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (exchangeLayout == null) {
        break missingId;
      }

      id = R.id.exchange_value;
      TextView exchangeValue = ViewBindings.findChildViewById(rootView, id);
      if (exchangeValue == null) {
        break missingId;
      }

      // Lookups run in name order, not screen order, so footer and footer_buttons fall between the
      // exchange and missing rows.
      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.footer_buttons;
      LinearLayout footerButtons = ViewBindings.findChildViewById(rootView, id);
      if (footerButtons == null) {
        break missingId;
      }

      id = R.id.missing_currency_symbol;
      TextView missingCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (missingCurrencySymbol == null) {
        break missingId;
      }

      id = R.id.missing_label;
      TextView missingLabel = ViewBindings.findChildViewById(rootView, id);
      if (missingLabel == null) {
        break missingId;
      }

      id = R.id.missing_layout;
      ConstraintLayout missingLayout = ViewBindings.findChildViewById(rootView, id);
      if (missingLayout == null) {
        break missingId;
      }

      id = R.id.missing_value;
      TextView missingValue = ViewBindings.findChildViewById(rootView, id);
      if (missingValue == null) {
        break missingId;
      }

      // findChildViewById searches only beneath the root, so parentView comes from a cast. A root
      // that is not a RelativeLayout throws ClassCastException here, before the remaining lookups
      // run.
      RelativeLayout parentView = (RelativeLayout) rootView;

      // The expandable list is looked up like any other child, and its absence stops binding just
      // as a missing label would.
      id = R.id.payment_types_expandable_list_view;
      ExpandableListView paymentTypesExpandableListView = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypesExpandableListView == null) {
        break missingId;
      }

      id = R.id.tip_button;
      AutoResizeTextView tipButton = ViewBindings.findChildViewById(rootView, id);
      if (tipButton == null) {
        break missingId;
      }

      id = R.id.tip_currency_symbol;
      TextView tipCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (tipCurrencySymbol == null) {
        break missingId;
      }

      id = R.id.tip_label;
      TextView tipLabel = ViewBindings.findChildViewById(rootView, id);
      if (tipLabel == null) {
        break missingId;
      }

      id = R.id.tip_layout;
      ConstraintLayout tipLayout = ViewBindings.findChildViewById(rootView, id);
      if (tipLayout == null) {
        break missingId;
      }

      id = R.id.tip_value;
      TextView tipValue = ViewBindings.findChildViewById(rootView, id);
      if (tipValue == null) {
        break missingId;
      }

      id = R.id.total_currency_symbol;
      TextView totalCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (totalCurrencySymbol == null) {
        break missingId;
      }

      id = R.id.total_label;
      TextView totalLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      id = R.id.total_layout;
      ConstraintLayout totalLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalLayout == null) {
        break missingId;
      }

      // Last lookup: reaching the return below means all thirty-four lookups returned a view.
      id = R.id.total_value;
      TextView totalValue = ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      // Argument order must follow the constructor's parameter list. With so many TextView
      // arguments, a swapped pair would still compile and bind the wrong views.
      return new PaymentTypesActivityBinding((RelativeLayout) rootView, button1, button2, button3,
          buttons, customActionBar, customerLabel, deliveredCurrencySymbol, deliveredLabel,
          deliveredLayout, deliveredValue, discountCurrencySymbol, discountLabel, discountLayout,
          discountValue, exchangeCurrencySymbol, exchangeLabel, exchangeLayout, exchangeValue,
          footer, footerButtons, missingCurrencySymbol, missingLabel, missingLayout, missingValue,
          parentView, paymentTypesExpandableListView, tipButton, tipCurrencySymbol, tipLabel,
          tipLayout, tipValue, totalCurrencySymbol, totalLabel, totalLayout, totalValue);
    }
    // getResourceName turns the integer id into text of the form package:id/tip_value, so the
    // exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
