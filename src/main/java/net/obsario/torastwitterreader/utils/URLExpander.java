/*
 * Rewrites tweet text, profile descriptions and profile URLs, replacing each shortened URL with
 * the expanded URL that twitter4j gives for it. Each method collects short-to-expanded pairs in a
 * map and then applies them as literal, non-regex replacements to the source string. Null is
 * returned when the profile field is missing.
 */
package net.obsario.torastwitterreader.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;

/**
 * ツイートやプロフィールに含まれる短縮URLを展開する
 */
public class URLExpander {
    private Context srcContext;
    private String strReplacedText;
    private String strSourceText;

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private URLExpander() {

    }
    /**
     * ツイートに含まれるURLを展開する
     * @param status ツイート
     * @return URLを展開したツイート
     */
    public  static String getReplacedText(Status status) {
        // Media entities go in first and URL entities second, so if both share a short URL, the
        // URL entity's expansion replaces the earlier one in the map.
        Map<String,String> URLs = new HashMap<String,String>();

        for(MediaEntity mediaEntity : status.getMediaEntities()) {
            URLs.put(mediaEntity.getURL(), mediaEntity.getExpandedURL());
        }

        for(URLEntity urlEntity : status.getURLEntities()) {
            URLs.put(urlEntity.getURL(), urlEntity.getExpandedURL());
        }

        String result = status.getText();

        // The map is a HashMap, so replacements run in no fixed order. Every occurrence of a short
        // URL is replaced, not only the first.
        for(Map.Entry<String ,String> entry: URLs.entrySet()) {
            // The short URL is quoted as a literal pattern, and the expanded one as a literal
            // replacement.
            result = result.replaceAll(Pattern.quote(entry.getKey()),Matcher.quoteReplacement(entry.getValue()));
        }

        return result;
    }

    /**
     * プロフィール文に含まれるURLを展開する
     * @param status ツイート
     * @return URLを展開したプロフィール文
     */
    public  static String getReplacedProfileDescription(Status status) {
        // A user with no description gets null rather than an empty string.
        if(status.getUser().getDescription() == null)
            return null;

        Map<String,String> URLs = new HashMap<String,String>();
        for(URLEntity urlentity : status.getUser().getDescriptionURLEntities()) {
            URLs.put(urlentity.getURL(), urlentity.getExpandedURL());
        }

        String result = status.getUser().getDescription();
        for(Map.Entry<String ,String> entry: URLs.entrySet()) {
            result = result.replaceAll(Pattern.quote(entry.getKey()),Matcher.quoteReplacement(entry.getValue()));
        }

        return result;
    }

    /**
     * プロフィール記載のURLを展開する
     * @param status ツイート
     * @return 展開済みプロフィールURL
     */
    public  static String getReplacedProfileURL(Status status) {
        if (status.getUser().getURL() == null)
            return null;

        String result;
        Map<String, String> URLs = new HashMap<String, String>();

        // The map holds one entry, so the loop runs once and swaps the profile URL for its
        // expanded form.
        URLs.put(status.getUser().getURL(), status.getUser().getURLEntity().getExpandedURL());
        result = status.getUser().getURL();
        for (Map.Entry<String, String> entry : URLs.entrySet()) {
            result = result.replaceAll(Pattern.quote(entry.getKey()), Matcher.quoteReplacement(entry.getValue()));
        }

        return result;
    }

    /**
     * Collects URLs from free text. The standard pattern takes http or https plus a run of word
     * characters and common URL punctuation; the greedy pattern takes http or https and a colon,
     * then any run that excludes control characters, spaces, parentheses, quotes, angle brackets
     * and 0x7F to 0xFF. extract returns each match in order, or an empty list when nothing
     * matches.
     */
    private static class UrlExtractor {
        private final static Pattern STANDARD_URL_MATCH_PATTERN = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);
        private final static Pattern GREEDY_URL_MATCH_PATTERN = Pattern.compile("(http|https):([^\\x00-\\x20()\"<>\\x7F-\\xFF])*", Pattern.CASE_INSENSITIVE);
        public static List<String> extract(Pattern pattern, String s) {
            List<String> list = new ArrayList<String>();
            Matcher m = pattern.matcher(s);
            while (m.find()) {
                list.add(m.group());
            }
            return list;
        }
    }
}
