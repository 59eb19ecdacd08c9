package ui.outline;

import android.graphics.RectF;
import android.view.View;

/** Clips a view to its shape: the shape and the bounds it is laid into, set by the owner. */
abstract class OutlineClipBase {
  ShapeModel shapeModel;
  RectF bounds = new RectF();
  // Whether a shape rounded on one side may be drawn as a round rect grown past the other side.
  boolean insetAllowed = true;
  // Keeps canvas clipping on even where the outline could clip.
  boolean forceClip = false;

  abstract void update(View v);

  abstract boolean shouldClip();
}
