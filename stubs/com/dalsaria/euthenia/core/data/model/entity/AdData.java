// Stand-in for the Dalsaria ad SDK (not served by a registry): an ad's data, as ViewKeyBinder reads it.
package com.dalsaria.euthenia.core.data.model.entity;

public interface AdData {
    AdInfo getAdInfo();
}
