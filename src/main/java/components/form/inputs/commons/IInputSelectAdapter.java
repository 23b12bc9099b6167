/*
 * Marker type for entries in a selection list, each shown by its toString; it holds a placeholder
 * entry shown as a dash and a membership check by reference.
 */
package components.form.inputs.commons;

import androidx.annotation.NonNull;

public interface IInputSelectAdapter {

    class EmptyInputSelectAdapter implements IInputSelectAdapter {
        @NonNull
        @Override
        public String toString() {
            return "-";
        }
    }

    class Helper implements IInputSelectAdapter {

        public static boolean contains(final IInputSelectAdapter[] adapters, final IInputSelectAdapter adapter) {
            for(IInputSelectAdapter candidate : adapters) {
                // Compares references, so an equal but distinct object is not found.
                if(candidate == adapter) return true;
            }

            return false;
        }
    }

    @NonNull
    String toString();

}
