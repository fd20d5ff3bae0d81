/*
 * Lists two cipher modes, each returning its own constant name as its algorithm text.
 */
package rox.smart.filemanager.storage.security;

public enum ROX_CipherModeType {
    CBC("CBC"),
    ECB("ECB");

    private String mName;

    ROX_CipherModeType(String algorithm) {
        mName = algorithm;
    }

    public String getAlgorithmName() {
        return mName;
    }
}
