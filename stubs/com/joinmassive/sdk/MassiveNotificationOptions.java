// Stand-in for the Massive SDK, which no registry reached here serves.
package com.joinmassive.sdk;

public final class MassiveNotificationOptions {
    final String title;
    final String text;
    final int icon;

    public MassiveNotificationOptions(String title, String text, int icon) {
        this.title = title;
        this.text = text;
        this.icon = icon;
    }
}
