/*
 * Builds a horizontal row of century tabs inside a TimelineScrollView, shows the year matching the
 * scroll position, and passes play, stop and current-node requests on to the scroll view. Time
 * nodes and the player listener may be supplied before or after the view exists; tryInit hands
 * them over once both the view and the nodes are present. While the view scrolls, onScrolling
 * updates the year label and highlights the first tab whose right edge lies past the current
 * offset. onStart makes the first and last active tabs the scroll limits.
 */
package it.onit.app.common.timeline;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.onit.antichevieromane.R;

import java.util.ArrayList;
import java.util.List;

public class TimelineFragment extends Fragment implements View.OnClickListener, TimelineScrollView.ScrollListener {

  private int mStartYear;
  private int mEndYear;
  /**
   * Duration in milliseconds of a full play from the first to the last active tab; 30000 unless
   * setFullScrollTime changes it.
   */
  private int mFullScrollTime;
  private TextView mYearTextView;

  private TimelineScrollView scroll;
  private OnScrollPlayerListener mListener;
  private LayoutInflater inflater;

  private LinearLayout tabContainer;
  private int lastSelectedTab = -1;
  private ArrayList<View> tabs;
  private View oldSelectionImage;
  private List<TimeNode> timeNodes;

  public static TimelineFragment newInstance() {
    return new TimelineFragment();
  }

  public TimelineFragment() {
    tabs = new ArrayList<>();
    mFullScrollTime = 30000;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    this.inflater = inflater;
    View view = inflater.inflate(R.layout.fragment_timeline, container, false);
    // Year range that the scroll range maps onto; negative years are displayed as AC by
    // getYearStringFromFraction.
    mStartYear = getResources().getInteger(R.integer.grow_flow_start);
    mEndYear = getResources().getInteger(R.integer.grow_flow_end);
    mYearTextView = (TextView) view.findViewById(R.id.timeline_year);
    scroll = (TimelineScrollView) view.findViewById(R.id.timeline_scroll);

    scroll.setScrollListener(this);

    tabContainer = (LinearLayout) scroll.findViewById(R.id.timeline_container);

    // Only tabs added with addTab go into tabs and can be selected. Inactive ones are dimmed, get
    // no click listener, are tagged -1 and only take up space in the row.
    addInactiveTab("VII AC");
    addInactiveTab("VI AC");
    addInactiveTab("V AC");
    addInactiveTab("IV AC");
    addTab("III AC");
    addTab("II AC");
    addTab("I AC");
    addInactiveTab("I DC");
    addInactiveTab("II DC");
    addInactiveTab("III DC");
    addInactiveTab("IV DC");

    tryInit();
    return view;
  }

  /**
   * Nodes and listener can arrive before or after the view is created, so setTimeNodes and
   * onCreateView call this and it runs only once both the scroll view and the nodes exist. A
   * second call adds the same nodes again, so the listener setter does not call it.
   */
  private void tryInit(){
    if (scroll != null && timeNodes != null) {
        if (mListener != null) {
          scroll.setScrollPlayListener(mListener);
        }
        for (TimeNode node : timeNodes) {
          scroll.addTimeNode(node);
        }
    }
  }

  @Override
  public void onStop() {
    stop();
    super.onStop();
  }

  public void stop(){
    if (scroll != null) {
      scroll.stop();
    }
  }

  public void play(){
    // Needs onCreateView to have run, because scroll is assigned there.
    scroll.play(mFullScrollTime);
  }

  public void playFromCurrent(){
    scroll.playFromCurrent(mFullScrollTime);
  }

  public TimeNode getCurrentNode(){
    return scroll.getCurrentNode();
  }

  @Override
  public void onStart() {
    super.onStart();
    // tabs holds only active tabs, so these are "III AC" and "I AC"; the scroll view reads their
    // edges after its next layout change.
    scroll.setMarginTabs(tabs.get(0), tabs.get(tabs.size() - 1));
  }

  public void setFullScrollTime(int time){
    mFullScrollTime = time;
  }

  public void setTimeNodes(List<TimeNode> timeNodes){
    this.timeNodes = timeNodes;
    tryInit();
  }

  private void addTab(String text){
    addTab(text, tabContainer);
  }

