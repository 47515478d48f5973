// Stand-in for androidx.lifecycle's LifecycleRegistry (an AAR, not served): moves its owner's state
// and brings every observer to it, one event at a time, as the real one does.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private State state = State.INITIALIZED;
    private final Map<LifecycleObserver, Object[]> observers = new LinkedHashMap<>(); // {state, adapter}

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        for (LifecycleObserver observer : new ArrayList<>(observers.keySet())) sync(observer);
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) return;
        State initial = state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        observers.put(observer, new Object[] {initial, Lifecycling.lifecycleEventObserver(observer)});
        sync(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    private void sync(LifecycleObserver observer) {
        Object[] entry;
        while ((entry = observers.get(observer)) != null && entry[0] != state) {
            State at = (State) entry[0];
            Event event = at.compareTo(state) < 0 ? Event.upFrom(at) : Event.downFrom(at);
            entry[0] = event.getTargetState();
            ((LifecycleEventObserver) entry[1]).onStateChanged(owner, event);
        }
    }
}
