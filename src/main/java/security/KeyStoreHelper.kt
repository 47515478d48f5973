/*
 * Generates Android Keystore keys under an alias and exports a stored public key as PEM text. Both
 * creators can delete the alias first. Each then generates a 2048-bit signing pair only when
 * UriResolver finds no pair, and calls the callback afterwards whether or not a key was made. The
 * authenticated variant also requires user authentication and replaces a fixed-alias secret key
 * for encryption and decryption. The callback runs on the caller's thread, and an exception from a
 * provider skips it.
 */
package security

import app.storage.UriResolver

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import app.parcel.StringTable

import java.io.StringWriter
import java.security.Key
import java.security.KeyPairGenerator
import java.util.Collections

import javax.crypto.KeyGenerator

import pem.PemBlock
import pem.PemTextWriter

object KeyStoreHelper {

    /**
     * With init false, an existing pair stays as it is, so the authentication settings below apply
     * only to keys generated here.
     */
    fun createAuthenticatedKey(context: Context,alias:String, init: Boolean, call: () -> Unit) {
        val resolver = UriResolver(context).apply {
            if (init) {
                deleteAlias(alias)
            }
        }
        // This lookup uses a new UriResolver; the resolver built above is reused later for the
        // secret key.
        if (UriResolver(context).getKeyPair(alias)==null) {
            val provider = StringTable.get(571735682)
            val keyPairGenerator: KeyPairGenerator = KeyPairGenerator
                    .getInstance(StringTable.get(2047736499), provider)
            with(KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_SIGN)) {
                setSignaturePaddings(StringTable.get(943801830))
                setDigests(StringTable.get(1214058963))
                setKeySize(2048)
                // Enrolling a new biometric permanently invalidates this key.
                setInvalidatedByBiometricEnrollment(true)
                // Both branches require authentication for every use: on API 30 and later, timeout
                // 0 allows a strong biometric or the device credential, while older releases use
                // validity -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL)
                } else {
                    setUserAuthenticationRequired(true)
                    setUserAuthenticationValidityDurationSeconds(-1)
                }
                // The spec must be given to initialize before generateKeyPair. The provider stores
                // the pair under the alias, and the returned pair is not kept.
                keyPairGenerator.initialize(build())
            }
            keyPairGenerator.generateKeyPair()
            // create the secret key under its fixed alias, replacing an old one
            val keyStore=resolver.keyStore
            val aliasKey=StringTable.get(405314510)
            if (keyStore.containsAlias(aliasKey)) {
                resolver.deleteAlias(aliasKey)
            }
            val builder=KeyGenParameterSpec.Builder(
                    aliasKey,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            builder.setBlockModes(StringTable.get(1808445109))
            builder.setEncryptionPaddings(StringTable.get(634376996))
            // The secret key also needs authentication and shares the same biometric invalidation,
            // and it is regenerated each time a new signing pair is made.
            builder.setUserAuthenticationRequired(true /* requireUserAuthentication */)
            builder.setInvalidatedByBiometricEnrollment(true)


            val secretKeyGenerator: KeyGenerator = KeyGenerator
                    .getInstance(StringTable.get(1152858571), provider)
            val secretSpec=builder.build()
            secretKeyGenerator.apply {
                init(secretSpec)
            }
            secretKeyGenerator.generateKey()
        }
        call()
    }

    /**
     * Follows the same create-if-absent flow with no authentication or biometric rules, using its
     * own StringTable entries for algorithm, provider, padding and digest.
     */
    fun createKey(context: Context,alias:String, init: Boolean, call: () -> Unit) {
        UriResolver(context).apply {
            if (init) {
                deleteAlias(alias)
            }
        }
        if (UriResolver(context).getKeyPair(alias)==null) {
            val keyPairGenerator: KeyPairGenerator = KeyPairGenerator
                    .getInstance(StringTable.get(356346792), StringTable.get(1753901015))
            with(KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_SIGN)) {
                setSignaturePaddings(StringTable.get(11800760))
                setDigests(StringTable.get(790991222))
                setKeySize(2048)
                keyPairGenerator.initialize(build())
            }
            keyPairGenerator.generateKeyPair()
        }
        call()
    }




    /**
     * Returns the public key's encoded bytes wrapped as one PEM block with a StringTable type
     * label and no headers. If no pair exists under the alias, it returns a fixed StringTable
     * string instead.
     */
    fun  getPublicKeyPem(context: Context,alias:String) : String {
        val key: Key? = UriResolver(context).getKeyPair(alias)?.public
        val type = StringTable.get(915350166)
        if (key!=null) {
            val stringWriter = StringWriter()
            val pemWriter = PemTextWriter(stringWriter)
            pemWriter.buffer = CharArray(64)
            pemWriter.use {
                val block = PemBlock()
                block.type = type
                block.headers = Collections.unmodifiableList(PemBlock.NO_HEADERS)
                block.content = key.encoded
                it.writeBlock(block)
            }
            // formatted result is not used
            String.format(StringTable.get(9015316), type)
            // stringWriter is read only after use has closed the PEM writer.
            return stringWriter.toString()
        }
        return StringTable.get(1983417645)
    }

}
