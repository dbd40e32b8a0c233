/*
 * Classifies app links by prefix and pulls the id or the search keyword out of them. Each
 * LinkType's lowercase string fills the %s in two prefix templates: an older query form ending in
 * "?id=" and a newer path form ending in "s/". Post, Place and AppPage therefore accept either
 * form. openLink starts an activity only for Web links.
 */
package com.pelraro.qs.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkUtils {

    public enum LinkType {
        Post, Place, Web, Search, AppPage;

        /**
         * AppPage maps to "topic", so its prefixes end in "topics/" or "topic?id=".
         */
        @Override
        public String toString() {
            String str = super.toString();
            switch (this) {
                case Post:
                    str = "post";
                    break;
                case Place:
                    str = "place";
                    break;
                case Web:
                    str = "web";
                    break;
                case Search:
                    str = "search";
                    break;
                case AppPage:
                    str = "topic";
                    break;
            }
            return str;
        }
    };

    private final static String kLinkPrefixFormat = "hehalife://hehalife.pelraro.com/%ss/";
    private final static String kOldLinkPrefixFormat = "hehalife://hehalife.pelraro.com/%s?id=";
    private final static String kSearchPrefixFormat = "hehalife://hehalife.pelraro.com/search/places?q=";

    /**
     * The link must be non-null. Prefixes are tested in the order post, place, topic, search, and
     * anything unmatched, including ordinary web addresses, counts as Web.
     */
    public static LinkType getType(String link) {
        if (link.startsWith(String.format(kOldLinkPrefixFormat, LinkType.Post.toString())) ||
                link.startsWith(String.format(kLinkPrefixFormat, LinkType.Post.toString()))) {
            return LinkType.Post;
        } else if (link.startsWith(String.format(kOldLinkPrefixFormat, LinkType.Place.toString())) ||
                link.startsWith(String.format(kLinkPrefixFormat, LinkType.Place.toString()))) {
            return LinkType.Place;
        } else if (link.startsWith(String.format(kOldLinkPrefixFormat, LinkType.AppPage.toString())) ||
                link.startsWith(String.format(kLinkPrefixFormat, LinkType.AppPage.toString()))) {
            return LinkType.AppPage;
        } else if (link.startsWith(kSearchPrefixFormat)) {
            return LinkType.Search;
        } else {
            return LinkType.Web;
        }
    }

    /**
     * For the old form, every copy of the prefix is removed, leaving the text after "id=". For the
     * new form, the second path segment is returned, so a path of /posts/42 gives "42"; a path
     * with fewer than two segments throws IndexOutOfBoundsException.
     */
    public static String getId(String link, LinkType type) {
        if (link.startsWith(String.format(kOldLinkPrefixFormat, type.toString()))) {
            return link.replace(String.format(kOldLinkPrefixFormat, type.toString()), "");
        } else {
            return Uri.parse(link).getPathSegments().get(1);
        }
    }

    /**
     * The search template has no %s, so the format argument has no effect and only the fixed
     * prefix is stripped, leaving the raw text after "q=".
     */
    public static String getSearchKeyword(String link) {
        return link.replace(String.format(kSearchPrefixFormat, LinkType.Search.toString()), "");
    }

    public static void openLink(Context context, String link, String title) {
        LinkType type = getType(link);
        switch (type) {
            case Web:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
