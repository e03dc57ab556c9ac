/*
 * Lays out children as floating windows. Each child is measured up to this view's size, then
 * placed by the gravity and x, y offsets in its WindowManager.LayoutParams. Children must carry
 * those params, because onLayout casts to them. The two rects are scratch space that is
 * overwritten for every child, so no state carries between iterations.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class ContainerLayout extends ViewGroup {
   public final Rect containerRect = new Rect();
   public final Rect childRect = new Rect();

   public ContainerLayout(Context context) {
      super(context);
   }

   // Places each child inside the container by its window gravity and offsets.
   @Override
   public final void onLayout(boolean changed, int l, int t, int r, int b) {
      for (int i = 0; i < this.getChildCount(); i++) {
         View child = this.getChildAt(i);
         WindowManager.LayoutParams params = (WindowManager.LayoutParams) child.getLayoutParams();
         this.containerRect.set(l, t, r, b);
         Gravity.apply(params.gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), this.containerRect, params.x, params.y, this.childRect);
         Rect rect = this.childRect;
         child.layout(rect.left, rect.top, rect.right, rect.bottom);
      }
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      for (int i = 0; i < this.getChildCount(); ++i) {
         View child = this.getChildAt(i);
         int specWidth = MeasureSpec.getSize(widthMeasureSpec);
         int specHeight = MeasureSpec.getSize(heightMeasureSpec);
         // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so each child may take any size up to the
         // full width and height offered to this view.
         child.measure(MeasureSpec.makeMeasureSpec(specWidth, Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(specHeight, Integer.MIN_VALUE));
      }

      // This view's own size is then set by the inherited rule from the incoming specs, after all
      // children are measured.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }
}
