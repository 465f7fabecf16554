/*
 * Text view that sets its typeface from the fonts/komika.ttf asset when constructed, loading the
 * file once per instance.
 */
package es.pelvifen.hotpotato.utils.ViewsFont

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class KomikaTextView(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        typeface = Typeface.createFromAsset(this.context.assets, "fonts/komika.ttf")
    }
}
