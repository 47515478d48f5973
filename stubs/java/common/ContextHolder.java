// Stand-in for dagger's InstanceFactory: holds one value (here the application context).
package common;

public final class ContextHolder {
    public final Object value;

    public ContextHolder(Object value) {
        this.value = value;
    }
}
