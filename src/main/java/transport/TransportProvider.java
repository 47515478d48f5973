/*
 * Provider whose kind picks what get returns. Kind 0 returns TransportComponents built from the
 * held context; any other kind returns the context's package name.
 */
package transport;

import ui.TintConstants;

import common.ContextHolder;

import time.Clock;

import android.content.Context;

import javax.inject.Provider;

public final class TransportProvider implements Provider {
   public final int kind;
   public final ContextHolder context;

   public TransportProvider(ContextHolder holder, int kind) {
      this.kind = kind;
      this.context = holder;
   }

   @Override
   public final Object get() {
      // Kind 0 builds fresh constants, clock and components on every call; nothing is cached here.
      switch(this.kind) {
      case 0:
         Context appContext = (Context)this.context.value;
         TintConstants constants = new TintConstants(17);
         Clock clock = new Clock(16);
         return new TransportComponents(appContext, constants, clock);
      default:
         String packageName = ((Context)this.context.value).getPackageName();
         // A null package name throws instead of being returned, because callers of this provider
         // may not receive null.
         if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
         } else {
            return packageName;
         }
      }
   }
}
