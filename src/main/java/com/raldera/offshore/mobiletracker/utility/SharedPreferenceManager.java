/*
 * Wraps one private SharedPreferences file with a getter and setter for each key. Getters read the
 * file on every call and fall back to a fixed default. Setters write one key with apply(), which
 * updates memory at once and disk later, so the next getter already sees the new value. Every
 * instance opens the same named file, so all instances share their data.
 */
package com.raldera.offshore.mobiletracker.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldera.offshore.mobiletracker.R;

/**
 * The app's stored settings: theme and text colour, the search quota, what was bought, the ad
 * unit ids and the language. Java, because callers use both getX()/setX() and the property form.
 */
public class SharedPreferenceManager {

    /**
     * Renaming this file would leave every stored value behind in the old file, which is then no
     * longer read.
     */
    private static final String PREFERENCES = "mobile_tracker";

    private final SharedPreferences preferences;
    private final Context context;

    public SharedPreferenceManager(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Defaults to the first preset theme colour. */
    public int getThemeColor() {
        // The default is read from resources on every call and needs the theme_color array to have
        // at least one entry.
        return preferences.getInt("theme_color", context.getResources().getIntArray(R.array.theme_color)[0]);
    }

    public void setThemeColor(int themeColor) {
        // apply() returns before the disk write, but any instance reads the new value at once.
        preferences.edit().putInt("theme_color", themeColor).apply();
    }

    /** Defaults to the first preset text colour, which differs from the default theme colour. */
    public int getTextColor() {
        return preferences.getInt("text_color", context.getResources().getIntArray(R.array.text_color)[0]);
    }

    public void setTextColor(int textColor) {
        preferences.edit().putInt("text_color", textColor).apply();
    }

    /**
     * Keys are literal strings repeated in each getter and setter; a typo in one half would leave
     * the getter reading its default.
     */
    public int getDailyQuery() {
        // 0 until first set.
        return preferences.getInt("daily_query", 0);
    }

    public void setDailyQuery(int dailyQuery) {
        preferences.edit().putInt("daily_query", dailyQuery).apply();
    }

    /** The end of the search lock in milliseconds, 0 when no lock runs. */
    public long getPrevSearch() {
        return preferences.getLong("prev_search", 0L);
    }

    public void setPrevSearch(long prevSearch) {
        preferences.edit().putLong("prev_search", prevSearch).apply();
    }

    public boolean getAdUnlimited() {
        // false until set to true.
        return preferences.getBoolean("ad_unlimited", false);
    }

    public void setAdUnlimited(boolean adUnlimited) {
        preferences.edit().putBoolean("ad_unlimited", adUnlimited).apply();
    }

    public boolean getThemeUnlimited() {
        return preferences.getBoolean("theme_unlimited", false);
    }

    public void setThemeUnlimited(boolean themeUnlimited) {
        preferences.edit().putBoolean("theme_unlimited", themeUnlimited).apply();
    }

    public void setUnlimitedSearch(boolean unlimitedSearch) {
        preferences.edit().putBoolean("unlimited_search", unlimitedSearch).apply();
    }

    public void setFullCombo(boolean fullCombo) {
        preferences.edit().putBoolean("full_combo", fullCombo).apply();
    }

    public String getInterstitial() {
        // Returns the stored id, or an empty string when none was stored.
        return preferences.getString("interstitial", "");
    }

    public void setInterstitial(String interstitial) {
        preferences.edit().putString("interstitial", interstitial).apply();
    }

    public String getRewardKey() {
        return preferences.getString("reward_key", "");
    }

    public void setRewardKey(String rewardKey) {
        preferences.edit().putString("reward_key", rewardKey).apply();
    }

    public String getBanner() {
        return preferences.getString("banner", "");
    }

    public void setBanner(String banner) {
        preferences.edit().putString("banner", banner).apply();
    }

    public String getAppId() {
        return preferences.getString("app_id", "");
    }

    public void setAppId(String appId) {
        preferences.edit().putString("app_id", appId).apply();
    }

    public String getAppOpenKey() {
        return preferences.getString("app_open_key", "");
    }

    public void setAppOpenKey(String appOpenKey) {
        preferences.edit().putString("app_open_key", appOpenKey).apply();
    }

    public void setNativeKey(String nativeKey) {
        preferences.edit().putString("native_key", nativeKey).apply();
    }

    /** A language code the app has strings for; English by default. */
    public String getLanguage() {
        return preferences.getString("language", "en");
    }

    public void setLanguage(String language) {
        // Stored as given. The language screen stores "es" here, and the next start reads it back.
        preferences.edit().putString("language", language).apply();
    }
}
