/*
 * Static helpers that each run one committed FragmentTransaction on the activity's support
 * FragmentManager to add, find by tag, or remove a fragment.
 */
package app.browser2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.easyweb.browser.R;

public class FragmentUtil {

    public static void replaceFragment(AppCompatActivity activity, Fragment fragment, String tag, int enterAnim, int exitAnim) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // A value of -1 in either animation argument skips custom animations altogether.
        if (enterAnim != -1 && exitAnim != -1) {
            fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);
        }
        // The transaction adds rather than replaces, so fragments already in the container stay.
        // commit is asynchronous, so findFragment may not see the new tag until the transaction
        // executes.
        fragmentTransaction.add(R.id.fragment_container, fragment, tag);
        fragmentTransaction.commit();
    }

    public static Fragment findFragment(AppCompatActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void removeFragment(AppCompatActivity activity, Fragment fragment, int enterAnim, int exitAnim) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        if (enterAnim != -1 && exitAnim != -1) {
            fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);
        }
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }
}
