/*
 * Measures and places the children of a box layout, each aligned by placeInBox within the box. The
 * box is as large as the min constraints or its largest ordinary child, whichever is bigger.
 * Children flagged isMatchParentSize do not affect that size and are measured afterwards to fill
 * it. equals and hashCode use only alignment and propagateMinConstraints, so policies with equal
 * settings compare equal.
 */
package app.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.util.fastForEachIndexed
import kotlin.math.max

/**
 * The measure policy for [Box] layouts.
 */
private class BoxMeasurePolicy(
        private val alignment: Alignment,
        private val propagateMinConstraints: Boolean
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // With no children the box takes the minimum size and places nothing.
        if (measurables.isEmpty()) {
            return layout(
                constraints.minWidth,
                constraints.minHeight
            ) {}
        }

        // Without propagation, children get min 0: with min 100x50 a child may measure 40x20, the
        // box stays 100x50 and the child is aligned inside it.
        val contentConstraints = if (propagateMinConstraints) {
            constraints
        } else {
            constraints.copy(minWidth = 0, minHeight = 0)
        }

        if (measurables.size == 1) {
            val measurable = measurables[0]
            val placeable: Placeable
            val boxWidth: Int
            val boxHeight: Int
            if (!measurable.isMatchParentSize) {
                placeable = measurable.measure(contentConstraints)

                boxWidth = max(constraints.minWidth, placeable.width)
                boxHeight = max(constraints.minHeight, placeable.height)
            } else {
                // A lone match-parent child leaves the box at the min size and is forced to
                // exactly that size.
                boxWidth = constraints.minWidth
                boxHeight = constraints.minHeight
                placeable = measurable.measure(
                    Constraints.fixed(
                        constraints.minWidth,
                        constraints.minHeight
                    )
                )
            }
            return layout(boxWidth, boxHeight) {
                placeInBox(placeable, measurable, layoutDirection, boxWidth, boxHeight, alignment)
            }
        }
        // Slots match measurables by index, so placement keeps child order.
        val placeables = arrayOfNulls<Placeable>(measurables.size)
        // First measure non match parent size children to get the size of the Box.
        var hasMatchParentSizeChildren = false
        // The box starts at the min size and grows to the widest and tallest child: min 0x0 with
        // children 30x80 and 60x20 gives 60x80.
        var boxWidth = constraints.minWidth
        var boxHeight = constraints.minHeight
        measurables.fastForEachIndexed { index, measurable ->
            if (!measurable.isMatchParentSize) {
                val placeable = measurable.measure(contentConstraints)
                placeables[index] = placeable
                boxWidth = max(boxWidth, placeable.width)
                boxHeight = max(boxHeight, placeable.height)
            } else {
                hasMatchParentSizeChildren = true
            }
        }

        // The second pass sizes match-parent children to the box from the first pass; an infinite
        // dimension gets min 0 and stays unbounded on that axis.
        if (hasMatchParentSizeChildren) {
            // Now measure match parent size children, using the size of the Box.
            val matchParentSizeConstraints = Constraints(
                minWidth = if (boxWidth != Constraints.Infinity) boxWidth else 0,
                maxWidth = boxWidth,
                minHeight = if (boxHeight != Constraints.Infinity) boxHeight else 0,
                maxHeight = boxHeight
            )
            measurables.fastForEachIndexed { index, measurable ->
                if (measurable.isMatchParentSize) {
                    placeables[index] = measurable.measure(matchParentSizeConstraints)
                }
            }
        }

        return layout(boxWidth, boxHeight) {
            // Each slot was filled in one of the two passes, which the cast relies on.
            placeables.forEachIndexed { index, placeable ->
                placeInBox(
                    placeable as Placeable,
                    measurables[index],
                    layoutDirection,
                    boxWidth,
                    boxHeight,
                    alignment
                )
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoxMeasurePolicy) return false

        if (alignment != other.alignment) return false
        if (propagateMinConstraints != other.propagateMinConstraints) return false

        return true
    }

    override fun hashCode(): Int {
        var result = alignment.hashCode()
        result = 31 * result + propagateMinConstraints.hashCode()
        return result
    }

    override fun toString(): String {
        return "BoxMeasurePolicy(alignment=$alignment, propagateMinConstraints=$propagateMinConstraints)"
    }
}
