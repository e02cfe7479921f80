/*
 * Builds and immediately launches store view intents for app details, keyword searches and
 * publisher searches, in either store-app or web form. Each public method formats a relative path
 * and passes it to goToView, which adds the prefix and starts the activity.
 */
package com.syrifen.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class LinkLib {

    public static final String APPS = "apps";

    private static final String WEB_PREFIX = "http://play.google.com/store/";
    private static final String APP_PREFIX = "market://";

    /**
     * Chooses the prefix in goToView: Web uses WEB_PREFIX, App uses APP_PREFIX.
     */
    private enum LinkType {
        Web, App;
    }

    public static Intent linkDetailsFromApp(Context context, String packageName) {
        // Fall back to this app's own store page
        if (TextUtils.isEmpty(packageName))
            packageName = context.getPackageName();
        String uri = String.format("details?id=%s", packageName);
        return goToView(context, LinkType.App, uri);
    }

    public static Intent linkSearchFromApp(Context context, String query, String category) {
        // The category becomes a second query parameter: query "chess" with category "GAME" gives
        // "search?q=chess&c=GAME".
        if (!TextUtils.isEmpty(category)) {
            query = query.concat(String.format("&c=%s", category));
        }
        String uri = String.format("search?q=%s", query);
        return goToView(context, LinkType.App, uri);
    }

    public static Intent linkSearchFromAppWithPublisher(Context context, String publisher) {
        String uri = String.format("search?q=pub:%s", publisher);
        return goToView(context, LinkType.App, uri);
    }

    public static Intent linkDetailsFromWeb(Context context, String packageName) {
        // The "apps/" segment is part of this path because WEB_PREFIX ends at "store/". An empty
        // package name is not replaced here, unlike linkDetailsFromApp.
        String uri = String.format("apps/details?id=%s", packageName);
        return goToView(context, LinkType.Web, uri);
    }

    public static Intent linkSearchFromWeb(Context context, String query, String category) {
        if (!TextUtils.isEmpty(category)) {
            query = query.concat(String.format("&c=%s", category));
        }
        String uri = String.format("search?q=%s", query);
        return goToView(context, LinkType.Web, uri);
    }

    public static Intent linkSearchFromWebWithPublisher(Context context, String publisher) {
        String uri = String.format("search?q=pub:%s", publisher);
        return goToView(context, LinkType.Web, uri);
    }

    private static Intent goToView(Context context, LinkType type, String uri) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the intent; it is started
        // before being returned to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse(String.format("%s%s",
                        type == LinkType.Web ? WEB_PREFIX : APP_PREFIX, uri)));
        context.startActivity(intent);
        return intent;
    }
}
