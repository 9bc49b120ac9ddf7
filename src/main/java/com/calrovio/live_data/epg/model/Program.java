package com.calrovio.live_data.epg.model;

public class Program {


  /**
   * Compared with TimeUtils current time, so it must use the same unit.
   */
  private long startTime;

  private String name;

  public String getName() {
    return name;
  }

  public long getStartTime() {
    return startTime;
  }

}
