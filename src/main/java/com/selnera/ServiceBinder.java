/*
 * Binds once to a service to read an ID, one instance per request. bindAndFetch creates the binder
 * and binds with BIND_AUTO_CREATE. onServiceConnected runs the IdReader on the received binder,
 * passes the ID to the callback and then unbinds. Failures are logged and reported to the callback
 * as fixed strings rather than thrown, and exceptions thrown by the callback itself are only
 * logged.
 */
package com.selnera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.parcel.StringTable;

public class ServiceBinder implements ServiceConnection
{
    private Context context;
    private IdCallback callback;
    private IdReader reader;

    /**
     * Any error while creating the binder or binding ends in one failure result to a non-null
     * callback.
     */
    public static void bindAndFetch(Context context, Intent intent, IdCallback callback, IdReader idReader)
    {
        try
        {
            ServiceBinder binder = new ServiceBinder(context, callback, idReader);
            binder.bind(intent);
        }
        catch (Throwable t)
        {
            Logger.logError(t);
            if (callback != null) {
                try
                {
                    callback.onResult(StringTable.get(1094698965));
                }
                catch (Throwable t2)
                {
                    Logger.logError(t2);
                }
            }
        }
    }

    private void bind(Intent intent)
    {
        try
        {
            // A false result is reported as a failure, after unbinding
            // the connection, which stays registered with the context even then.
            boolean bindResult = this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (!bindResult) {
                this.context.unbindService(this);
                throw new RuntimeException(StringTable.get(982215080));
            }
        }
        catch (Throwable t)
        {
            Logger.logError(t);
            if (this.callback != null) {
                try
                {
                    this.callback.onResult(StringTable.get(1483303051));
                }
                catch (Throwable t2)
                {
                    Logger.logError(t2);
                }
            }
        }
    }

    /**
     * Callback and reader may be null. A null reader fails the read, and a null callback gets no
     * results.
     */
    private ServiceBinder(Context context, IdCallback callback, IdReader reader)
    {
        this.context = context;
        this.callback = callback;

        this.reader = reader;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        try
        {
            // A missing reader or an empty ID both fall to the catch below and give the failure
            // result.
            if (this.reader == null) {
                throw new RuntimeException(StringTable.get(2040800057));
            }
            String oaid = this.reader.readId(service);
            if (StringUtils.isEmpty(oaid)) {
                throw new RuntimeException(StringTable.get(882386277));
            }
            // The callback's own exception is caught here, so a successful ID is not followed by a
            // failure result.
            if (this.callback != null) {
                try
                {
                    this.callback.onResult(oaid);
                }
                catch (Throwable t2)
                {
                    Logger.logError(t2);
                }
            }
        }
        catch (Throwable t2)
        {
            Logger.logError(t2);
            if (this.callback != null) {
                try
                {
                    this.callback.onResult(StringTable.get(1349344137));
                }
                catch (Throwable t)
                {
                    Logger.logError(t);
                }
            }
        }
        finally
        {
            // 无论成功与否都解绑服务
            try
            {
                this.context.unbindService(this);
            }
            catch (Throwable t)
            {
                Logger.logError(t);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Only logs the component's class name; a disconnect does not reach the callback.
        Logger.log(new StringBuilder(StringTable.get(1805720610)).append(name.getClassName()).toString());
    }

    /**
     * Turns the connected binder into an ID string; a RemoteException it throws is reported as a
     * failure.
     */
    public static abstract interface IdReader
    {
        public abstract String readId(IBinder paramIBinder)
                throws RemoteException;
    }
}
