/*
 * Represents a duration as a value plus its TimeUnit, kept as given and converted to milliseconds
 * only when toMillis is called.
 */
package com.nortadex.britera.framework.core.model;

import java.util.concurrent.TimeUnit;

public final class TimeInterval {

  /**
   * @return time interval in milliseconds
   */
  public static TimeInterval ofMilliseconds(long milliseconds) {
    return new TimeInterval(milliseconds, TimeUnit.MILLISECONDS);
  }

  /**
   * @return time interval in seconds
   */
  public static TimeInterval ofSeconds(long seconds) {
    return new TimeInterval(seconds, TimeUnit.SECONDS);
  }

  /**
   * @return time interval in minutes
   */
  public static TimeInterval ofMinutes(long minutes) {
    return new TimeInterval(minutes, TimeUnit.MINUTES);
  }

  public static TimeInterval zero() {
    return ofMilliseconds(0);
  }

  private final long value;

  private final TimeUnit timeUnit;

  /**
   * No check is made on the value, so negative durations are allowed.
   */
  public TimeInterval(long value, TimeUnit timeUnit) {
    this.value = value;
    this.timeUnit = timeUnit;
  }

  public long toMillis() {
    // For example ofMinutes(2) gives 120000. TimeUnit.toMillis clamps to Long.MAX_VALUE or
    // Long.MIN_VALUE instead of overflowing.
    return timeUnit.toMillis(value);
  }

  public long getValue() {
    return value;
  }

  public TimeUnit getTimeUnit() {
    return timeUnit;
  }
}
