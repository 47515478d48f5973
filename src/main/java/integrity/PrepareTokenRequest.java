/*
 * Value object for one cloud project number. equals compares only that number, and hashCode folds
 * its 64 bits into an int, so two requests with the same number are interchangeable as map keys.
 */
package integrity;

import format.StringBuilderUtils;

public final class PrepareTokenRequest {
    public final long cloudProjectNumber;

    public PrepareTokenRequest(long cloudProjectNumber) {
        this.cloudProjectNumber = cloudProjectNumber;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PrepareTokenRequest) {
            if (this.cloudProjectNumber == ((PrepareTokenRequest) obj).cloudProjectNumber) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // The folding is the same as Long.hashCode, then mixed with the constant 1000003. Equal
        // numbers therefore give equal hashes, as equals requires.
        int i = (int) (this.cloudProjectNumber ^ (this.cloudProjectNumber >>> 32));
        return ((i ^ 1000003) * 1000003);
    }

    public final String toString() {
        // webViewRequestMode=0 is fixed text and does not come from any field.
        return StringBuilderUtils.appendAndClose(new StringBuilder("PrepareIntegrityTokenRequest{cloudProjectNumber="), this.cloudProjectNumber, ", webViewRequestMode=0}");

    }
}
