package ui.outline;

import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to a rounded shape, using the view outline when it can describe the shape and
 * leaving canvas clipping to the caller otherwise.
 */
class RoundedOutlineClipper extends OutlineClipBase {
  // True when the view outline can represent the shape, so the outline does the clipping.
  private boolean outlineApplied = false;
  // Corner radius handed to the outline provider.
  private float cornerRadius = 0f;

  RoundedOutlineClipper(View v) {
    installOutlineProvider(v);
  }

  private float computeRadius() {
    if (shapeModel == null || bounds == null) {
      return 0f;
    }
    return shapeModel.cornerSize.getCornerSize(bounds);
  }

  private void installOutlineProvider(View v) {
    v.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        // Leaving the outline untouched on an empty or missing shape means the view is not clipped
        // by outline at all.
        if (shapeModel == null || bounds.isEmpty()) {
          return;
        }
        // Coordinates are truncated to whole pixels; only the radius keeps fractional precision.
        outline.setRoundRect(
            (int) bounds.left,
            (int) bounds.top,
            (int) bounds.right,
            (int) bounds.bottom,
            cornerRadius);
      }
    });
  }

  // True when the shape model reports a plain round rect for the current bounds.
  private boolean isFullyRounded() {
    if (bounds.isEmpty() || shapeModel == null) {
      return false;
    }
    return shapeModel.isRoundRect(bounds);
  }

  // Handles shapes rounded on one side only: the bounds are grown past the straight side
  // by the radius, so the visible part can still be drawn as a round rect outline.
  private boolean tryInsetRect() {
    if (bounds.isEmpty() || shapeModel == null) {
      return false;
    }
    // A plain round rect is already handled by isFullyRounded, so this path is only for shapes
    // that are not.
    if (!insetAllowed || shapeModel.isRoundRect(bounds)) {
      return false;
    }

    // The four corner sizes are only compared when every corner is a StraightCorner; any other
    // treatment returns false here.
    if (!hasUniformCorners(shapeModel)) {
      return false;
    }

    float tl = shapeModel.getTopLeftCornerSize().getCornerSize(bounds);
    float tr = shapeModel.getTopRightCornerSize().getCornerSize(bounds);
    float bl = shapeModel.getBottomLeftCornerSize().getCornerSize(bounds);
    float br = shapeModel.getBottomRightCornerSize().getCornerSize(bounds);

    // Only the right corners are rounded: extend to the left
    if (tl == 0f && bl == 0f && tr == br) {
      // Growing the left edge by the radius pushes the unwanted left corners outside the view, so
      // only the rounded right corners show. For a 100x40 view with right radius 8, the outline
      // spans x -8..100.
      bounds.set(bounds.left - tr, bounds.top, bounds.right, bounds.bottom);
      cornerRadius = tr;
      return true;
    }
    // Only the bottom corners are rounded: extend upwards
    if (tl == 0f && tr == 0f && bl == br) {
      bounds.set(bounds.left, bounds.top - bl, bounds.right, bounds.bottom);
      cornerRadius = bl;
      return true;
    }
    // Only the left corners are rounded: extend to the right
    if (tr == 0f && br == 0f && tl == bl) {
      bounds.set(bounds.left, bounds.top, bounds.right + tl, bounds.bottom);
      cornerRadius = tl;
      return true;
    }
    // Only the top corners are rounded: extend downwards
    if (bl == 0f && br == 0f && tl == tr) {
      bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom + tl);
      cornerRadius = tl;
      return true;
    }
    return false;
  }

  // True when every corner uses the StraightCorner treatment.
  private static boolean hasUniformCorners(ShapeModel m) {
    return m.getTopLeftCorner() instanceof StraightCorner
        && m.getTopRightCorner() instanceof StraightCorner
        && m.getBottomLeftCorner() instanceof StraightCorner
        && m.getBottomRightCorner() instanceof StraightCorner;
  }

  /**
   * The view should be passed in the same state on every call; this also mutates bounds through
   * tryInsetRect, so bounds must be reset before each call.
   */
  @Override
  void update(View v) {
    // The radius is read before tryInsetRect, which may replace it with a single side's corner
    // size.
    cornerRadius = computeRadius();
    // Short-circuit: tryInsetRect, and its change to bounds, runs only when the shape is not
    // already a round rect.
    outlineApplied = isFullyRounded() || tryInsetRect();

    // Outline clipping and canvas clipping are used exclusively.
    v.setClipToOutline(!shouldClip());
    // Canvas clipping needs a redraw; outline clipping only needs the outline recomputed.
    if (shouldClip()) {
      v.invalidate();
    } else {
      v.invalidateOutline();
    }
  }

  @Override
  boolean shouldClip() {
    // forceClip keeps canvas clipping on even when the outline could do the clipping.
    return !outlineApplied || forceClip;
  }
}
