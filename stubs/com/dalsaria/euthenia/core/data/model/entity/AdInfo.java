// Stand-in for the Dalsaria ad SDK (not served by a registry): an ad's description, as ViewKeyBinder reads it.
package com.dalsaria.euthenia.core.data.model.entity;

public interface AdInfo {
    Integer getShowViewType();

    boolean isClickable(boolean defaultValue);

    String getJumpUrl();

    int getDuration(int defaultValue);

    int getCountdown(int defaultValue);
}
