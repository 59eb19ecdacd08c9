/*
 * Wraps a ShapeAppearanceModel and passes every corner size and corner treatment query straight to
 * it, so the clipper reads a shape through one type. The cornerSize field is read once from the
 * top-left corner when this is built, while getTopLeftCornerSize asks the model again on each
 * call.
 */
package ui.outline;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

/** A Material shape as the clipper reads it; [cornerSize] is the radius of a plain round rect. */
class ShapeModel {
  final ShapeAppearanceModel model;
  final CornerSize cornerSize;

  ShapeModel(ShapeAppearanceModel model) {
    this.model = model;
    this.cornerSize = model.getTopLeftCornerSize();
  }

  /**
   * Asks the model whether, laid into these bounds, it forms a plain round rect.
   */
  boolean isRoundRect(RectF bounds) {
    return model.isRoundRect(bounds);
  }

  CornerSize getTopLeftCornerSize() {
    return model.getTopLeftCornerSize();
  }

  CornerSize getTopRightCornerSize() {
    return model.getTopRightCornerSize();
  }

  CornerSize getBottomLeftCornerSize() {
    return model.getBottomLeftCornerSize();
  }

  CornerSize getBottomRightCornerSize() {
    return model.getBottomRightCornerSize();
  }

  CornerTreatment getTopLeftCorner() {
    return model.getTopLeftCorner();
  }

  CornerTreatment getTopRightCorner() {
    return model.getTopRightCorner();
  }

  CornerTreatment getBottomLeftCorner() {
    return model.getBottomLeftCorner();
  }

  CornerTreatment getBottomRightCorner() {
    return model.getBottomRightCorner();
  }
}
