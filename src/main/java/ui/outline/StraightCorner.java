package ui.outline;

import com.google.android.material.shape.CornerTreatment;

/** A corner drawn as the plain meeting of its two edges (Material's default corner treatment). */
class StraightCorner extends CornerTreatment {
}
