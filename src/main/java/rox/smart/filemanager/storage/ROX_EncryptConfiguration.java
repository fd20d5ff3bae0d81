/*
 * Holds one set of encryption inputs built through Builder and turns content into ciphertext with
 * them. The key is derived again from the secret and the salt on every encrypt call. installSecret
 * gives each install a stored random secret that can be fed to the builder.
 */
package rox.smart.filemanager.storage;

import android.content.Context;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import rox.smart.filemanager.storage.security.ROX_CipherModeType;
import rox.smart.filemanager.utils.ROX_SP;

/**
 * AES settings for ROX_Storage.createFile: CBC mode with the given IV, and a 128-bit key derived
 * from the secret key and the salt with PBKDF2.
 */
public class ROX_EncryptConfiguration {

    /**
     * Changing either value derives a different key, so content encrypted before the change no
     * longer matches keys made after it.
     */
    private static final int ITERATIONS = 1000;
    private static final int KEY_LENGTH = 128;

    private final byte[] mIvParameter;
    private final String mSecretKey;
    private final byte[] mSalt;
    private final ROX_CipherModeType mCipherMode;

    private ROX_EncryptConfiguration(Builder builder) {
        mIvParameter = builder.mIvParameter;
        mSecretKey = builder.mSecretKey;
        mSalt = builder.mSalt;
        mCipherMode = builder.mCipherMode;
    }

    /**
     * Returns the content encrypted with AES and PKCS5 padding.
     */
    public byte[] encrypt(byte[] content) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 128 bits make a 16-byte key, so the cipher runs as AES-128.
        byte[] key = factory.generateSecret(new PBEKeySpec(mSecretKey.toCharArray(), mSalt, ITERATIONS, KEY_LENGTH)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/" + mCipherMode.getAlgorithmName() + "/PKCS5Padding");
        // An IV that is not 16 bytes makes init throw InvalidAlgorithmParameterException, which
        // reaches the caller as a GeneralSecurityException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(mIvParameter));
        // Padding always adds 1 to 16 bytes, up to the next multiple of 16: 20 bytes in give 32
        // out, and 16 bytes in also give 32.
        return cipher.doFinal(content);
    }

    /**
     * Returns this install's random 16-character secret saved under the name, made on first use.
     */
    public static String installSecret(Context context, String name) {
        ROX_SP sp = new ROX_SP(context);
        String secret = sp.getString(name);
        if (secret == null) {
            // 12 random bytes encode to exactly 16 Base64 characters, since every 3 bytes become 4
            // characters and no padding is needed.
            byte[] bytes = new byte[12];
            new SecureRandom().nextBytes(bytes);
            secret = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // Saved, so every later call with the same name returns this value.
            sp.save(name, secret);
        }
        return secret;
    }

    public static class Builder {
        private byte[] mIvParameter;
        private String mSecretKey;
        private byte[] mSalt;
        private ROX_CipherModeType mCipherMode;

        /**
         * ivx must be 16 bytes long, the AES block size.
         */
        public Builder setEncryptContent(String ivx, String secretKey, byte[] salt) {
            // The string becomes bytes in the platform default charset, so a 16-character ASCII
            // string gives the 16 bytes required.
            mIvParameter = ivx.getBytes();
            mSecretKey = secretKey;
            mSalt = salt;
            mCipherMode = ROX_CipherModeType.CBC;
            return this;
        }

        public ROX_EncryptConfiguration build() {
            return new ROX_EncryptConfiguration(this);
        }
    }
}
