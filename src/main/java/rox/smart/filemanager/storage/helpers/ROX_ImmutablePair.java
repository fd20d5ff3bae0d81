/*
 * Holds two values, fixed once built and exposed as public final fields, that compare equal
 * element by element.
 */
package rox.smart.filemanager.storage.helpers;

import java.io.Serializable;
import java.util.Objects;

public class ROX_ImmutablePair<T, S> implements Serializable {

    private static final long serialVersionUID = 40L;
    public final T element1;
    public final S element2;

    /**
     * Both elements stay null, so this pair equals any other pair built with two nulls.
     */
    public ROX_ImmutablePair() {
        element1 = null;
        element2 = null;
    }

    public ROX_ImmutablePair(T element1, S element2) {
        this.element1 = element1;
        this.element2 = element2;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ROX_ImmutablePair))
            return false;
        ROX_ImmutablePair<T, S> other = (ROX_ImmutablePair<T, S>) obj;
        Object firstObj = other.element1;
        S secondObj = other.element2;
        // Objects.equals treats two null elements as equal, and the cast is unchecked, so pairs
        // with different type arguments still compare by content.
        return Objects.equals(element1, firstObj) && Objects.equals(element2, secondObj);
    }

    @Override
    public int hashCode() {
        int hash1 = Objects.hashCode(element1);
        int hash2 = Objects.hashCode(element2);
        return hash1 << hash2 + 16;
    }
}
