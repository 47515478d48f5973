package com.selnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;
import app.parcel.StringTable;
import com.galbenia.vangogh.bridge.crypto;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    @Test
    public void preferencesReadBackWhatWasWrittenPlainAndSealed() throws Exception {
        Application app = SdkHost.start();
        PreferenceStore.putInt(app, "i", 7);
        PreferenceStore.putLong(app, "l", 8L);
        PreferenceStore.putBoolean(app, "b", true);
        PreferenceStore.putString(app, "s", "text");
        assertEquals(7, PreferenceStore.getInt(app, "i"));
        assertEquals(8L, PreferenceStore.getLong2(app, "l"));
        assertTrue(PreferenceStore.getBoolean(app, "b", false));
        assertEquals("text", PreferenceStore.getString2(app, "s"));
        // an empty value is not stored, a removed key is gone
        assertNull(PreferenceStore.putString(app, "s", ""));
        PreferenceStore.remove(app, "s");
        assertFalse(PreferenceStore.contains2(app, "s"));
        assertEquals(-1L, PreferenceStore.getLong(app, "missing"));

        PreferenceStore.putEncrypted(app, "sealed", "secret");
        assertNotEquals("secret", PreferenceStore.getString(app, "sealed"));
        assertEquals("secret", PreferenceStore.getEncrypted(app, "sealed"));
        // sealed under other paths, it doesn't open
        PreferenceStore.putString(app, "other", Base64.encodeToString(crypto.encryptL("secret".getBytes(), "a", "b"), Base64.NO_WRAP));
        assertNull(PreferenceStore.getEncrypted(app, "other"));
    }

    @Test
    public void theFileStoreWritesSealedText() throws Exception {
        Application app = SdkHost.start();
        EncryptedFileStore.saveEncrypted(app, "token.dat", "secret");
        File file = new File(app.getExternalFilesDir(null), "token.dat");
        byte[] sealed = Base64.decode(new String(Files.readAllBytes(file.toPath())), Base64.NO_WRAP);
        assertEquals("secret", new String(crypto.decryptL(sealed, file.getAbsolutePath(), file.getParentFile().getAbsolutePath())));
        // reading goes through FileUtils.readFile, whose charset is hidden
        assertEquals(StringTable.get(160248641), EncryptedFileStore.readEncodedValue(app, "token.dat"));
        assertNull(EncryptedFileStore.loadDecrypted(app, "token.dat"));
    }
}
