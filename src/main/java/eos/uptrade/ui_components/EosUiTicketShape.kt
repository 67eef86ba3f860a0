/*
 * Draws the top edge of a bottom app bar with a cradle made of a straight run, a rounded corner,
 * an arc of the cradle circle, a second corner, and a line back to pathStart. getEdgePath derives
 * the cradle size from the fixed diameter and fabMargin. It scales the corner radius by
 * verticalOffset and blends the depth between cradleSize and cradleVerticalOffset.
 */
package eos.uptrade.ui_components

import com.google.android.material.bottomappbar.BottomAppBarTopEdgeTreatment
import com.google.android.material.shape.ShapePath
import kotlin.math.atan
import kotlin.math.sqrt

/**
 * A custom cradle shape for [BottomAppBarTopEdgeTreatment].
 */
internal class EosUiTicketShape(
	private val fabMargin: Float,
	cradleHorizontalOffset: Float,
	private val cradleVerticalOffset: Float,
	private val horizontalOffsett: Float
) : BottomAppBarTopEdgeTreatment(fabMargin, cradleHorizontalOffset, cradleVerticalOffset) {
	private val mfabDiameter = 10f
	private val roundedCornerRadius = 10f

	override fun getEdgePath(
		pathStart: Float, pathEnd: Float, verticalOffset: Float, shapePath: ShapePath
	) {
		if (mfabDiameter == 0f) {
			shapePath.lineTo(pathStart, 0f)
			return
		}

		val cradleSize = (mfabDiameter + fabMargin * 2) / 2f
		val roundedCornerOffset = verticalOffset * roundedCornerRadius

		// The cradle centre is pathEnd shifted by horizontalOffsett.
		val cradleRight = pathEnd + horizontalOffsett
		val cradleDepth = (1 - verticalOffset) * cradleSize + cradleVerticalOffset * verticalOffset
		// At verticalOffset 0 the depth equals cradleSize, so the ratio is 1 and the edge is a
		// flat line.
		if (cradleDepth / cradleSize >= 1) {
			shapePath.lineTo(pathStart, 0f)
			return
		}
		val bottomPointY = cradleDepth + roundedCornerOffset
		val circleRadius = cradleSize + roundedCornerOffset
		// With fabMargin 5, verticalOffset 1 and cradleVerticalOffset 0, cradleSize is 10,
		// bottomPointY is 10 and circleRadius is 20, giving an offset of sqrt(400 - 100), about
		// 17.32. The angle is then atan(1.732), or 60 degrees, so the arc starts at 150 and sweeps
		// -120.
		val horizontalIntersectOffset =
			sqrt((circleRadius * circleRadius).toDouble() - bottomPointY * bottomPointY).toFloat()
		val intersectWithRoundedCornerX = cradleRight - horizontalIntersectOffset
		val intersectWithSimpleCornerX = cradleRight + horizontalIntersectOffset

		val cornerLinesAngleOffset = Math.toDegrees(
			atan(horizontalIntersectOffset.toDouble() / bottomPointY)
		).toFloat()

		val cradleVisualCircleArcAngle = 180f - (ARC_QUARTER - cornerLinesAngleOffset)
		val cradleVisualCircleArcSweepAngle =
			2f * (ARC_QUARTER - cornerLinesAngleOffset) - ARC_HALF

		shapePath.lineTo(intersectWithRoundedCornerX, 0f)
		shapePath.addArc(
			intersectWithRoundedCornerX - roundedCornerOffset,
			0f, intersectWithRoundedCornerX + roundedCornerOffset,
			2f * roundedCornerOffset, ANGLE_UP, cornerLinesAngleOffset
		)
		shapePath.addArc(
			cradleRight - cradleSize,
			-cradleSize - cradleDepth, cradleRight + cradleSize,
			cradleSize - cradleDepth,
			cradleVisualCircleArcAngle,
			cradleVisualCircleArcSweepAngle
		)
		shapePath.addArc(
			intersectWithSimpleCornerX - roundedCornerOffset,
			0f, intersectWithSimpleCornerX + roundedCornerOffset,
			2f * roundedCornerOffset, ANGLE_UP - cornerLinesAngleOffset, cornerLinesAngleOffset
		)
        shapePath.lineTo(pathStart, 0f)
	}

	private companion object {
		private const val ARC_HALF = 180f
		private const val ARC_QUARTER = 90f
		private const val ANGLE_LEFT = 180f
		private const val ANGLE_UP = 270f
	}
}
