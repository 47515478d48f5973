// Stand-in for Firebase Messaging's TopicOperation: an operation name and the topic it applies to.
package com.google.firebase.messaging;

public final class u_2 {
    public final String operation;
    public final String topic;

    public u_2(String operation, String topic) {
        this.operation = operation;
        this.topic = topic;
    }
}
