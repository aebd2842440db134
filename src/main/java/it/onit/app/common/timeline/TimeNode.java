/*
 * Holds an event object and its position on a timeline as a fraction of a date range; pixelMatch
 * caches the matching scroll offset and stays -1 until a scroll view computes it.
 */
package it.onit.app.common.timeline;

public class TimeNode {

  private double timeFraction;

  private Object eventReturn;
  public int pixelMatch = -1;

  public TimeNode(int initialDate, int endDate, int eventDate, Object eventReturn){
    // Example: dates 0 to 200 with event 50 give 0.25.
    this.timeFraction = ((double) eventDate - initialDate) / ((double) endDate - initialDate);
    this.eventReturn = eventReturn;
  }

  public void setEventReturn(Object eventReturn) {
    this.eventReturn = eventReturn;
  }

  public void setTimeFraction(double timeFraction) {
    this.timeFraction = timeFraction;
  }

  public double getTimeFraction() {
    return timeFraction;
  }

  public Object getEventReturn() {
    return eventReturn;
  }

}
