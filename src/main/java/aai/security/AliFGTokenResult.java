/*
 * Holds one FaceSec token outcome: the token, the result code and the milliseconds since the
 * request began, built once by AAIDVID.
 */
package aai.security;

import app.parcel.StringTable;

/**
 * 返回token时，提供的信息。
 */

public class AliFGTokenResult {
    public final String token;
    public final int code;
    public final int costTime;

    public AliFGTokenResult(String token, int code, int costTime) {
        this.token = token;
        this.code = code;
        this.costTime = costTime;
    }

    /**
     * 发送的token
     */
    public String getToken() {
        return token;
    }

    public int getCode() {
        return code;
    }

    /**
     * 耗时时间，单位：毫秒(ms)
     */
    public int getCostTime() {
        return costTime;
    }

    @Override
    public String toString() {
        // Joins three table-string prefixes with the field values and closes the text with a
        // brace.
        return StringTable.get(2002700899) + token +
                StringTable.get(1752173531) + code +
                StringTable.get(1432061575) + costTime +
                '}';
    }
}
