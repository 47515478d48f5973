/*
 * Value object pairing a request hash, which may be null, with verdict opt-out settings. equals
 * compares both fields, while hashCode uses only the hash.
 */
package integrity;

import verdict.OptOutSettings;

public final class StandardTokenRequest {
    public final OptOutSettings verdictOptOut;
    public final String requestHash;

    public StandardTokenRequest(String requestHash, OptOutSettings verdictOptOut) {
        this.requestHash = requestHash;
        this.verdictOptOut = verdictOptOut;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof StandardTokenRequest) {
            StandardTokenRequest standardTokenRequest = (StandardTokenRequest) obj;
            String otherHash = standardTokenRequest.requestHash;
            String hash = this.requestHash;
            // Null-safe comparison: two null hashes count as equal, and a null hash never equals a
            // non-null one.
            if (hash == null ? otherHash == null : hash.equals(otherHash)) {
                OptOutSettings otherOptOut = standardTokenRequest.verdictOptOut;
                // verdictOptOut is dereferenced here and in toString, so it must not be null.
                if (this.verdictOptOut.equals(otherOptOut)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int hashCode() {
        String hash = this.requestHash;
        // Hashing only requestHash still keeps the equals and hashCode contract, because objects
        // that are equal already share a hash; a null hash contributes 0.
        return ((hash == null ? 0 : hash.hashCode()) ^ 1000003) * 1000003;
    }

    public final String toString() {
        String optOut = this.verdictOptOut.toString();
        String hash = this.requestHash;
        StringBuilder sb = new StringBuilder();
        sb.append("StandardIntegrityTokenRequest{requestHash=");
        sb.append(hash);
        sb.append(", verdictOptOut=");
        sb.append(optOut);
        sb.append("}");

        return sb.toString();
    }
}
