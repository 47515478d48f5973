/*
 * Keeps string values in an Android SharedPreferences file in one of two ways: through a
 * SecurePreferences store built on a keystore master key and two keysets, or by encrypting each
 * value with a StorageCipher and storing it as Base64 text. initialize must run before any read or
 * write. It loads the file name and key prefix from configMap and builds the cipher once through
 * setupCipher. In encrypted mode it then opens the secure store and moves prefixed legacy values
 * into it, falling back to the plain file when that fails. The class also shows a services
 * availability error view, builds ProcessRecord and DeviceRecord values from its fields, reads
 * cached Settings and queues pending operations until a view delegate is attached.
 */
package app.camera.tasks;

import keybuild.KeyManagerBuilder;

import report.DeviceRecord;
import report.ProcessRecord;

import hostview.HostView;
import hostview.LogEvent;
import hostview.PendingCallback;

import delegates.DelegateFactory;
import delegates.ViewDelegate;

import remote.RemoteFailure;

import format.ElapsedKeyFormatter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.L1_2;
import com.google.firebase.messaging.s_2;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;

import org.json.JSONObject;

import errors.ErrorStrings;

import availability.AvailabilityBase;
import availability.ServicesAvailability;
import availability.UnavailableException;

import ciphers.KeyAlgorithm;
import ciphers.StorageAlgorithm;
import ciphers.StorageCipher;

import config.Settings;

import enums.Ordinals;

import camera.features.CameraFeatureResolver;

import keycrypto.KeyCryptoConfig;

import keymanage.KeyManager;

import lifecycle.LaunchIntentListener;
import lifecycle.ObjectRef;
import lifecycle.PendingOperation;

import primitives.KeyEncrypter;
import primitives.Templates;
import primitives.ValueEncrypter;

import secureprefs.KeyGenLock;
import secureprefs.KeySpecs;
import secureprefs.SecureEditor;
import secureprefs.SecurePreferences;

import settings.SettingsHelper;

import text.TextUtil;

import valuecrypto.ValueCryptoConfig;

import app.parcel.StringTable;
import app.parcel.ViewOptions;

public final class EncryptedPrefs {
    /**
     * Every field is declared as Object and each method casts it to the type it needs, so one
     * field plays different roles: charset is a Charset in decrypt, an Integer in the record
     * builders and a StorageCipher in requestConnect. A value stored under one role and read under
     * another fails with ClassCastException at the cast.
     */
    public Object prefs, keyConfig, fallbackFlag, configMap, charset, context, keyPrefix, prefsName, cipherHolder;

    /**
     * prefs keeps the host view that requestConnect reads back, and keyConfig keeps the view
     * options passed to the delegate factory. The empty list in fallbackFlag is the queue of
     * pending callbacks that requestConnect delivers and clears.
     */
    public EncryptedPrefs(HostView activity, Context context, ViewOptions options) {
        this.configMap = new SettingsHelper(this);
        this.fallbackFlag = new ArrayList();
        this.prefs = activity;
        this.context = context;
        this.keyConfig = options;
    }

