// Stand-in for kotlin-stdlib's ModuleNameRetriever.Cache: the three reflected methods that find a
// class's module name (all null where the runtime has no modules).
package cache;

import java.lang.reflect.Method;

public final class CacheEntry {
    public final Method getModuleMethod;
    public final Method getDescriptorMethod;
    public final Method nameMethod;

    public CacheEntry(Method getModuleMethod, Method getDescriptorMethod, Method nameMethod) {
        this.getModuleMethod = getModuleMethod;
        this.getDescriptorMethod = getDescriptorMethod;
        this.nameMethod = nameMethod;
    }
}
