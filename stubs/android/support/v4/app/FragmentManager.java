/*
 * Stand-in for the support library's FragmentManager: it hands on to the activity's framework
 * fragment manager.
 */
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager fragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
