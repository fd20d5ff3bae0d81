/*
 * Marks objects that can supply their content as a byte array.
 */
package rox.smart.filemanager.storage;

public interface ROX_Storable {

    byte[] getBytes();
}
