/*
 * Holds the app's Twitter credentials. getTwitterInstance builds a client with the consumer key
 * and secret from resources and, when a token pair is stored, sets it as the user token. Storing,
 * loading and clearing all use one private preferences file. hasAccessToken only checks whether
 * loading returns a token, so a token counts as present only when both token and secret are saved.
 */
package net.obsario.torastwitterreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.obsario.torastwitterreader.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Builds the Twitter instance and keeps the user's access token in private preferences.
 */
public class TwitterUtils {
    /**
     * The token and the secret are saved as two separate strings under these keys, in the file
     * named by PREF_NAME.
     */
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";
    private static final String PREF_NAME = "twitter_access_token";

    /**
     * The private constructor prevents instances; the class offers only static helpers.
     */
    private TwitterUtils() {}

    /**
     * Twitterインスタンスを取得する。アクセストークンが保存されていれば設定する
     * @param context 呼び出し元コンテキスト
     * @return Twitterインスタンス
     */
    public static Twitter getTwitterInstance(Context context) {
        String consumerKey = context.getString(R.string.twitter_consumer_key);
        String consumerSecret = context.getString(R.string.twitter_consumer_secret);

        // The factory reads twitter4j.properties and system properties, so endpoints set there
        // apply to every instance.
        Twitter twitter = new TwitterFactory().getInstance();
        // Consumer credentials are set before any user token is added, and before the instance is
        // used for OAuth calls.
        twitter.setOAuthConsumer(consumerKey, consumerSecret);

        // With no stored token, the instance carries only the consumer credentials, which is the
        // state the sign-in flow starts from.
        if (hasAccessToken(context)) {
            // hasAccessToken and loadAccessToken each read the preferences, so the file is read
            // twice on this path.
            twitter.setOAuthAccessToken(loadAccessToken(context));
        }
        return twitter;
    }

    /**
     * アクセストークンを保存する
     * @param context 呼び出し元コンテキスト
     * @param accessToken 保存するトークン
     */
    public static void storeAccessToken(Context context, AccessToken accessToken) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(TOKEN, accessToken.getToken());
        editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // loadAccessToken in the same process already sees the new pair.
        editor.apply();
    }

    /**
     * アクセストークンを読み込む
     * @param context 呼び出し元コンテキスト
     * @return 保存されたトークン。ないときはnull
     */
    public static AccessToken loadAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(TOKEN, null);
        String tokenSecret = pref.getString(TOKEN_SECRET, null);
        // Both parts must be present. A half-saved pair, for example a token with no secret,
        // returns null and so counts as no token.
        if (token != null && tokenSecret != null) {
            return new AccessToken(token, tokenSecret);
        } else {
            return null;
        }
    }

    /**
     * アクセストークンが保存されているか
     */
    public static boolean hasAccessToken(Context context) {
        return loadAccessToken(context) != null;
    }

    /**
     * アクセストークンを削除する
     */
    public static void clearAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removing both keys makes hasAccessToken false from then on, and later instances from
        // getTwitterInstance get no user token.
        editor.remove(TOKEN);
        editor.remove(TOKEN_SECRET);
        editor.apply();
    }
}
