// Stand-in for FirebaseMessaging: only its shared store is read.
package com.google.firebase.messaging;

import store.MessagingStore;

public class FirebaseMessaging {
    public static MessagingStore m = new MessagingStore();
}
