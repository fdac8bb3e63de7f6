/*
 * Sorts video links by host and reads their ids with android.net.Uri, which only finds a host when
 * the link has a scheme. normalizeVideoUrl should run first: without a scheme, "youtu.be/abc" has
 * no host, hostOf returns "", and both isYouTubeUrl and isVimeoUrl are false. Host checks accept
 * the bare domain or any subdomain and compare in lower case.
 */
package com.soltevex.teamleader.helper;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Recognises YouTube and Vimeo links and pulls the video id out of them.
 */
public class VideoUtils {

    /**
     * Trims the link and gives it a scheme when it has none, so "youtu.be/abc" and
     * "//vimeo.com/1" parse like full URLs.
     */
    public static String normalizeVideoUrl(String url) {
        String normalized = url.trim();
        if (normalized.startsWith("//")) {
            // A protocol-relative link lacks only the scheme, so just "https:" is put in front.
            normalized = "https:" + normalized;
        } else if (!normalized.contains("://")) {
            normalized = "https://" + normalized;
        }
        return normalized;
    }

    public static boolean isYouTubeUrl(String url) {
        String host = hostOf(url);
        // Because endsWith includes the leading dot, subdomains such as m.youtube.com match, but a
        // different domain such as notyoutube.com does not.
        return host.equals("youtu.be") || host.equals("youtube.com") || host.endsWith(".youtube.com")
                || host.equals("youtube-nocookie.com") || host.endsWith(".youtube-nocookie.com");
    }

    /**
     * Reads the id from youtu.be/ID, watch?v=ID, /embed/ID, /v/ID and /shorts/ID links.
     * @return the id, or null when the link holds none
     */
    public static String extractYouTubeId(String url) {
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        if (hostOf(url).equals("youtu.be")) {
            // The id is the first path segment, so youtu.be/abc?t=5 gives abc.
            return segments.isEmpty() ? null : segments.get(0);
        }
        if (segments.size() >= 2 && (segments.get(0).equals("embed") || segments.get(0).equals("v")
                || segments.get(0).equals("shorts"))) {
            // The id is the segment right after the marker, so /embed/abc/extra still gives abc.
            return segments.get(1);
        }
        // getQueryParameter throws on an opaque URI, so it is only called on a hierarchical one.
        if (uri.isHierarchical()) {
            String id = uri.getQueryParameter("v");
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        return null;
    }

    public static boolean isVimeoUrl(String url) {
        String host = hostOf(url);
        return host.equals("vimeo.com") || host.endsWith(".vimeo.com");
    }

    /**
     * The id is the last all-digit path segment, as in vimeo.com/123 or player.vimeo.com/video/123.
     * @return the id, or null when the link holds none
     */
    public static String extractVimeoId(String url) {
        List<String> segments = Uri.parse(url).getPathSegments();
        for (int i = segments.size() - 1; i >= 0; i--) {
            // Scanning from the end skips any trailing segments that aren't numbers, so
            // vimeo.com/123/abc gives 123.
            if (segments.get(i).matches("\\d+")) {
                return segments.get(i);
            }
        }
        return null;
    }

    private static String hostOf(String url) {
        String host = Uri.parse(url).getHost();
        // A link with no host becomes "", and the equals and endsWith checks on it then fail.
        return host == null ? "" : host.toLowerCase();
    }
}
