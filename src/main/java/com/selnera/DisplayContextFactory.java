package com.selnera;

import java.util.List;
import java.util.Map;

/** One HTTP answer as RequestSender gives it: status 0 for a 2xx, else the code it mapped. */
public class DisplayContextFactory {
    public int status;
    public Throwable error;
    public Map<String, List<String>> headers;
    public byte[] body;
    public String headersText;
    public long duration;
}
