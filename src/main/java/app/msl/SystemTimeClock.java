/*
 * Clock backed by System.currentTimeMillis, wall-clock milliseconds.
 */
package app.msl;

public class SystemTimeClock implements Clock {

  @Override
  public long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
