/*
 * Reads and writes two integer settings, the selected search setting number and the image display
 * option, in one private SharedPreferences file. The class has only static methods and a private
 * constructor, so callers pass a Context on every call.
 */
package net.obsario.torastwitterreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.obsario.torastwitterreader.R;

/**
 * アプリ内で利用するPreferenceの管理を行う
 */
public class MyPreferenceManager {
    /**
     * All values live in one private preferences file.
     */
    private static String fileName = "torastwitterreader_preference";
    /**
     * Keys under which the two integers are stored in that file.
     */
    private static String settingNumber = "SettingNumber";
    private static String showImageOption = "ShowImageOption";

    private  MyPreferenceManager(){}

    /**
     * 検索設定の保存番号を取得する
     * @param context 呼び出し元コンテキスト
     * @return 設定の保存されているファイル番号
     */
    public static int getSettingNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Returns 1 when nothing has been saved, which selects the first setting entry rather than
        // the disable entry at position 0.
        return pref.getInt(settingNumber, 1);
    }

    /**
     * 検索設定の保存番号を保存する
     * @param context 呼び出し元コンテキスト
     * @param number 設定値
     */
    public static void setSettingNumber(Context context, int number) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putInt(settingNumber, number);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this call already sees the new value.
        e.apply();
    }

    /**
     * 画像表示設定を取得する
     * @param context 呼び出し元コンテキスト
     * @return 画像表示設定値
     */
    public static int getImageOption(Context context) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // When no value has been saved, the default is the OPTION_SHOW_IMAGE_OPTION1 integer
        // resource.
        return pref.getInt(showImageOption, context.getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION1));
    }

    /**
     * 画像表示設定を保存する
     * @param context 呼び出し元コンテキスト
     * @param number 設定値
     */
    public static void setImageOption(Context context, int number) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putInt(showImageOption, number);
        e.apply();
    }
}
