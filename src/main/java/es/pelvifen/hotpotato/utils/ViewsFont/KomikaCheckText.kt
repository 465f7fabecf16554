/*
 * CheckBox that sets its typeface from the fonts/komika.ttf asset when constructed, loading the
 * file once per instance.
 */
package es.pelvifen.hotpotato.utils.ViewsFont

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.CheckBox

class KomikaCheckText(context: Context?, attrs: AttributeSet?) : CheckBox(context, attrs) {

    init {
        typeface = Typeface.createFromAsset(this.context.assets, "fonts/komika.ttf")
    }
}
