/*
 * Holds the process-wide tab lists, one normal and one incognito, plus the current tab, all in
 * static fields. The incognito flag picks which list the index-based, add, replace and destroy
 * methods work on. Switching the flag changes what getTab, getTabCount and getCurrentIndex see
 * without moving any tab.
 */
package app.browser.web.core.client;

import java.util.LinkedList;
import java.util.List;

import app.browser.web.core.vw.AlbumView;

public final class TabManager {
    private static List<Tab> tabs = new LinkedList<>();
    private static List<Tab> incognitoTabs = new LinkedList<>();
    private static boolean incognito = false;
    private static boolean dirty = false;
    private static boolean paused = false;
    private static Tab currentTab = null;

    public synchronized static Tab getCurrentTab() {
        return currentTab;
    }

    public synchronized static void setCurrentTab(Tab tab) {
        currentTab = tab;
    }

    /**
     * Not synchronized, unlike most methods here. An index outside the current list throws.
     */
    public static Tab getTab(int index) {
        return getCurrentList().get(index);
    }

    public synchronized static void addTabAt(Tab tab, int index) {
        getCurrentList().add(index, tab);
    }

    public synchronized static void replaceTab(Tab oldTab, Tab newTab) {
        List<Tab> list = getCurrentList();
        // An absent old tab leaves the list unchanged. Otherwise the new tab takes the same
        // position.
        int index = list.indexOf(oldTab);
        if (index >= 0) {
            list.remove(index);
            list.add(index, newTab);
        }
    }

    /**
     * Takes the list explicitly, so a tab can be removed from a list that is not currently
     * selected.
     */
    public synchronized static void removeTabFromList(Tab tab, boolean isIncognito) {
        getTabs(isIncognito).remove(tab);
    }

    public synchronized static List<Tab> getTabs(boolean incognito) {
        return incognito ? incognitoTabs : tabs;
    }

    public synchronized static List<Tab> getActiveTabs() {
        return getCurrentList();
    }

    public synchronized static void setIncognito(boolean isIncognito) {
        incognito = isIncognito;
    }

    public synchronized static void appendTab(Tab tab) {
        getCurrentList().add(tab);
    }

    public static int getTabCount() {
        return getCurrentList().size();
    }

    public static int getCurrentIndex() {
        // Returns -1 when the current tab is not in the selected list, such as right after the
        // incognito flag changes.
        return getCurrentList().indexOf(currentTab);
    }

    public static int indexOfTab(Tab tab) {
        return getCurrentList().indexOf(tab);
    }

    public synchronized static void destroyAllTabs() {
        List<Tab> list = getCurrentList();
        // Only AlbumView tabs are destroyed, but every tab is cleared from the current list. The
        // other list is untouched.
        for (Tab tab : list) {
            if (tab instanceof AlbumView) {
                ((AlbumView) tab).destroy();
            }
        }
        list.clear();
    }

    public synchronized static boolean isIncognito() {
        return incognito;
    }

    public synchronized static void markDirty() {
        dirty = true;
    }

    public synchronized static void markPaused() {
        paused = true;
    }

    private synchronized static List<Tab> getCurrentList() {
        return incognito ? incognitoTabs : tabs;
    }
}
