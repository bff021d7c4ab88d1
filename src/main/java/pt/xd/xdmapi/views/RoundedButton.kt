/*
 * Rounded button view that inflates its layout, keeps references to its text, image and background
 * container, and styles them from XML attributes. elementsColorScheme chooses a ripple background
 * for 0 to 2 and, for 3, a background based on Application's backgroundColor4; backgroundAlpha
 * then adjusts the background's opacity. The text is upper-cased with the root locale, and the
 * image is tinted from customTint. The context-only constructor sets application but skips init,
 * so the lateinit views stay unset and reading them throws.
 */
package pt.xd.xdmapi.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.Locale
import pt.xd.xdmapi.R
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.setImageAndTint

class RoundedButton : RelativeLayout {

    lateinit var application: Application
    lateinit var textView: TextView
    lateinit var imageView: ImageView
    lateinit var relativeLayout: RelativeLayout

    constructor(context: Context) : super(context){
        application = Application.get(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        application = Application.get(context)
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        application = Application.get(context)
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        application = Application.get(context)
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        View.inflate(getContext(), R.layout.view_rounded_button_3, this)

        textView = findViewById(R.id.buttontxt)
        imageView = findViewById(R.id.buttonimg)
        relativeLayout = findViewById(R.id.button)

        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.RoundedButton,
                0, 0
        )

        // The scheme defaults to 0, the blue ripple; values outside 0 to 3 keep the background
        // from the layout.
        when(typedArray.getInteger(R.styleable.RoundedButton_elementsColorScheme, 0)) {
            0 -> {
                relativeLayout.setBackgroundResource(R.drawable.ripple_blue)
            }
            1 -> {
                relativeLayout.setBackgroundResource(R.drawable.ripple_white)
            }
            2 -> {
                relativeLayout.setBackgroundResource(R.drawable.ripple_light_blue)
            }
            3 -> {
                // backgroundColor4 is compared as an exact string, so only these two lowercase
                // spellings pick the white or black ripple; any other value takes the
                // rounded-shape branch and is parsed as a colour.
                when(application.backgroundColor4) {
                    "#ffffff" -> {
                        relativeLayout.setBackgroundResource(R.drawable.ripple_white)
                        relativeLayout.background.alpha = typedArray.getInteger(R.styleable.RoundedButton_backgroundAlpha, 20)
                    }
                    "#000000" -> {
                        relativeLayout.setBackgroundResource(R.drawable.ripple_black)
                        relativeLayout.background.alpha = typedArray.getInteger(R.styleable.RoundedButton_backgroundAlpha, 40)
                    }
                    else -> {
                        relativeLayout.setBackgroundResource(R.drawable.shape_round)
                        val bgShape = relativeLayout.background
                        // Only a GradientDrawable gets the custom color; other drawable types keep
                        // their own color.
                        if (bgShape is GradientDrawable) {
                            bgShape.setColor(Color.parseColor(application.backgroundColor4))
                        }
                    }
                }
                // This runs after every scheme-3 branch, so with no backgroundAlpha attribute the
                // white ripple also ends at alpha 40 rather than 20.
                relativeLayout.background.alpha = typedArray.getInteger(R.styleable.RoundedButton_backgroundAlpha, 40)
            }
        }

        // The default of 100 stands for an absent attribute. Any other explicit value overrides
        // the alpha set above for every scheme: backgroundAlpha 60 gives 60 even under scheme 3.
        // An explicit 100 is skipped here.
        if (typedArray.getInteger(R.styleable.RoundedButton_backgroundAlpha, 100) != 100) relativeLayout.background.alpha = typedArray.getInteger(R.styleable.RoundedButton_backgroundAlpha, 100)
        textView.maxLines = typedArray.getInt(R.styleable.RoundedButton_maxLines, 1)

        if (typedArray.getText(R.styleable.RoundedButton_text) != null) {
            textView.text = typedArray.getText(R.styleable.RoundedButton_text).toString().uppercase(Locale.ROOT)
        }

        // Only schemes 0 and 2 force white text; other schemes keep the layout's text colour.
        when(typedArray.getInteger(R.styleable.RoundedButton_elementsColorScheme, 0)) {
            0, 2 -> {
                textView.setTextColor(resources.getColor(android.R.color.white))
            }
        }

        imageView.setImageAndTint(typedArray, application, R.styleable.RoundedButton_image, typedArray.getColor(R.styleable.RoundedButton_customTint, 0))

        typedArray.recycle()
    }

}