  private void addTab(String text, LinearLayout container){
    View v = inflater.inflate(R.layout.fragment_timeline_item, container, false);
    TextView textView = (TextView) v.findViewById(R.id.timeline_item_text);
    textView.setText(text);
    v.setOnClickListener(this);
    // The tag is this tab's index in tabs, the same index select and selectNoMove take.
    v.setTag(tabs.size());
    container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    tabs.add(v);
    // The first active tab added is selected immediately.
    if (tabs.size() == 1) {
      select(0);
    }
    container.dispatchConfigurationChanged(getResources().getConfiguration());
  }

  private void addInactiveTab(String text){
    addInactiveTab(text, tabContainer);
  }

  private void addInactiveTab(String text, LinearLayout container) {
    View v = inflater.inflate(R.layout.fragment_timeline_item, container, false);
    ImageView circle = (ImageView) v.findViewById(R.id.timeline_item_image);
    circle.setAlpha(0.5f);
    TextView textView = (TextView) v.findViewById(R.id.timeline_item_text);
    textView.setText(text);
    v.setTag(-1);
    container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    container.dispatchConfigurationChanged(getResources().getConfiguration());
  }

  @Override
  public void onClick(View view) {

  }

  public void select(int i){
    // Indexes past the end, and the tab already selected, are ignored.
    if (i < tabs.size() && i != lastSelectedTab){
      View newSelectionImage = tabs.get(i).findViewById(R.id.timeline_item_image);
      if (oldSelectionImage != null){
        // The previously selected circle drops to 0.8 alpha, so it stays distinct from inactive
        // tabs (0.5) and the selected one (1).
        oldSelectionImage.setAlpha(0.8f);
      }
      newSelectionImage.setAlpha(1f);
      oldSelectionImage = newSelectionImage;
      // Scrolls so the tab's left edge sits at the screen centre, e.g. left 900 on a 1080-wide
      // display gives 900 - 540 = 360; the result is never below toCenterAxe(0).
      int toScroll = toCenterAxe(tabs.get(i).getLeft());
      if (toScroll < toCenterAxe(0)){
        toScroll = toCenterAxe(0);
      }
      lastSelectedTab = i;
      scroll.smoothScrollTo(toScroll, 0);
    }
  }

  /**
   * Same highlighting as select but without scrolling; used from onScrolling, where the view is
   * already moving.
   */
  public void selectNoMove(int i){
    if (i < tabs.size() && i != lastSelectedTab){
      View newSelectionImage = tabs.get(i).findViewById(R.id.timeline_item_image);
      if (oldSelectionImage != null){
        oldSelectionImage.setAlpha(0.8f);
      }
      newSelectionImage.setAlpha(1f);
      oldSelectionImage = newSelectionImage;
      lastSelectedTab = i;
    }
  }

  /**
   * Returns the scroll offset that puts content x at the middle of the display, or 0 when the
   * fragment is not attached to an activity.
   */
  private int toCenterAxe(int x) {
    int i;
    if (getActivity() == null) {
      i = 0;
    } else {

      Display display = getActivity().getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      i = x - size.x / 2;
    }
    return i;
  }

  /**
   * If the view does not exist yet, tryInit passes the stored listener on later.
   */
  public void setOnPageChangeListener(OnScrollPlayerListener listener) {
    mListener = listener;
    if (scroll != null) {
      scroll.setScrollPlayListener(mListener);
    }
  }

  @Override
  public void onScrollChanged(TimelineScrollView scrollView, int l, int t, int oldl, int oldt) {

  }

  @Override
  public void onScrolling(int currentX, double fraction) {

    mYearTextView.setText(getYearStringFromFraction(fraction));
    // Tabs are checked left to right, and the first whose right edge converts to an offset beyond
    // currentX is highlighted; past the last active tab the selection stays unchanged.
    for (int i = 0; i < tabs.size(); i++) {
      if (currentX < toCenterAxe(tabs.get(i).getRight())) {
        selectNoMove(i);
        break;
      }
    }
  }

  private String getYearStringFromFraction(double fraction) {
    // Maps the fraction linearly onto the year range. Subtracting 0.4 before rounding acts like
    // floor(v + 0.1): v = 12.95 gives 13, while v = 12.85 gives 12.
    int currentYear = (int) Math.round((mEndYear - mStartYear) * fraction + mStartYear - 0.4);

    // Positive years get DC, negative ones lose their sign and get AC, and exactly 0 is shown as
    // "0".
    if (currentYear > 0) {
      return currentYear + " DC";
    } else if (currentYear < 0) {
      return currentYear * -1 + " AC";
    } else {
      return "" + currentYear;
    }
  }

  public interface OnScrollPlayerListener extends TimelineScrollView.ScrollPlayerListener {

  }

}
