/*
 * Event carrying whether night mode is switched on or off.
 */
package com.norvedex.waxs.bean.support;

public class NightModelEvent {

  public boolean isNight = false;


  public NightModelEvent(boolean isNight) {
    this.isNight = isNight;
  }
}
