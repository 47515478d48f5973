// Stand-in for datatransport's CctBackendFactory: makes the backend for a creation context.
package com.google.android.datatransport.cct;

import transport.CreationContext;
import transport.TransportBackend;

public class CctBackendFactory {
    public TransportBackend create(CreationContext context) {
        return new TransportBackend(context);
    }
}
