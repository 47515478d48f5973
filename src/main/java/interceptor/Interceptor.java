package interceptor;

import chain.InterceptorChain;
import http.HttpException;

/** Sees a response body on its way to the caller: hands it on through the chain, or refuses it. */
public interface Interceptor {
    String intercept(InterceptorChain chain, int index, String body) throws HttpException;
}
