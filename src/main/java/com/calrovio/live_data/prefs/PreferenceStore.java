/*
 * Lazily created singleton over two SharedPreferences files: "save_info" holds general values,
 * string lists and favorites, and "ad_layer" holds ad-layer strings. init must run with a Context
 * before any get or put, because every accessor uses preferences that only init assigns. Writes
 * use apply, and the change listener registered on both files starts the "sync" command after each
 * change. Favorites live under numbered keys fav_key_1 to fav_key_N, with N in "fav_num".
 * loadFavorites rebuilds the in-memory list and value-to-key map from those keys.
 */
package com.calrovio.live_data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PreferenceStore implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static PreferenceStore instance;
    private SharedPreferences savePrefs;

    public static PreferenceStore getInstance() {
        if (instance == null) instance = new PreferenceStore();
        return instance;
    }

    public void init(Context context) {
        // Assigns to the static instance, not to this, so init acts on whatever getInstance
        // returns.
        instance.savePrefs = context.getSharedPreferences("save_info", Context.MODE_PRIVATE);
        instance.savePrefs.registerOnSharedPreferenceChangeListener(instance);
        instance.adLayerPrefs = context.getSharedPreferences("ad_layer", Context.MODE_PRIVATE);
        instance.adLayerPrefs.registerOnSharedPreferenceChangeListener(instance);
    }

    private void flushToDisk() {
        try {
            // exec starts the process and returns without waiting for it to finish; a failure to
            // start is only printed.
            Runtime.getRuntime().exec("sync");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for any key change in either file, so each apply triggers one sync.
        flushToDisk();
    }

    public String getString(String key, String defaultvalue) {
        return savePrefs.getString(key, defaultvalue);
    }

    public void putString(String key, String value) {
        savePrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultvalue) {
        return savePrefs.getBoolean(key, defaultvalue);
    }

    public void putBoolean(String key, boolean value) {
        savePrefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultvalue) {
        return savePrefs.getInt(key, defaultvalue);
    }

    public void putInt(String key, int value) {
        savePrefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultvalue) {
        return savePrefs.getLong(key, defaultvalue);
    }

    public void putLong(String key, long value) {
        savePrefs.edit().putLong(key, value).apply();
    }

    public void removeKey(String key) {
        savePrefs.edit().remove(key).apply();
    }

    public void clearSavePrefs() {
        savePrefs.edit().clear().apply();
    }

    /**
     * Example: with fav_num 2 this writes fav_key_3 and sets fav_num to 3. The same value added
     * twice gets two keys, and favoriteMap keeps the later one after loading.
     */
    public void addFavorite(String epg) {
        int cnt = getFavoriteCount();
        cnt++;
        savePrefs.edit().putString("fav_key_" + cnt, epg).apply();
        saveFavoriteCount(cnt);
    }

    /**
     * Removes only the entry; fav_num is unchanged, so the numbering keeps a gap that
     * loadFavorites skips because the value reads back blank.
     */
    public void removeFavorite(String key) {
        savePrefs.edit().remove(key).apply();
        Logger.logVerbose("info", "favvalue  key=" + key);
    }

    // stores the list joined with ",,"
    public void putStringList(String key, ArrayList<String> list) {
        // Example: ["a","b"] stores "a,,b", and a null or empty list stores "".
        String values = "";
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                values += list.get(i);
                if (i != list.size() - 1) values += ",,";
            }
        }
        savePrefs.edit().putString(key, values).apply();
    }

    public ArrayList<String> getStringList(String key) {
        ArrayList<String> list = new ArrayList<>();
        String temp = getString(key, "");
        if (StringUtils.isBlank(temp)) return list;

        // split drops trailing empty strings, so "a,," from ["a",""] reads back as ["a"]. An item
        // containing ",," comes back as two items.
        String[] arr = temp.split(",,");
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
        }
        return list;
    }

    /**
     * Same ",,"-joined format as putStringList; only the key given by the caller separates the
     * two.
     */
    public void putStringListCopy(String key, ArrayList<String> list) {
        String values = "";
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                values += list.get(i);
                if (i != list.size() - 1) values += ",,";
            }
        }
        savePrefs.edit().putString(key, values).apply();
    }

    public ArrayList<String> getStringListCopy(String key) {
        ArrayList<String> list = new ArrayList<>();
        String temp = getString(key, "");
        if (StringUtils.isBlank(temp)) return list;

        String[] arr = temp.split(",,");
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
        }
        return list;
    }

    /**
     * Filled only by loadFavorites; addFavorite and removeFavorite do not update them until it
     * runs again.
     */
    public ArrayList<String> favorites = new ArrayList<String>();
    public HashMap<String, String> favoriteMap = new HashMap<String, String>();

    public void loadFavorites() {
        favorites.clear();
        favoriteMap.clear();

        int fav_num = getFavoriteCount();
        for (int i = 1; i <= fav_num; i++) {
            String favvalue = getString("fav_key_" + i, "");
            if (!StringUtils.isBlank(favvalue)) {
                Logger.logVerbose("info", "favvalue  key=fav_key_" + i + "  epg=" + favvalue);
                favorites.add(favvalue);
                favoriteMap.put(favvalue,"fav_key_" + i);
            }
        }
    }

    private void saveFavoriteCount(int cnt) {
        savePrefs.edit().putInt("fav_num", cnt).apply();
    }

    private int getFavoriteCount() {
        return savePrefs.getInt("fav_num", 0);
    }

    /**
     * Assigned in init together with savePrefs.
     */
    private SharedPreferences adLayerPrefs;

    public void putAdLayerString(String key, String value) {
        adLayerPrefs.edit().putString(key, value).apply();
    }

    public String getAdLayerString(String key) {
        // A missing key reads as "".
        return adLayerPrefs.getString(key, "");
    }

    public void removeAdLayerKey(String key) {
        adLayerPrefs.edit().remove(key).apply();
    }

    public void clearAdLayer() {
        adLayerPrefs.edit().clear().apply();
    }
}
