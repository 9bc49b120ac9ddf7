/*
 * Serializable record of one programme's time, title, description and channel, defaulting to zero
 * and empty strings.
 */
package com.calrovio.live_data.bean;

public class ProgramRecord extends BaseBean {

    public long time = 0;
    public String title = "";
    public String desc = "";
    public String channel = "";

}
