package rox.smart.filemanager.storage;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import rox.smart.filemanager.storage.security.ROX_CipherModeType;

/**
 * AES settings for ROX_Storage.createFile: CBC mode with the given IV, and a 128-bit key derived
 * from the secret key and the salt with PBKDF2.
 */
public class ROX_EncryptConfiguration {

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
        byte[] key = factory.generateSecret(new PBEKeySpec(mSecretKey.toCharArray(), mSalt, ITERATIONS, KEY_LENGTH)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/" + mCipherMode.getAlgorithmName() + "/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(mIvParameter));
        return cipher.doFinal(content);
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
