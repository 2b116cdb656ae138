// Stand-in for the AppUpdater library. There is no app store to ask here, so the check never finds
// a newer version than the installed one and start() shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public void start() {
        // no store to query: the installed version is the latest, nothing to show
    }
}
