/*
 * A plain View whose only content is a WaveDrawable set as its background in init.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import eos.uptrade.ui_components.drawable.WaveDrawable

class EosUiWaveView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = R.attr.eosUiWaveViewStyle
) : View(context, attrs, defStyle) {

	init {
		background = WaveDrawable(context)
	}
}
