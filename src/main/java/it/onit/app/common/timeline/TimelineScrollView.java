/*
 * A horizontal scroll view that can play itself: a background task advances the scroll position at
 * a steady rate between minScroll and maxScroll, which are taken from the first and last active
 * tabs after layout. Each scroll change clamps the position back into those bounds, finds which
 * time node has been passed, and reports the position to listeners as a fraction of the range.
 * Touching the view stops playback. setMarginTabs must run and a layout must follow before play,
 * because the rate divides by the range width.
 */
package it.onit.app.common.timeline;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class TimelineScrollView extends HorizontalScrollView {

  /**
   * Milliseconds the player task sleeps between steps.
   */
  private final static int TIME_PER_CYCLE = 5;

  private ArrayList<TimeNode> timeNodes;
  private TimeNode mLastTimeNodeChecked;
  private int maxScroll;
  private int minScroll;
  private View firstView;
  private View lastView;

  private PlayerTask playerTask;
  private boolean isPlaying;
  private ScrollPlayerListener scrollPlayerListener;
  private ScrollListener scrollListener;
  private Context context;


  private PlayerTask playerTaskNewInstance(long onePixelTime) {
    return new PlayerTask(onePixelTime);
  }

  /**
   * Computes each node's pixelMatch once from its fraction, e.g. 0.5 with min 100 and max 900
   * gives 500. It then keeps the first node unless later nodes lie after it and before the scroll
   * position, in which case it picks the furthest of those. The listener fires only when that node
   * differs by identity from the last one reported, since TimeNode does not override equals.
   */
  private void checkForTimeNodeChanged(){
    if (timeNodes != null){
      TimeNode currentNode = null;
      for (TimeNode n: timeNodes){
        if (n.pixelMatch == -1){
          n.pixelMatch = (int) ((maxScroll - minScroll) * n.getTimeFraction() + minScroll);
        }
        if (currentNode == null
            || (n.pixelMatch > currentNode.pixelMatch && n.pixelMatch < getScrollX())) {
          currentNode = n;
        }
      }
      if (currentNode != null && (mLastTimeNodeChecked == null || !currentNode.equals(mLastTimeNodeChecked))){
        mLastTimeNodeChecked = currentNode;
        if (scrollPlayerListener != null) {
          scrollPlayerListener.onTimeNodeReached(currentNode);
        }
      }
    }
  }

  public interface ScrollPlayerListener {
    /**
     * Called when the automatic playback starts.
     */
    void onScrollStart();

    void onScrollEnd();

    void onScrollStop();

    void onTimeNodeReached(TimeNode event);
  }

  public interface ScrollListener {
    void onScrollChanged(TimelineScrollView timelineScrollView, int l, int t, int oldl, int oldt);
    void onScrolling(int currentX, double fraction);
  }


  public TimelineScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  public TimelineScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public TimelineScrollView(Context context) {
    super(context);
    this.context = context;
  }

  public void play(long time){
    // A new task starts only when none is running; an earlier task that is not running is stopped
    // before being replaced.
    if (playerTask == null || playerTask.getStatus() != AsyncTask.Status.RUNNING) {
      if (playerTask != null){
        playerTask.stop();
      }
      // Milliseconds per pixel by integer division, e.g. 30000 ms over a 600 px range gives 50.
      playerTask = playerTaskNewInstance(time / (maxScroll - minScroll));
      // Set here too, so that a stop() before the task's thread starts reaches the task.
      isPlaying = true;
      playerTask.execute();
      if (scrollPlayerListener != null){
        scrollPlayerListener.onScrollStart();
      }
    }
  }

  public void playFromCurrent(long time){
    // Clearing the last node makes the node at the current position get reported again once
    // scrolling resumes.
    mLastTimeNodeChecked = null;
    this.play(time);
  }

  public void stop(){
    // Acts only while flagged as playing; the task's loop sees isStopped at its next step.
    if (isPlaying) {
      playerTask.stop();
      isPlaying = false;
    }
  }

  public TimeNode getCurrentNode(){
    // The last reported node is returned only while the scroll position is within 9 pixels of it
    // on either side; otherwise null.
    return (mLastTimeNodeChecked != null
        && (getScrollX()  + 10 > mLastTimeNodeChecked.pixelMatch)
        && (getScrollX()  - 10 < mLastTimeNodeChecked.pixelMatch))
      ? mLastTimeNodeChecked
      : null;
  }

  public void setScrollListener(ScrollListener scrollListener){
    this.scrollListener = scrollListener;
  }

  public void setScrollPlayListener(ScrollPlayerListener scrollPlayerListener){
    this.scrollPlayerListener = scrollPlayerListener;
  }

  public void setMarginTabs(View firstTabActive, View lastTabActive){
    this.firstView = firstTabActive;
    this.lastView = lastTabActive;
    this.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
          int oldRight, int oldBottom) {
        // Removed on the first layout change, so later layouts neither recompute the bounds nor
        // jump back to the start.
        removeOnLayoutChangeListener(this);
        setFirstActive(firstView);
        setLastActive(lastView);
        scrollTo(minScroll, 0);
      }
    });
  }

  private void setFirstActive(View v){
    minScroll = toCenterAxe(v.getLeft());
  }

  private void setLastActive(View v){
    maxScroll = toCenterAxe(v.getRight());
  }

  public void addTimeNode(TimeNode timeNode){
    if (timeNodes == null){
      timeNodes = new ArrayList<>();
    }
    timeNodes.add(timeNode);
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    // Any touch stops playback and reports onScrollStop, even when nothing was playing.
    stop();
    if (scrollPlayerListener != null) {
      scrollPlayerListener.onScrollStop();
    }
    switch (event.getAction()){
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_SCROLL:
        checkForTimeNodeChanged();
        // limitScrollToBounds smooth-scrolls back inside the bounds; turning the event into a
        // cancel ends the drag in the base class.
        if (limitScrollToBounds()){
          // The scroll has been limited, so the event is cancelled
          event.setAction(MotionEvent.ACTION_CANCEL);
        }
        scrollListener.onScrolling(getScrollX(), getCurrentFraction());
        break;
    }

    return super.onTouchEvent(event);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {

    // Runs for both player-driven and user scrolling, so clamping and node detection happen
    // whichever moved the view.
    limitScrollToBounds();
    checkForTimeNodeChanged();
    super.onScrollChanged(l, t, oldl, oldt);

    if (scrollListener != null) {
      scrollListener.onScrollChanged(this, l, t, oldl, oldt);
      scrollListener.onScrolling(getScrollX(), getCurrentFraction());
    }
  }

  private double getCurrentFraction() {
    // Example: min 100, max 900 and scroll 500 give 0.5; the value leaves 0..1 while the view is
    // past a bound.
    return (getScrollX() - minScroll) / (double) (maxScroll - minScroll);
  }

  private boolean limitScrollToBounds() {
    boolean returnValue = true;
    int x = getScrollX();
    if (x < minScroll) {
      smoothScrollTo(minScroll, 0);
    } else if (x > maxScroll) {
      smoothScrollTo(maxScroll, 0);
    } else {
      returnValue = false;
    }
    return returnValue;
  }

  /**
   * The scroll offset that puts content x at the middle of the display width.
   */
  private int toCenterAxe(int x){
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return x - size.x / 2;
  }

  private class PlayerTask extends AsyncTask<Void, Integer, Void>{

    private boolean isStopped;
    private long  onePixelTime;
    private long lastTime = 0;
    /**
     * Reset from getScrollX when the task starts; it is a double so that fractional steps
     * accumulate.
     */
    public double currentPosition = minScroll;

    public PlayerTask(long onePixelTime){
      this.onePixelTime = onePixelTime;
      isStopped = false;
    }

    public void stop(){
      isStopped = true;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      isPlaying = true;
      lastTime = System.currentTimeMillis();
      currentPosition = getScrollX();
      while (!isStopped) {
        SystemClock.sleep(TIME_PER_CYCLE);
        // Advances by elapsed time over ms per pixel, e.g. 10 ms at 5 ms per pixel moves 2 pixels;
        // measuring real elapsed time keeps the speed steady when sleep runs long.
        currentPosition += ((double)System.currentTimeMillis() - lastTime) / onePixelTime;
        publishProgress(0);
        lastTime = System.currentTimeMillis();
        // At maxScroll, code 1 is posted so onScrollEnd runs on the UI thread, and isPlaying is
        // cleared so stop() no longer acts.
        if (getScrollX() >= maxScroll){
          publishProgress(1);
          isPlaying = false;
          break;
        }
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      // Code 0 moves the view to the accumulated position and code 1 signals the end of playback;
      // both run on the UI thread, as onProgressUpdate does.
      switch (values[0]) {
        case 0:
          smoothScrollTo((int) currentPosition, 0);
          break;
        case 1:
          if (scrollPlayerListener != null) {
            scrollPlayerListener.onScrollEnd();
          }
          break;
      }
    }
  }
}
