package com.selnera;

import android.annotation.SuppressLint;
import android.content.Context;

import app.parcel.StringTable;

public class ReflectiveOaidSource implements OaidSource {
    private Context context;
    private Class<?> reflectedClass;
    private Object instance;

    @SuppressLint("PrivateApi")
    public ReflectiveOaidSource(Context context) {
        this.context = context;
        try {
            this.reflectedClass = Class.forName(StringTable.get(40562593));
            this.instance = this.reflectedClass.newInstance();
        } catch (Throwable th) {
            Logger.error(th);
        }
    }

    @Override
    public void requestOaid(IdCallback idCallback) {
        // A non-null callback receives exactly one value, either the result or this fallback.
        String fallback = StringTable.get(383256055);
        try {
            // Calls a one-argument method that takes a Context. A null class, a missing method or
            // a non-String result throws, and the fallback is sent instead.
            String str = (String) this.reflectedClass.getMethod(StringTable.get(1217044255), new Class[]{Context.class}).invoke(this.instance, new Object[]{this.context});
            if (StringUtils.isEmpty(str)) {
                str = fallback;
            }
            if (idCallback != null) {
                try {
                    idCallback.onResult(str);
                } catch (Throwable th) {
                    Logger.error(th);
                }
            }
        } catch (Throwable th2) {
            Logger.error(th2);
            if (idCallback != null) {
                try {
                    idCallback.onResult(fallback);
                } catch (Throwable th3) {
                    Logger.error(th3);
                }
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return (this.instance == null || this.reflectedClass == null) ? false : true;
    }
}
