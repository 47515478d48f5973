/*
 * Creates a TransportBackend for a backend name on first request and caches it. Later calls for
 * the same name get the same instance.
 */
package transport;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

import backend.BackendFactoryProvider;

public final class BackendRegistry {
   public final BackendFactoryProvider factory;
   public final HashMap backends;
   public final TransportComponents config;

   /**
    * Synchronized, so two threads asking for a new name create one backend, not two. An unknown
    * name returns null and is not cached, so the factory is searched again next time.
    */
   public final TransportBackend getBackend(String name) {
      synchronized(this) {
         if (!this.backends.containsKey(name)) {
            CctBackendFactory backendFactory = this.factory.findFactory(name);
            if (backendFactory == null) {
               return null;
            }

            // Each backend gets the shared context, constants and clock together with its own
            // name.
            this.backends.put(name, backendFactory.create(new CreationContext(this.config.context, this.config.constants, this.config.clock, name)));
         }

         return (TransportBackend)this.backends.get(name);
      }
   }

   public BackendRegistry(Context context, TransportComponents components) {
      this.backends = new HashMap();
      this.factory = new BackendFactoryProvider(12, context, false);
      this.config = components;
   }
}
