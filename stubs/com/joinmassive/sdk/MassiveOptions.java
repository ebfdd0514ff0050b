// Stand-in for the Massive SDK, which no registry reached here serves.
package com.joinmassive.sdk;

public final class MassiveOptions {
    final MassiveNotificationOptions notification;

    public MassiveOptions(MassiveServiceType serviceType, MassiveNotificationOptions notification) {
        this.notification = notification;
    }
}
