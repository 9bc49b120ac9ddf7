/*
 * Programme list for one channel with a cursor, curIndex, that EpgManager moves to the programme
 * airing now and uses as the next scan's start. getPrograms returns the live list itself.
 */
package com.calrovio.live_data.epg.model;

import java.util.ArrayList;

public class EpgInfo {

    private String channelId;
    private ArrayList<Program> programs =new ArrayList<Program>();
    private boolean loaded = true;
    private int curIndex = 0;

    public EpgInfo() {


    }

    public ArrayList<Program> getPrograms() {
        return programs;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }
}
