/*
 * One object serves three roles, each chosen by the type passed at construction. As an event
 * Supplier it builds events whose text comes from topic: 0 for crash messages from trackSafely, 1
 * for stack traces from warning, and 2 for plain named events. As a ResultProvider it always
 * throws, and as a TaskContinuation it calls the x_2 it receives.
 */
package aai.telemetry;

import tasks.ResultProvider;
import app.tasks.Task2;

import app.parcel.StringTable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.u_2;
import com.google.firebase.messaging.x_2;

import continuations.TaskContinuation;

import errors.OperationException;

import events.DetectResult;

import events.Supplier;

import java.util.HashMap;

public final class StringOperation implements Supplier, ResultProvider, TaskContinuation {
    public final String topic;
    public final int type;

    public StringOperation(String topic, int type) {
        this.type = type;
        this.topic = topic;
    }

    @Override // events.Supplier
    public final DetectResult build() {
        // Types 0 and 1 use fixed table names and put topic under a table key; any other type uses
        // topic as the name with no properties.
        switch (this.type) {
            case 0: {
                HashMap map = new HashMap();
                map.put(StringTable.get(906293613), StringTable.get(496124602));
                map.put(StringTable.get(728380881), this.topic);
                DetectResult detectResult = new DetectResult();
                detectResult.name = StringTable.get(945549775);
                detectResult.properties = map;
                detectResult.upload = false;
                return detectResult;
            }
            case 1: {
                HashMap map = new HashMap();
                map.put(StringTable.get(229569488), StringTable.get(246137011));
                map.put(StringTable.get(1882896514), this.topic);
                DetectResult detectResult = new DetectResult();
                detectResult.name = StringTable.get(235574950);
                detectResult.properties = map;
                detectResult.upload = false;
                return detectResult;
            }
            default: {
                // For example, track("opened") creates type 2, which yields an event named
                // "opened" with an empty map.
                String eventName = String.valueOf(this.topic);
                HashMap map = new HashMap();
                DetectResult detectResult = new DetectResult();
                detectResult.name = eventName;
                detectResult.properties = map;
                detectResult.upload = false;
                return detectResult;
            }
        }
    }

    @Override // tasks.ResultProvider
    public final Object fail() {
        // Every type throws the same OperationException carrying topic, so this method never
        // returns.
        switch (this.type) {
            case 5:
                throw new OperationException(this.topic);
            default:
                throw new OperationException(this.topic);
        }
    }

    @Override // continuations.TaskContinuation
    public final Task applyTopic(Object obj) {
        String value = this.topic;
        int operationType = this.type;
        x_2 firebaseMessaging = (x_2) obj;
        switch (operationType) {
            case 3: {
                Task2 task = firebaseMessaging.d(new u_2(StringTable.get(430164942), value));
                firebaseMessaging.f();
                return task;
            }
            default: {
                Task2 task = firebaseMessaging.d(new u_2(StringTable.get(2109773967), value));
                firebaseMessaging.f();
                return task;
            }
        }
    }
}
