package com.calrovio.live_data.listener;

import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.model.ServerEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The channel loader: start starts the load, the getters give its result and the start position
 * (type, tag and channel index).
 */
public interface NetworkState {

    void start();

    int getCurTypeIndex();

    int getCurProvinceIndex();

    int getCurProgramIndex();

    ArrayList<ServerEntry> getCategories();

    HashMap<String, ArrayList<ConnectionInfo>> getGroups();
}
