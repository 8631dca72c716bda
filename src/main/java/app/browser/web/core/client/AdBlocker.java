package app.browser.web.core.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;

import web.browser.app.core.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdBlocker {

    /**
     * Shared by every instance and filled from hosts.txt, one lowercased line per entry. Both
     * collections are read by the WebView's threads while they are filled or changed.
     */
    static final Set<String> blockedHosts = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Copy-on-write, so matchesWhitelist can iterate while the synchronized methods add or remove
     * entries.
     */
    private static final List<String> whitelist = new CopyOnWriteArrayList<>();
    static final Locale locale = Locale.getDefault();

    private Context context;

    public AdBlocker(final Context context) {
        this.context = context;
        // An instance starts a loader only if the set is still empty, so later instances reuse the
        // shared set.
        if (blockedHosts.isEmpty()) {
            // Load the blocked host list from the assets in the background
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    AssetManager assets = context.getAssets();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open("hosts.txt")))) {
                        while (true) {
                            String line = reader.readLine();
                            // The end of the asset ends the thread. An IOException also ends it
                            // silently, keeping whatever lines were already read.
                            if (line == null) {
                                return;
                            } else {
                                blockedHosts.add(line.toLowerCase(locale));
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            }).start();
        }

        loadWhitelist(context);
    }

    public static String extractHost(String url) throws URISyntaxException {
        String address = url.toLowerCase(locale);
        // Cut the URL at the first '/' after the scheme
        int slash = address.indexOf('/', 8);
        if (slash != -1) {
            address = address.substring(0, slash);
        }
        String host = new URI(address).getHost();
        if (host != null) {
            if (host.startsWith("www.")) {
                return host.substring(4);
            }
            return host;
        }
        return address;
    }

    /**
     * Static and synchronized on the class, it replaces the in-memory list with every domain the
     * database returns, then closes the helper.
     */
    private static synchronized void loadWhitelist(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.open(false);

        whitelist.clear();
        List<String> domains = db.getDomains();

        for (String domain : domains) {
            whitelist.add(domain);
        }

        db.openHelper.close();
    }

    /**
     * A plain substring test on the raw URL, so a stored domain matches anywhere in it, including
     * the path or query. An empty whitelist never matches.
     */
    public static boolean matchesWhitelist(String url) {
        for (String domain : whitelist) {
            if (url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldBlock(String url) {
        try {
            // A URL the URI parser rejects is never blocked.
            return blockedHosts.contains(extractHost(url).toLowerCase(locale));
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Deletes every database row before emptying the in-memory list, so both stores end empty.
     */
    public final synchronized void clearWhitelist() {
        DatabaseHelper db = new DatabaseHelper(context);
        db.open(true);

        db.database.execSQL("DELETE FROM WHITELIST");
        db.openHelper.close();

        whitelist.clear();
    }

    public final synchronized void addToWhitelist(String domain) {
        ContentValues cv;

        DatabaseHelper db = new DatabaseHelper(context);
        db.open(true);

        // Null or blank domains add nothing, though the database is still opened and closed. The
        // row stores the trimmed text, while the in-memory list gets the domain as passed.
        if (domain != null && !domain.trim().isEmpty()) {
            cv = new ContentValues();
            cv.put("DOMAIN", domain.trim());
            db.database.insert("WHITELIST", null, cv);
            whitelist.add(domain);
        }

        db.openHelper.close();
    }

    public final synchronized void removeFromWhitelist(String domain) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.open(true);

        if (domain != null && !domain.trim().isEmpty()) {
            String query = "DELETE FROM WHITELIST WHERE DOMAIN = ?";
            db.database.execSQL(query, new Object[]{domain.trim()});
        }
        db.openHelper.close();
        // The in-memory entry is removed by its untrimmed text, even when the argument was blank.
        whitelist.remove(domain);
    }
}
