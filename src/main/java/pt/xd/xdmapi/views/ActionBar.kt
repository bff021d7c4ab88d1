/*
 * Composite action bar view that inflates its layout into itself and sets up the title,
 * description, two icon buttons, a text button and an edit field from XML attributes. Only the
 * constructors that take attributes run init; the context-only one inflates nothing, so reading
 * the child-view properties would fail. Those properties call findViewById on every access instead
 * of caching the view. The type attribute picks the arrangement: 1 shows icon buttons, 2 adds the
 * edit field, and 3 hides the finish area and centres the title.
 */
package pt.xd.xdmapi.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.Gravity
import android.view.View
import pt.xd.xdmapi.R
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.setImageAndTint

class ActionBar : RelativeLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {

        View.inflate(getContext(), R.layout.view_action_bar_3, this)

        val parent = findViewById<RelativeLayout>(R.id.ABparent)

        // Only an Application id of 1 replaces the layout's background, using backgroundColor1;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (Application.get(context).id == 1)
            parent.setBackgroundColor(Color.parseColor(Application.get(context).backgroundColor1))

        // With default style attribute and resource both 0, values come only from the XML
        // attributes and the theme.
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ActionBar,
                0, 0
        )

        if (typedArray.getText(R.styleable.ActionBar_title) != null) {
            title.text = typedArray.getText(R.styleable.ActionBar_title).toString()
        }

        val description = typedArray.getText(R.styleable.ActionBar_description)
        if (description != null) {
            this.description.text = typedArray.getText(R.styleable.ActionBar_description)
            this.description.visibility = View.VISIBLE
        } else {
            this.description.visibility = View.GONE
        }

        // These defaults hold unless the type branch below changes them: icon buttons hidden,
        // finish area visible, title aligned to the start.
        button1.visibility = View.GONE
        button2.visibility = View.GONE

        finishArea.visibility = View.VISIBLE
        title.gravity = Gravity.START

        // The text button is only ever made visible here and never hidden, so without the
        // attribute its visibility comes from the layout.
        if (typedArray.getText(R.styleable.ActionBar_button1txt) != null) {
            button1txt.visibility = View.VISIBLE
            button1txt.text = typedArray.getText(R.styleable.ActionBar_button1txt)
        }

        // type defaults to 1, and any value other than 1, 2 or 3 keeps the defaults above. An icon
        // button is visible only when its attribute holds a resource id, with -1 meaning absent.
        when(typedArray.getInt(R.styleable.ActionBar_type, 1)) {
            1 -> {
                button1.visibility = if (typedArray.getResourceId(R.styleable.ActionBar_button1, -1) != -1) View.VISIBLE else View.GONE
                button1.setImageAndTint(typedArray, context, R.styleable.ActionBar_button1, android.R.color.white)

                button2.visibility = if (typedArray.getResourceId(R.styleable.ActionBar_button2, -1) != -1) View.VISIBLE else View.GONE
                button2.setImageAndTint(typedArray, context, R.styleable.ActionBar_button2, android.R.color.white)
            }
            2 -> {
                button1.visibility = if (typedArray.getResourceId(R.styleable.ActionBar_button1, -1) != -1) View.VISIBLE else View.GONE
                button1.setImageAndTint(typedArray, context, R.styleable.ActionBar_button1, android.R.color.white)

                button2.visibility = if (typedArray.getResourceId(R.styleable.ActionBar_button2, -1) != -1) View.VISIBLE else View.GONE
                button2.setImageAndTint(typedArray, context, R.styleable.ActionBar_button2, android.R.color.white)

                editText.visibility = View.VISIBLE
                // With no hint attribute, the hint from the layout stays in place.
                val editTextHint = typedArray.getString(R.styleable.ActionBar_editTextHint)
                if (editTextHint != null) editText.hint = editTextHint
            }
            3 -> {
                finishArea.visibility = View.GONE
                title.gravity = Gravity.CENTER_HORIZONTAL
            }
        }

        // recycle has to come after the last read from typedArray.
        typedArray.recycle()
    }

    val button1holder: LinearLayout
        get() = findViewById(R.id.ABbutton1holder)

    val button1: ImageView
        get() = findViewById(R.id.ABbutton1)

    val button1txt: TextView
        get() = findViewById(R.id.ABbutton1txt)

    val button2: ImageView
        get() = findViewById(R.id.ABbutton2)

    val title: TextView
        get() = findViewById(R.id.ABtitle)

    val description: TextView
        get() = findViewById(R.id.ABdescription)

    val finishArea: LinearLayout
        get() = findViewById(R.id.ABfinishArea)

    val editText: TextView
        get() = findViewById(R.id.ABeditText)

}
