/*
 * Wraps each fragment operation in its own transaction. Every method opens a FragmentTransaction
 * on the activity's support manager, or on the fragment's child manager for the Fragment-context
 * overloads. It applies shared animation and back-stack options through setCustomProperties,
 * performs one add, replace, remove, attach or detach, and commits. The overloads differ only in
 * argument order, manager source and an optional tag. commit schedules the work asynchronously and
 * throws if called after the host has saved its state.
 */
package com.pelrilin.zeens.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.pelrilin.zeens.R;

public class FragmentUtils {

    public static void replace(FragmentActivity context, final boolean addToBackStack, final Fragment destFragment, int idModule, boolean hasIntoAnim) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        setCustomProperties(transaction, addToBackStack, hasIntoAnim);

        transaction.replace(idModule, destFragment);
        transaction.commit();
    }

    public static void replace(FragmentActivity context, final boolean addToBackStack, final Fragment destFragment, int idModule, boolean hasIntoAnim, String tag) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        setCustomProperties(transaction, addToBackStack, hasIntoAnim);

        transaction.replace(idModule, destFragment, tag);
        transaction.commit();
    }

    /**
     * Adds into a container inside the parent fragment's view, so idModule must belong to that
     * fragment's layout and the child follows the parent's lifecycle.
     */
    public static void add(final boolean addToBackStack, Fragment context, final Fragment destFragment, int idModule, boolean hasIntoAnim) {
        FragmentTransaction transaction = context.getChildFragmentManager().beginTransaction();
        setCustomProperties(transaction, addToBackStack, hasIntoAnim);

        transaction.add(idModule, destFragment);
        transaction.commit();
    }

    /**
     * The tag lets the fragment be found later through findFragmentByTag on the same manager.
     */
    public static void add(FragmentActivity context, final boolean addToBackStack, final Fragment destFragment, int idModule, boolean hasIntoAnim, String tag) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        setCustomProperties(transaction, addToBackStack, hasIntoAnim);

        transaction.add(idModule, destFragment, tag);
        transaction.commit();
    }

    public static void add(FragmentActivity context, final boolean addToBackStack, final Fragment destFragment, int idModule, boolean hasIntoAnim) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        setCustomProperties(transaction, addToBackStack, hasIntoAnim);

        transaction.add(idModule, destFragment);
        transaction.commit();
    }

    /**
     * The detach itself is never pushed on the back stack. popBackStack then queues a reversal of
     * the most recent back-stack entry on the same manager, after the committed detach.
     */
    public static void detach(FragmentActivity context, final Fragment destFragment, boolean hasRightAnim) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        setCustomProperties(transaction, false, hasRightAnim);

        transaction.detach(destFragment);
        transaction.commit();
        context.getSupportFragmentManager().popBackStack();
    }

    public static void replace(final boolean addToBackStack, FragmentActivity context, final Fragment destFragment, int idModule, boolean hasIntoAnim) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        setCustomProperties(transaction, addToBackStack, hasIntoAnim);

        transaction.replace(idModule, destFragment);
        transaction.commit();
    }

    public static void replace(final boolean addToBackStack, FragmentActivity context, final Fragment destFragment, int idModule, boolean hasIntoAnim, String tag) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        setCustomProperties(transaction, addToBackStack, hasIntoAnim);

        transaction.replace(idModule, destFragment, tag);
        transaction.commit();
    }

    public static void replace(final boolean addToBackStack, Fragment context, final Fragment destFragment, int idModule, boolean hasIntoAnim) {
        FragmentTransaction transaction = context.getChildFragmentManager().beginTransaction();
        setCustomProperties(transaction, addToBackStack, hasIntoAnim);

        transaction.replace(idModule, destFragment);
        transaction.commit();
    }

    public static void replace(final boolean addToBackStack, Fragment context, final Fragment destFragment, int idModule, boolean hasIntoAnim, String tag) {
        FragmentTransaction transaction = context.getChildFragmentManager().beginTransaction();
        setCustomProperties(transaction, addToBackStack, hasIntoAnim);

        transaction.replace(idModule, destFragment, tag);
        transaction.commit();
    }

    /**
     * Removal never records a back-stack entry, so Back cannot restore the fragment.
     */
    public static void remove(FragmentActivity context, final Fragment destFragment, boolean hasRightAnim) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        setCustomProperties(transaction, false, hasRightAnim);

        transaction.remove(destFragment);
        transaction.commit();
    }

    /**
     * Unlike remove and detach, attach always records a back-stack entry, so Back reverses the
     * attach.
     */
    public static void attach(FragmentActivity context, final Fragment destFragment, boolean hasRightAnim) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        setCustomProperties(transaction, false, hasRightAnim);

        transaction.attach(destFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Must run before the add, replace or other operation, because custom animations apply only to
     * operations added after they are set. The four resources are enter, exit, popEnter and
     * popExit, and back-stack entries are pushed with a null name.
     */
    private static void setCustomProperties(FragmentTransaction transaction, boolean addToBackStack, boolean hasIntoAnim) {
        if (hasIntoAnim) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        }

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
    }
}
