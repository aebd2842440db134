package it.onit.antichevieromane.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Class used as a RelativeLayout to intercept and disable specific rombhus corner TouchEvent.
 */
public class RhombusClickableView extends RelativeLayout {

  public RhombusClickableView(Context context) {
    super(context);
  }

  public RhombusClickableView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RhombusClickableView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    // A touch that starts in a corner outside the rhombus is not consumed
    return !(event.getAction() == MotionEvent.ACTION_DOWN && isInCorner(event.getX(), event.getY()))
        && super.onTouchEvent(event);
  }

  /**
   * Works in fractions of the view size; the four lines x+y=0.5, x-y=0.5, y-x=0.5 and x+y=1.5 cut
   * off the corner triangles around the centred rhombus. For example, (0.1, 0.1) sums to 0.2,
   * below 0.5, so it lies in a corner.
   */
  private boolean isInCorner(float x, float y) {

    double percX = x / getWidth();
    double percY = y / getHeight();

    return (percX + percY < 0.5 || percX - percY > 0.5 || percY - percX > 0.5 || percY + percX > 1.5);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // Ignores the spec modes and takes fixed shares of the offered size: 71% of the width and 64%
    // of the height, so 1000x1000 measures as 710x640. The children are measured within that size.
    int x = (int) (View.MeasureSpec.getSize(widthMeasureSpec) * 0.71);
    int y = (int) (View.MeasureSpec.getSize(heightMeasureSpec) * 0.64);

    super.onMeasure(View.MeasureSpec.makeMeasureSpec(x, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(y, View.MeasureSpec.EXACTLY));
  }

}