    /**
     * The message is built even when debug logging is off.
     */
    public static void logJson(JSONObject obj, String label) {
        String text = TextUtil.builder(label).append(obj.toString()).toString();
        String tag = StringTable.get(1586762152);
        // Log.d runs only when the tag is loggable at DEBUG; Android's default level for a tag is
        // INFO, so the message is normally dropped.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, text, null);
        }
    }

    /**
     * Shows the availability error text. A button that launches the resolution intent is added
     * only when such an intent exists.
     */
    public static void showPlayServicesError(HostView activity) {
        // One availability check against MIN_VERSION yields the status code that drives the
        // message, the button label and the resolution intent, so all three describe the same
        // problem.
        ServicesAvailability availability = AvailabilityBase.instance;
        Context context = activity.getContext();
        int statusCode = availability.check(context, ServicesAvailability.MIN_VERSION);
        String message = ErrorStrings.message(context, statusCode);
        String buttonText = ErrorStrings.buttonText(context, statusCode);
        // The vertical container is attached to the host view before its children are added, so
        // the message always sits above the optional button.
        LinearLayout linearLayout = new LinearLayout(activity.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.addView(linearLayout);
        TextView textView = new TextView(activity.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(message);
        linearLayout.addView(textView);
        final Intent resolutionIntent = availability.resolutionIntent(context, statusCode, null);
        if (resolutionIntent != null) {
            Button button = new Button(context);
            // The fixed id android.R.id.button1 lets other code find the button by id.
            button.setId(android.R.id.button1);
            button.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            button.setText(buttonText);
            linearLayout.addView(button);
            // The listener gets the same context and intent, so a click starts the resolution flow
            // the availability check offered.
            button.setOnClickListener(new LaunchIntentListener(context, resolutionIntent));
        }
    }

    /**
     * Each required field that is still null adds its name text to string, which starts from a
     * text chosen by whether charset is null. A non-empty result is thrown as one
     * IllegalStateException listing every gap at once rather than only the first. prefsName and
     * fallbackFlag are not checked and may be null in the returned record. For example, with only
     * prefs and keyConfig null, the charset-branch text is followed by the two joined names.
     */
    public ProcessRecord buildKeyParams() {
        String string;
        if (((Integer) this.charset) == null) {
            string = StringTable.get(1830664047);
        } else {
            string = StringTable.get(976437267);
        }
        if (((String) this.keyPrefix) == null) {
            string = string.concat(StringTable.get(106995664));
        }
        if (((Integer) this.context) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(692201686));
        }
        if (((Integer) this.configMap) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(1698643462));
        }
        if (((Long) this.prefs) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(2096333382));
        }
        if (((Long) this.cipherHolder) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(679897522));
        }
        if (((Long) this.keyConfig) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(1800142943));
        }
        if (!string.isEmpty()) {
            throw new IllegalStateException(StringTable.get(674673967).concat(string));
        }
        return new ProcessRecord(
                (Integer) this.charset, (String) this.keyPrefix, (Integer) this.context,
                (Integer) this.configMap, (Long) this.prefs, (Long) this.cipherHolder,
                (Long) this.keyConfig, (String) this.prefsName, (List) this.fallbackFlag);
    }

    /**
     * Works like buildKeyParams but checks all nine fields, reading configMap and prefs as Long,
     * fallbackFlag as Boolean and keyConfig as String. Any null field makes it throw before the
     * DeviceRecord is built.
     */
    public DeviceRecord buildOptions() {
        String string;
        if (((Integer) this.charset) == null) {
            string = StringTable.get(2076749043);
        } else {
            string = StringTable.get(1853431983);
        }
        if (((String) this.keyPrefix) == null) {
            string = string.concat(StringTable.get(1710360089));
        }
        if (((Integer) this.context) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(1893655535));
        }
        if (((Long) this.configMap) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(1282803987));
        }
        if (((Long) this.prefs) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(2090405238));
        }
        if (((Boolean) this.fallbackFlag) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(1361464617));
        }
        if (((Integer) this.cipherHolder) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(250145802));
        }
        if (((String) this.prefsName) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(1572614694));
        }
        if (((String) this.keyConfig) == null) {
            string = ElapsedKeyFormatter.join(string, StringTable.get(827977157));
        }
        if (!string.isEmpty()) {
            throw new IllegalStateException(StringTable.get(1387023491).concat(string));
        }
        return new DeviceRecord(
                (Integer) this.charset, (String) this.keyPrefix, (Integer) this.context,
                (Long) this.configMap, (Long) this.prefs, (Boolean) this.fallbackFlag,
                (Integer) this.cipherHolder, (String) this.prefsName, (String) this.keyConfig);
    }

    /**
     * Each String entry whose key contains keyPrefix is decrypted with the current cipher, written
     * to the secure store and then removed from the plain file, one key at a time. A failure part
     * way leaves the moved keys only in the secure store and the rest in the plain file for a
     * later run. Any exception, including the NullPointerException from contains when keyPrefix is
     * null, is logged and swallowed, so initialize keeps the secure store either way.
     */
    public void migrateLegacyValues(SharedPreferences sharedPreferences, SecurePreferences securePrefs) {
        try {
            for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();
                if ((value instanceof String) && key.contains((String) this.keyPrefix)) {
                    String decrypted = decrypt((String) value);
                    SecureEditor edit = (SecureEditor) securePrefs.edit();
                    edit.putString(key, decrypted);
                    edit.apply();
                    sharedPreferences.edit().remove(key).apply();
                }
            }
            SharedPreferences.Editor legacyEditor = sharedPreferences.edit();
            s_2 cipherConfig = (s_2) this.keyConfig;
            // getClass forces a ClassCastException or NullPointerException when keyConfig does not
            // hold an s_2, before the two fixed keys are removed from the plain file.
            cipherConfig.getClass();
            legacyEditor.remove(StringTable.get(597540341));
            legacyEditor.remove(StringTable.get(787116405));
            legacyEditor.apply();
        } catch (Exception e) {
            Log.e(StringTable.get(321922630), StringTable.get(1923391803), e);
        }
    }

    public String decrypt(String str)
            throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // A null input returns null without touching the cipher.
        if (str == null) return null;
        // Stored value: IV followed by the ciphertext.
        byte[] data = Base64.decode(str, Base64.DEFAULT);
        StorageCipher storageCipher = (StorageCipher) this.cipherHolder;
        int ivLength = storageCipher.ivSize();
        byte[] iv = new byte[ivLength];
        System.arraycopy(data, 0, iv, 0, ivLength);
        AlgorithmParameterSpec spec = storageCipher.parameterSpec(iv);
        // The payload is everything after the IV: with an IV size of 16 and 48 decoded bytes,
        // bytes 0 to 15 become the IV and the other 32 are decrypted. Input shorter than the IV
        // size makes arraycopy throw IndexOutOfBoundsException.
        byte[] payload = new byte[data.length - storageCipher.ivSize()];
        System.arraycopy(data, ivLength, payload, 0, payload.length);
        // The key and Cipher come from the StorageCipher that setupCipher built, and the Cipher is
        // reinitialised with this value's IV on every call.
        Key key = (Key) storageCipher.key;
        Cipher cipher = (Cipher) storageCipher.cipher;
        // The plaintext is decoded with the same charset that putValue encodes with.
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        return new String(cipher.doFinal(payload), (Charset) this.charset);
    }

    /**
     * Because it runs on every read and write, the secure store is reopened and the migration loop
     * repeated each time. After a successful migration it finds only newly added prefixed keys.
     */
    public void initialize() {
        // loadConfig runs first because the file name and key prefix it sets decide which file is
        // opened and which keys setupCipher and the migration touch.
        loadConfig();
        SharedPreferences sharedPreferences = ((Context) this.context)
                .getSharedPreferences((String) this.prefsName, Context.MODE_PRIVATE);
        String tag = StringTable.get(203622707);
        // The cipher is built only once. If setupCipher fails, the error is logged and
        // cipherHolder may stay null, so later plain-mode decrypt and encrypt calls cannot work.
        if (((StorageCipher) this.cipherHolder) == null) {
            try {
                setupCipher(sharedPreferences);
            } catch (Exception e) {
                Log.e(tag, StringTable.get(1766641317), e);
            }
        }
        if (isEncrypted()) {
            try {
                SecurePreferences secureStore = createStore((Context) this.context);
                this.prefs = secureStore;
                migrateLegacyValues(sharedPreferences, secureStore);
                return;
            } catch (Exception e) {
                Log.e(tag, StringTable.get(1788588901), e);
                // With fallbackFlag set to TRUE, isEncrypted returns false from now on, so this
                // call and later ones use the plain file with per-value encryption instead of
                // retrying the secure store.
                this.fallbackFlag = Boolean.TRUE;
            }
        }
        // Reached in plain mode or after the secure store failed; values in this file are then
        // encrypted by putValue itself.
        this.prefs = sharedPreferences;
    }

    /**
     * Each setting replaces the current value only when configMap holds the key with a non-empty
     * value; a missing or empty entry keeps whatever prefsName or keyPrefix already held. A
     * present value that is not a String throws ClassCastException at the cast.
     */
    public void loadConfig() {
        String nameKey = StringTable.get(1777862973);
        if (((Map) this.configMap).containsKey(nameKey)
                && !((String) ((Map) this.configMap).get(nameKey)).isEmpty()) {
            this.prefsName = (String) ((Map) this.configMap).get(nameKey);
        }
        String prefixKey = StringTable.get(472225171);
        if (((Map) this.configMap).containsKey(prefixKey)
                && !((String) ((Map) this.configMap).get(prefixKey)).isEmpty()) {
            this.keyPrefix = (String) ((Map) this.configMap).get(prefixKey);
        }
    }

    /**
     * Returns null without reading when mode matches 2, when no cached JSON exists, or when the
     * parsed settings have expired. Mode 3 skips the expiry test and returns even stale settings.
     * For example, with expiresAtMillis 1000 and a clock at 2000, mode 1 gives null while mode 3
     * gives the settings.
     */
    public Settings fetchConfig(int mode) {
        String tag = StringTable.get(590138202);
        Settings result = null;
        try {
            if (Ordinals.equal(2, mode)) {
                return null;
            }
            JSONObject json = ((SettingsHelper) this.configMap).readCached();
            if (json == null) {
                String message = StringTable.get(2108855647);
                if (Log.isLoggable(tag, Log.DEBUG)) {
                    Log.d(tag, message, null);
                }
                return null;
            }
            // Here keyPrefix is read as the SettingsHelper that parses the JSON, while configMap
            // is the one that supplied it.
            Settings settings = ((SettingsHelper) this.keyPrefix).parse(json);
            logJson(json, StringTable.get(121028141));
            ((CameraFeatureResolver) this.prefsName).getClass();
            long currentTimeMillis = System.currentTimeMillis();
            if (!Ordinals.equal(3, mode) && settings.expiresAtMillis < currentTimeMillis) {
                String message = StringTable.get(1857850177);
                if (Log.isLoggable(tag, Log.VERBOSE)) {
                    Log.v(tag, message, null);
                }
                return null;
            }
            // From here on a failure still returns the parsed settings.
            result = settings;
            String message = StringTable.get(434955151);
            if (Log.isLoggable(tag, Log.VERBOSE)) {
                Log.v(tag, message, null);
            }
            return settings;
        } catch (Exception e) {
            Log.e(tag, StringTable.get(210295471), e);
            return result;
        }
    }

    /**
     * keyConfig is read as an AtomicReference here; the result is whatever Settings was last
     * stored in it, or null when none was.
     */
    public Settings getCached() {
        return (Settings) ((AtomicReference) this.keyConfig).get();
    }

    /**
     * A fallbackFlag of TRUE overrides configuration and forces plain mode. Otherwise encryption
     * is on only when configMap holds the mode key with a value equal to the expected table
     * string, so a missing key means plain mode.
     */
    public boolean isEncrypted() {
        if ((Boolean) this.fallbackFlag) {
            return false;
        }
        String modeKey = StringTable.get(92233581);
        return ((Map) this.configMap).containsKey(modeKey)
                && ((Map) this.configMap)
                .get(modeKey)
                .equals(StringTable.get(796701699));
    }

    /**
     * Saved algorithms come from the plain file, using table defaults when absent, and go into a
     * and b. Requested algorithms come from configMap into c_3 and d_3, each replaced by
     * RSA_ECB_PKCS1Padding or AES_CBC_PKCS7Padding when its minSdk is above the device's SDK
     * level. For example, a requested storage algorithm with minSdk 23 on an SDK 21 device becomes
     * AES_CBC_PKCS7Padding. An unknown name makes valueOf throw IllegalArgumentException, which
     * initialize logs.
     */
    public void setupCipher(SharedPreferences sharedPreferences) throws Exception {
        Map map = (Map) this.configMap;
        s_2 cipherConfig = new s_2();
        String keyAlgorithmPref = StringTable.get(1938580917);
        String defaultKeyAlgorithm = StringTable.get(1864704747);
        cipherConfig.a = KeyAlgorithm.valueOf(sharedPreferences.getString(
                keyAlgorithmPref, defaultKeyAlgorithm));
        String storageAlgorithmPref = StringTable.get(431880984);
        String defaultStorageAlgorithm = StringTable.get(1435676329);
        cipherConfig.b = StorageAlgorithm.valueOf(sharedPreferences.getString(
                storageAlgorithmPref, defaultStorageAlgorithm));
        Object keyAlgorithmName = map.get(StringTable.get(317392077));
        KeyAlgorithm requestedKeyAlgorithm = KeyAlgorithm.valueOf(keyAlgorithmName != null ? keyAlgorithmName.toString() : defaultKeyAlgorithm);
        cipherConfig.c_3 = requestedKeyAlgorithm.minSdk > Build.VERSION.SDK_INT
                ? KeyAlgorithm.RSA_ECB_PKCS1Padding
                : requestedKeyAlgorithm;
        Object storageAlgorithmName = map.get(StringTable.get(328199972));
        StorageAlgorithm requestedStorageAlgorithm = StorageAlgorithm.valueOf(storageAlgorithmName != null ? storageAlgorithmName.toString() : defaultStorageAlgorithm);
        cipherConfig.d_3 = requestedStorageAlgorithm.minSdk > Build.VERSION.SDK_INT
                ? StorageAlgorithm.AES_CBC_PKCS7Padding
                : requestedStorageAlgorithm;
        // keyConfig keeps the whole s_2, so the branches below and migrateLegacyValues read the
        // same choice.
        this.keyConfig = cipherConfig;
        Context context = (Context) this.context;
        // In encrypted mode the cipher is built from the saved algorithms a and b, not the
        // requested ones, so legacy values written under them can still be decrypted during
        // migration.
        if (isEncrypted()) {
            s_2 config = (s_2) this.keyConfig;
            L1_2 keyHandle = ((KeyAlgorithm) config.a).factory.create(context);
            this.cipherHolder = ((StorageAlgorithm) config.b).factory.create(context, keyHandle);
            return;
        }
        s_2 saved = (s_2) this.keyConfig;
        KeyAlgorithm savedKeyAlgorithm = (KeyAlgorithm) saved.a;
        StorageAlgorithm savedStorageAlgorithm = (StorageAlgorithm) saved.b;
        KeyAlgorithm targetKeyAlgorithm = (KeyAlgorithm) saved.c_3;
        StorageAlgorithm targetStorageAlgorithm = (StorageAlgorithm) saved.d_3;
        if (savedKeyAlgorithm != targetKeyAlgorithm || savedStorageAlgorithm != targetStorageAlgorithm) {
            // Decrypt with the stored algorithms, then re-encrypt with the configured ones.
            try {
                L1_2 savedKey = savedKeyAlgorithm.factory.create(context);
                this.cipherHolder = savedStorageAlgorithm.factory.create(context, savedKey);
                // All prefixed values are decrypted into memory first, so none is rewritten until
                // every one has been read with the old cipher.
                HashMap hashMap = new HashMap();
                for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                    Object value = entry.getValue();
                    String key = entry.getKey();
                    if (value instanceof String && key.contains((String) this.keyPrefix)) {
                        hashMap.put(key, decrypt((String) value));
                    }
                }
                L1_2 targetKey = targetKeyAlgorithm.factory.create(context);
                this.cipherHolder = targetStorageAlgorithm.factory.create(context, targetKey);
                // The editor is applied only after every value is re-encrypted and the target
                // algorithm names are recorded. An exception anywhere above therefore writes
                // nothing and leaves the file in the saved format.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                for (Map.Entry entry2 : (Set<Map.Entry>) hashMap.entrySet()) {
                    byte[] encrypted = ((StorageCipher) this.cipherHolder)
                            .encrypt(((String) entry2.getValue()).getBytes((Charset) this.charset));
                    edit.putString((String) entry2.getKey(), Base64.encodeToString(encrypted, Base64.DEFAULT));
                }
                edit.putString(StringTable.get(35166747), targetKeyAlgorithm.name());
                edit.putString(StringTable.get(1736811973), targetStorageAlgorithm.name());
                edit.apply();
                return;
            } catch (Exception e) {
                Log.e(StringTable.get(1252856899), StringTable.get(1241284897), e);
                // After a failed upgrade, the saved algorithms are rebuilt so existing values stay
                // readable; if this rebuild also throws, the exception leaves setupCipher.
                L1_2 fallbackKey = ((KeyAlgorithm) saved.a).factory.create(context);
                this.cipherHolder = savedStorageAlgorithm.factory.create(context, fallbackKey);
                return;
            }
        }
        // Saved and requested algorithms already match, so no stored value needs rewriting.
        L1_2 targetKey = targetKeyAlgorithm.factory.create(context);
        this.cipherHolder = targetStorageAlgorithm.factory.create(context, targetKey);
    }

    /**
     * The keystore key spec is built and then checked field by field, and any mismatch throws
     * IllegalArgumentException before the keystore is touched. The purposes value 3 combines the
     * encrypt (1) and decrypt (2) purposes, and the key size must be exactly 256.
     */
    public SecurePreferences createStore(Context context)
            throws IOException, GeneralSecurityException {
        String uriPrefix;
        String valueKeysetName;
        String keyKeysetName;
        context.getApplicationContext();
        String expectedAlias = StringTable.get(825393300);
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                StringTable.get(1760458093), 3)
                .setEncryptionPaddings(StringTable.get(640089093))
                .setBlockModes(StringTable.get(1274266086))
                .setKeySize(256)
                .build();
        String alias = KeySpecs.aliasOf(spec);
        if (!expectedAlias.equals(alias)) {
            throw new IllegalArgumentException(
                    new StringBuilder(StringTable.get(2006599246))
                            .append(KeySpecs.aliasOf(spec))
                            .toString());
        }
        if (spec == null) {
            throw new IllegalArgumentException(StringTable.get(230262320));
        }
        if (spec.getKeySize() != 256) {
            throw new IllegalArgumentException(
                    new StringBuilder(StringTable.get(1246711055))
                            .append(spec.getKeySize())
                            .append(StringTable.get(2126128821))
                            .toString());
        }
        if (!Arrays.equals(spec.getBlockModes(), new String[]{StringTable.get(218796951)})) {
            throw new IllegalArgumentException(
                    new StringBuilder(StringTable.get(167599549))
                            .append(Arrays.toString(spec.getBlockModes()))
                            .toString());
        }
        if (spec.getPurposes() != 3) {
            throw new IllegalArgumentException(
                    new StringBuilder(StringTable.get(1100307504))
                            .append(spec.getPurposes())
                            .toString());
        }
        if (!Arrays.equals(
                spec.getEncryptionPaddings(), new String[]{StringTable.get(1415311979)})) {
            throw new IllegalArgumentException(
                    new StringBuilder(StringTable.get(555499064))
                            .append(Arrays.toString(spec.getEncryptionPaddings()))
                            .toString());
        }
        // A spec that requires user authentication must allow at least one second of validity.
        if (spec.isUserAuthenticationRequired()
                && spec.getUserAuthenticationValidityDurationSeconds() < 1) {
            throw new IllegalArgumentException(StringTable.get(1774678000));
        }
        // Create the master key in the keystore if it does not exist yet.
        synchronized (KeyGenLock.LOCK) {
            // Holding KeyGenLock.LOCK around the alias check and generation stops two callers that
            // take this lock from both finding the alias missing and generating twice.
            String keystoreAlias = spec.getKeystoreAlias();
            KeyStore keyStore = KeyStore.getInstance(StringTable.get(1533651857));
            // The keystore must be loaded, here with a null parameter, before containsAlias can be
            // queried.
            keyStore.load(null);
            if (!keyStore.containsAlias(keystoreAlias)) {
                try {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(
                            StringTable.get(2130178906), StringTable.get(1850317507));
                    keyGenerator.init(spec);
                    keyGenerator.generateKey();
                } catch (ProviderException e) {
                    // ProviderException is unchecked; wrapping it keeps key generation failures
                    // within the declared GeneralSecurityException.
                    throw new GeneralSecurityException(e.getMessage(), e);
                }
            }
        }
        String masterAlias = spec.getKeystoreAlias();
        String fileName = (String) this.prefsName;
        KeyCryptoConfig.register();
        ValueCryptoConfig.register();
        Context applicationContext = context.getApplicationContext();

        // Two key managers share the file name and master key URI but use different templates and
        // keyset names: one yields the encrypter for keys, the other the encrypter for values.
        KeyManagerBuilder keyBuilder = new KeyManagerBuilder();
        keyBuilder.template = Templates.get(StringTable.get(555068053));
        keyKeysetName = StringTable.get(1746717323);
        // The application context is checked once here, before either builder receives it; the
        // value builder reuses it without a second check.
        if (applicationContext == null) {
            throw new IllegalArgumentException(StringTable.get(2138789745));
        }
        keyBuilder.context = applicationContext;
        keyBuilder.keysetName = keyKeysetName;
        keyBuilder.prefsName = fileName;
        uriPrefix = StringTable.get(1519546495);
        String keyUri = TextUtil.concat(uriPrefix, masterAlias);
        // Each URI is the same table prefix plus the master alias and must start with the expected
        // prefix text, or IllegalArgumentException is thrown.
        if (!keyUri.startsWith(StringTable.get(1805477831))) {
            throw new IllegalArgumentException(StringTable.get(42633712));
        }
        keyBuilder.masterKeyUri = keyUri;
        KeyManager keyManager = keyBuilder.build();
        StorageCipher keyHandle;
        // Each keyset handle is read while holding that manager's monitor.
        synchronized (keyManager) {
            keyHandle = keyManager.keyset.getHandle();
        }

        KeyManagerBuilder valueBuilder = new KeyManagerBuilder();
        valueBuilder.template = Templates.get(StringTable.get(1320395197));
        valueKeysetName = StringTable.get(1533457441);
        valueBuilder.context = applicationContext;
        valueBuilder.keysetName = valueKeysetName;
        valueBuilder.prefsName = fileName;
        String valueUri = TextUtil.concat(uriPrefix, masterAlias);
        if (!valueUri.startsWith(StringTable.get(1944993442))) {
            throw new IllegalArgumentException(StringTable.get(218639159));
        }
        valueBuilder.masterKeyUri = valueUri;
        KeyManager valueManager = valueBuilder.build();
        StorageCipher valueHandle;
        synchronized (valueManager) {
            valueHandle = valueManager.keyset.getHandle();
        }

        KeyEncrypter keyEncrypter = (KeyEncrypter) keyHandle.getPrimitive(KeyEncrypter.class);
        ValueEncrypter valueEncrypter = (ValueEncrypter) valueHandle.getPrimitive(ValueEncrypter.class);
        // SecurePreferences wraps the same named file from the application context, together with
        // the value and key encrypters.
        return new SecurePreferences(
                fileName,
                applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE),
                valueEncrypter,
                keyEncrypter);
    }

    /**
     * Returns only entries whose key contains keyPrefix, with the first "prefix_" replaced by a
     * table string; in encrypted mode values come back as the store gives them, otherwise each is
     * decrypted. For example, with prefix p, key p_name becomes the replacement text followed by
     * name. replaceFirst treats the prefix as a regular expression, so characters such as '.'
     * match more than themselves, and a key holding the prefix without the underscore keeps its
     * full name.
     */
    public HashMap readAll()
            throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        initialize();
        // prefs is the store chosen by the initialize call just above, either SecurePreferences or
        // the plain file.
        Map<String, ?> all = ((SharedPreferences) this.prefs).getAll();
        HashMap hashMap = new HashMap();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getKey().contains((String) this.keyPrefix)) {
                String strippedKey = entry
                        .getKey()
                        .replaceFirst(((String) this.keyPrefix) + "_", StringTable.get(470655606));
                if (isEncrypted()) {
                    hashMap.put(strippedKey, (String) entry.getValue());
                } else {
                    hashMap.put(strippedKey, decrypt((String) entry.getValue()));
                }
            }
        }
        return hashMap;
    }

    /**
     * The key is stored exactly as given, and readAll returns only keys containing keyPrefix, so
     * callers must include the prefix for the value to be read back. In plain mode a null value
     * throws NullPointerException at getBytes.
     */
    public void putValue(String key, String value)
            throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        initialize();
        SharedPreferences.Editor editor = ((SharedPreferences) this.prefs).edit();
        if (isEncrypted()) {
            editor.putString(key, value);
        } else {
            // The cipher output is Base64 encoded before storage; decrypt reverses this step
            // before splitting off the IV.
            byte[] encrypted = ((StorageCipher) this.cipherHolder)
                    .encrypt(value.getBytes((Charset) this.charset));
            editor.putString(key, Base64.encodeToString(encrypted, Base64.DEFAULT));
        }
        // apply updates the in-memory values at once and writes to disk asynchronously.
        editor.apply();
    }

    /**
     * Pops operations from the tail while the last one's state is at least the given state,
     * stopping at the first lower one. For example, states 1, 3, 4 with a limit of 3 remove 4 and
     * 3 and keep 1.
     */
    public void trimCallbacks(int state) {
        while (!((LinkedList) this.prefsName).isEmpty()
                && ((PendingOperation)
                ((LinkedList) this.prefsName).getLast())
                .state()
                >= state) {
            ((LinkedList) this.prefsName).removeLast();
        }
    }

    /**
     * If charset already holds a StorageCipher, the operation runs at once; otherwise it is queued
     * in prefsName, which is created on first use.
     */
    public void requestConnect(Bundle bundle, PendingOperation operation) {
        if (((StorageCipher) this.charset) != null) {
            operation.run();
            return;
        }
        if (((LinkedList) this.prefsName) == null) {
            this.prefsName = new LinkedList();
        }
        ((LinkedList) this.prefsName).add(operation);
        // The first bundle is cloned, so later changes by the caller do not affect it. Later
        // bundles are merged with putAll, so their values replace existing ones under the same
        // keys.
        if (bundle != null) {
            Bundle mergedBundle = (Bundle) this.keyPrefix;
            if (mergedBundle == null) {
                this.keyPrefix = (Bundle) bundle.clone();
            } else {
                mergedBundle.putAll(bundle);
            }
        }
        // cipherHolder takes configMap; a null there leaves the operation queued with no
        // connection attempt.
        this.cipherHolder = (SettingsHelper) this.configMap;
        if (((SettingsHelper) this.cipherHolder) != null && ((StorageCipher) this.charset) == null) {
            try {
                Context context = (Context) this.context;
                // LogEvent.init runs under the class lock, so concurrent requests do not
                // initialise it at the same time.
                synchronized (LogEvent.class) {
                    LogEvent.init(context, null, null);
                }
                ViewDelegate delegate = DelegateFactory.get(context, null)
                        .createViewDelegate(new ObjectRef(context), (ViewOptions) this.keyConfig);
                // A null delegate leaves the operation and callbacks queued for a later request.
                if (delegate != null) {
                    ((SettingsHelper) this.cipherHolder)
                            .attach(new StorageCipher((HostView) this.prefs, delegate));
                    // Hand the queued callbacks to the newly attached delegate.
                    ArrayList queuedCallbacks = (ArrayList) this.fallbackFlag;
                    for (PendingCallback callback : (ArrayList<PendingCallback>) queuedCallbacks) {
                        ((StorageCipher) this.charset).deliver(callback);
                    }
                    // The list is cleared after delivery, so no callback is handed over twice.
                    queuedCallbacks.clear();
                    return;
                }
            } catch (RemoteException e) {
                // RemoteException becomes the unchecked RemoteFailure; UnavailableException is
                // dropped and the operation stays queued.
                throw new RemoteFailure(e);
            } catch (UnavailableException ignored) {
            }
        }
    }

    /**
     * All fields stay null with this constructor, so any method that casts and dereferences a
     * field needs it assigned first.
     */
    public EncryptedPrefs() {}
}
