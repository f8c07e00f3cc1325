package cn.jzvd;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

/**
 * The video player library's own classes for banner covers, which the served library lacks: keeps
 * the current banner list in SharedPreferences as one Gson JSON array.
 */
public class Shared {

    private static final String PREFERENCE = "JZVD_PREFERENCE";
    private static final String KEY_LIST_BANNER = "LIST_BANNER";

    public static void commitListBanner(Context c, List<BannerCover> value) {
        SharedPreferences settings = c.getSharedPreferences(PREFERENCE, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_LIST_BANNER, new Gson().toJson(value));
        editor.commit();
    }
}
