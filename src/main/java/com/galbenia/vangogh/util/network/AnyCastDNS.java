/*
 * Resolves hostnames for OkHttp, returning one address for hosts listed in an override map and
 * using system resolution for all others.
 */
package com.galbenia.vangogh.util.network;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.parcel.StringTable;

public class AnyCastDNS implements Dns {

    /**
     * Maps a hostname to an address string, and null means no overrides. The reference is stored
     * directly, so later changes to the map affect lookups.
     */
    Map<String, String> anyCastDNS;

    public AnyCastDNS(Map<String, String> anyCastDNS) {
        this.anyCastDNS = anyCastDNS;
    }

    @Override
    public List<InetAddress> lookup(String hostname) {
        try {
            // The mapped value goes through InetAddress.getByName, so an IP literal is used
            // directly while a hostname value is itself resolved.
            if (anyCastDNS != null && anyCastDNS.containsKey(hostname)) {
                return Collections.singletonList(InetAddress.getByName(anyCastDNS.get(hostname)));
            }

            if (hostname == null) {
                throw new UnknownHostException(StringTable.decode(403657494));
            }

            try {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException =
                        new UnknownHostException(StringTable.decode(735537563) + hostname);
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        } catch (Throwable thrown) {
            // Any Throwable leaves unchanged, including the UnknownHostException built above. The
            // throw keyword is there only for the compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them on lookup.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
