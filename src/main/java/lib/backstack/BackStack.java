/*
 * Keeps one app-wide stack of back handlers in a static array. A back press clears focus and then
 * calls only the most recently added handler; when the stack is empty, it falls back to the global
 * activity if that implements BackStackable. Nothing here pops the stack, so each handler must
 * call removeBackStack itself.
 */
package lib.backstack;

import com.dantsu.telmi.GlobalActivity;

public class BackStack {

    public interface BackStackable {
        void onBackStackPressed();
    }

    private static BackStackable[] backStack = new BackStackable[]{ };

    public static boolean backStackPressed() {
        GlobalActivity.get().clearFocus();

        if (backStack.length > 0) {
            backStack[backStack.length - 1].onBackStackPressed();
            return true;
        } else if(GlobalActivity.get() instanceof BackStackable) {
            ((BackStackable)GlobalActivity.get()).onBackStackPressed();
            return true;
        }

        // False tells the caller that no handler ran, so it can apply the default back behaviour.
        return false;
    }

    public static void addBackStack(BackStackable backStackable) {
        BackStackable[] tmpBackStack = new BackStackable[backStack.length + 1];
        System.arraycopy(backStack, 0, tmpBackStack, 0, backStack.length);
        tmpBackStack[backStack.length] = backStackable;
        backStack = tmpBackStack;
    }

    public static void removeBackStack(BackStackable backStackable) {
        int indexToRemove = -1;
        for (int i = 0; i < backStack.length; i++) {
            // Compared by identity; a handler added twice loses only its earliest entry.
            if (backStack[i] == backStackable) {
                indexToRemove = i;
                break;
            }
        }

        if (indexToRemove == -1) {
            return;
        }

        BackStackable[] tmpBackStack = new BackStackable[backStack.length - 1];
        System.arraycopy(backStack, 0, tmpBackStack, 0, indexToRemove);
        // Example: removing B from [A, B, C] copies A, then copies C into slot 1, giving [A, C].
        System.arraycopy(backStack, indexToRemove + 1, tmpBackStack, indexToRemove, tmpBackStack.length - indexToRemove);
        backStack = tmpBackStack;
    }

    public static void resetBackStack() {
        backStack = new BackStackable[]{};
    }


}
