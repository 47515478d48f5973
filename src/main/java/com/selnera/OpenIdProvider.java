/*
 * Fetches an ID from another app's bound service, as an OaidSource. requestOaid targets an
 * explicit component and passes ServiceBinder a reader. When the connection comes up, the reader
 * sends this app's package name and a hex digest of its first signing certificate to the IOpenID
 * interface. The digest is computed on the first successful connection and cached in signatureHash
 * for later ones. isAvailable only checks that a fixed package is installed.
 */
package com.selnera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;

import com.galbenia.vangogh.oaid.thirdparty.heytap.openid.IOpenID;

import java.security.MessageDigest;

import app.parcel.StringTable;

public class OpenIdProvider implements OaidSource
{
    private Context context;
    /**
     * Null until the first successful hash; a failed attempt leaves it null and is retried on the
     * next connection.
     */
    private String signatureHash;

    @Override
    public void requestOaid(final IdCallback callback)
    {
        String localIntent = StringTable.get(1129786234);
        Intent intent = new Intent(localIntent);
        String filePath = StringTable.get(1757684257);
        String midKey = StringTable.get(394630502);
        // The component is set explicitly, so the intent resolves only to that package and class.
        ComponentName component = new ComponentName(midKey, filePath);
        intent.setComponent(component);

        ServiceBinder.bindAndFetch(context, intent, callback, new ServiceBinder.IdReader()
        {
            @Override
            public String readId(IBinder openIdBinder)
                    throws RemoteException
            {
                String packageName = OpenIdProvider.getContext(OpenIdProvider.this).getPackageName();
                // Hashing runs only while no hash is cached, inside the reader, that is on the
                // connection callback.
                if (OpenIdProvider.getSignatureHash(OpenIdProvider.this) == null) {
                    try
                    {
                        // Only the first signature is hashed.
                        PackageInfo packageInfo = OpenIdProvider.getContext(OpenIdProvider.this).getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                        Signature[] signatures = packageInfo.signatures;
                        byte[] dataHash = signatures[0].toByteArray();
                        String digest = StringTable.get(1937113936);
                        // The algorithm name comes from the string table.
                        MessageDigest messageDigest = MessageDigest.getInstance(digest);
                        byte[] digestToken = messageDigest.digest(dataHash);
                        // 签名摘要转为两位一组的十六进制字符串
                        StringBuilder builder = new StringBuilder();
                        int i = 0 ;
                        int length = digestToken.length;
                        while (i < length)
                        {
                            byte bt = digestToken[i];

                            // OR-ing in 0x100 forces three hex digits, and dropping the first
                            // leaves two. For example, byte 0x0A becomes 0x10A, "10a", "0a", and
                            // byte -1 becomes 0x1FF, "ff".
                            int num = bt & 0xFF;
                            num = num | 0x100;
                            String text = Integer.toHexString(num);
                            String substr = text.substring(1, 3);
                            builder.append(substr);
                            i += 1;
                        }
                        OpenIdProvider.setSignatureHash(OpenIdProvider.this, builder.toString());
                    }
                    catch (Throwable t)
                    {
                        Logger.logError(t);
                    }
                }
                if (OpenIdProvider.getSignatureHash(OpenIdProvider.this) == null) {
                    // A throw here reaches ServiceBinder.onServiceConnected, which reports its
                    // failure string.
                    throw new RuntimeException(StringTable.get(292883745));
                }
                return OpenIdProvider.queryOpenIdFor(OpenIdProvider.this, openIdBinder, packageName, OpenIdProvider.getSignatureHash(OpenIdProvider.this));
            }
        });
    }

    @Override
    public boolean isAvailable()
    {
        try
        {
            String packageName = StringTable.get(682943692);
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        }
        catch (Throwable t)
        {
            Logger.logError(t);
        }
        return false;
    }

    public OpenIdProvider(Context context) {
        this.context = context;

        signatureHash = null;
    }

    private String queryOpenId(IBinder binder, String packageName, String signatureHashStr) throws RemoteException
    {
        IOpenID iOpenID;

        iOpenID = IOpenID.Stub.asInterface(binder);
        // asInterface returns null for a null binder, which fails the read.
        if (iOpenID == null)
        {
            RuntimeException exception = new RuntimeException(StringTable.get(1937666286));
            throw exception;
        }

        String idType = StringTable.get(817303974);
        // The third argument is a fixed ID type from the string table.
        return iOpenID.getSerID(packageName, signatureHashStr, idType);
    }

    /**
     * Lets the anonymous reader call the private query method.
     */
    public static String queryOpenIdFor(OpenIdProvider openIdProvider, IBinder binder, String packageName, String signatureHashStr) throws RemoteException {
        return openIdProvider.queryOpenId(binder, packageName, signatureHashStr);
    }

    public static Context getContext(OpenIdProvider openIdProvider) {
        return openIdProvider.context;
    }

    public static String getSignatureHash(OpenIdProvider openIdProvider) {
        return openIdProvider.signatureHash;
    }

    public static String setSignatureHash(OpenIdProvider openIdProvider, String signatureHash) {
        openIdProvider.signatureHash = signatureHash;
        return signatureHash;
    }
}
