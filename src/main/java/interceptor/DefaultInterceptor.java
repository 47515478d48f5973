package interceptor;

import org.json.JSONObject;

import chain.InterceptorChain;
import http.HttpException;

/** Lets on only a body that is a JSON object, which the SDK's callers read; other bodies are refused. */
public final class DefaultInterceptor implements Interceptor {
    @Override
    public String intercept(InterceptorChain chain, int index, String body) throws HttpException {
        try {
            new JSONObject(body);
        } catch (Exception e) {
            throw new HttpException(DefaultInterceptor.class.getName(), e.getMessage(), body);
        }
        return chain.proceed(index + 1, body);
    }
}
