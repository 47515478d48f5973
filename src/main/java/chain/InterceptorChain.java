package chain;

import java.util.ArrayList;

import http.HttpException;
import interceptor.Interceptor;

/** A client's response interceptors, run in order on a body; past the last one the body is the answer. */
public final class InterceptorChain {
    public final ArrayList<Interceptor> interceptors = new ArrayList<>();

    public InterceptorChain(int kind) {
    }

    public String proceed(int index, String body) throws HttpException {
        return index < interceptors.size() ? interceptors.get(index).intercept(this, index, body) : body;
    }
}
