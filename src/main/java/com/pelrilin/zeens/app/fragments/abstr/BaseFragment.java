/*
 * Base fragment for the app's screens. It owns lazily created progress and custom dialogs, helpers
 * for navigating tabs and store screens, and the support action bar. On each resume or un-hide,
 * buildActionBar asks overridable hooks (visibility, title, subtitle, icon) what to show and
 * applies the answers to a BaseActionBarActivity host, and hiding the fragment hides the bar.
 * Navigation goes through the MainActivity tab host when that activity is the host, or through
 * fragment transactions on stores_frame_fragment in the store activities. When the view is
 * destroyed, its tree is walked to release drawables and child views.
 */
package com.pelrilin.zeens.app.fragments.abstr;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.app.activities.StoresOfferActivity;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.widget.ui.CustomTabHost;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    private static final String TITLE_FRAGMENT = "";
    private static final String SUBTITLE_FRAGMENT = "";
    private static final boolean LOG_ENABLED = false;
    private ProgressDialog progressDialog;
    private Dialog progressDialogImage;
    private Dialog customDialog;
    private Dialog customDialogMulti;
    /**
     * Host activity cached by buildActionBar, and only when the host is a BaseActionBarActivity.
     * It stays null until then, which is why onHiddenChanged checks it before hiding the bar.
     */
    BaseActionBarActivity baseActivity = null;

    /**
     * The dialog is built on first use with the current activity and then reused, so later show
     * and hide calls act on the same instance.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DisplayHelper.getProgressDialog(getActivity());
        }
        return progressDialog;
    }

    private Dialog getProgressDialogImage() {
        if (progressDialogImage == null) {
            progressDialogImage = DisplayHelper.getProgressDialogOnlyImage(getActivity());
        }
        return progressDialogImage;
    }

    /**
     * Unlike the progress dialogs, this builds a new dialog on each call; a hide call acts on the
     * last one that was built.
     */
    private Dialog getCustomDialog(String title, String message) {
        customDialog =  DisplayHelper.getCustomDialog(getActivity(),title, message);
        return customDialog;
    }

    private Dialog getCustomDialogMulti(String title, String message, ArrayList<String> listVal, DisplayHelper.DialogListener dl) {
        customDialogMulti =  DisplayHelper.getCustomDialogMulti(getActivity(),title, message, listVal, dl);
        return customDialogMulti;
    }

    protected void showProgress() {
        getProgressDialog().show();
    }

    protected void hideProgress() {
        ProgressDialog dialog = getProgressDialog();
        if (dialog != null) dialog.dismiss();
    }

    protected void showProgressImage() {
        getProgressDialogImage().show();
    }

    /**
     * Dropping the reference after dismissing means the next showProgressImage builds a fresh
     * dialog.
     */
    protected void hideProgressImage() {
        getProgressDialogImage().dismiss();
        progressDialogImage = null;
    }

    protected void showCustomDialog(String title, String message) {
        getCustomDialog(title, message).show();
    }

    protected void hideCustomDialog(String title, String message) {
        if (customDialog != null) customDialog.dismiss();
    }

    protected void showCustomDialogMulti(String title, String message, ArrayList<String> listVal, DisplayHelper.DialogListener dl) {
        getCustomDialogMulti(title, message, listVal, dl).show();
    }

    protected void hideCustomDialogMulti(String title, String message, ArrayList<String> listVal, DisplayHelper.DialogListener dl) {
        if (customDialogMulti != null) customDialogMulti.dismiss();
    }

    /**
     * Requires the host to be a MainActivity, because the cast is unchecked. The same holds for
     * the two pop helpers below.
     */
    protected void pushFragmentInTab(String tabTag, Fragment fragment) {
        CustomTabHost tabHost = ((MainActivity) getActivity()).getTabHost();
        if (tabHost != null) tabHost.pushFragments(tabTag, fragment);
    }

    /**
     * The navigation path depends on the host type. In MainActivity the fragment goes onto the
     * current tab's stack. In the store activities it replaces stores_frame_fragment and adds a
     * back stack entry. With any other host nothing is shown.
     */
    protected void pushFragmentInCurrentTab(Fragment fragment) {

        if(getActivity() instanceof MainActivity) {
            CustomTabHost tabHost = ((MainActivity) getActivity()).getTabHost();
            tabHost.pushFragments(tabHost.getCurrentTabTag(), fragment);

        }else if(getActivity() instanceof StoresActivity || getActivity() instanceof StoresOfferActivity) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit, so going back also
            // slides in from the right.
            transaction.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left);

            transaction.replace(R.id.stores_frame_fragment, fragment);
            // A null name adds an unnamed back stack entry, so pressing back undoes this replace.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    protected void popFragmentInTab() {
        ((MainActivity) getActivity()).getTabHost().popFragments();
    }

    protected void popToRootFragmentInTab(String tabTag) {
        ((MainActivity) getActivity()).getTabHost().popToRootForTab(tabTag, false, getActivity());
    }

    /**
     * Every startActivity from this fragment or its subclasses goes through startActivityForResult
     * with request code 9000, so any result comes back to onActivityResult.
     */
    @Override
    public void startActivity(Intent intent) {
        Log.e("startActivity", "startActivity");
        super.startActivityForResult(intent, 9000);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.e("onAttach", "onAttach");
        super.onAttach(activity);
        // Commits a show transaction as soon as the fragment is attached, so an attached fragment
        // is marked as shown.
        getFragmentManager().beginTransaction().show(this).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add to and receive options menu items, which onOptionsItemSelected
        // overrides depend on.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            if (getActivity() instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing rebuilds the bar from this fragment's hooks. Hiding hides the bar, but only once
        // buildActionBar has cached the activity.
        if (!hidden) {
            buildActionBar();
        } else {
            if (baseActivity != null) {
                baseActivity.getSupportActionBar().hide();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super, so each time the fragment comes to the foreground the bar is set up
        // for it.
        buildActionBar();
        Log.e("onResume", "onResume");
    }

    /*
    * build the action bar
    */
    public void buildActionBar() {
        // A hidden fragment leaves the bar alone, so the visible fragment on the same host decides
        // how the bar looks.
        if (isHidden()) {
            return;
        }
        if (!(getActivity() instanceof BaseActionBarActivity)) {
            return;
        } else {
            baseActivity = (BaseActionBarActivity) getActivity();
            if (baseActivity.getSupportActionBar() != null) {
                // disable the show/hide animation
                baseActivity.getSupportActionBar().setShowHideAnimationEnabled(false);
                // Title, subtitle and optional icon are applied only when the isActionBarVisible
                // hook returns true. Otherwise the bar is hidden.
                if (isActionBarVisible() && !isHidden()) {

                    baseActivity.getSupportActionBar().show();
                    Log.e("buildActionBar", "show:" + getTitleActionBar());
                    baseActivity.setActionBarTitle(getTitleActionBar());
                    baseActivity.setActionBarSubTitle(getSubTitleActionBar());
                    // set visible or not the subtitle depending on if it has
                    // a value or not
                    if (!baseActivity.getActionBarSubTitle().equals("")) {
                        baseActivity.actionBarSubTitleVisible(true);
                    } else {
                        baseActivity.actionBarSubTitleVisible(false);
                    }
                    baseActivity.actionBarIconVisible(isActionBarIconVisible());
                    // The icon's drawable and click listener are set only when the icon is
                    // visible, and the listener is replaced on every build.
                    if (isActionBarIconVisible()) {
                        baseActivity.getActionBarIcon().setImageDrawable(getIconActionBar());
                        baseActivity.getActionBarIcon().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onActionBarIconClick();

                            }
                        });
                    }
                } else {
                    Log.e("buildActionBar", "hide:" + getClass().getName());
                    baseActivity.getSupportActionBar().hide();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause", "onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("onStop", "onStop");
    }

    @Override
    public void onDestroyView() {
        // Releases drawable callbacks and removes child views before the framework destroys the
        // view.
        unbindDrawables(getView());
        System.gc();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Of the dialogs, only the plain progress dialog is dismissed here, and only if it is
        // showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("onDetach", "onDetach");
    }

    protected void log(String msg) {
    }

    /**this method can be overridden by child fragments to set a different icon
     * at the left side of the action bar
     */
    public Drawable getIconActionBar() {
        return getResources().getDrawable(R.drawable.back);
    }

    /**this method can be overridden by child fragments to set different visibility status for fragment in action bar
     * if the user wants to hide and show action bar
     */
    public Boolean isActionBarVisible(){
        return true;
    }

    /**this method can be overridden by child fragments to set the visibility icon in action bar
     * at left side of action bar
     * if the user wants to show icon  or not
     */
    public Boolean isActionBarIconVisible(){
        return false;
    }

    /**
     * this method can be overridden by child fragments to set the title of action bar
     */
    public String getTitleActionBar() {
        return TITLE_FRAGMENT;
    }

    /**
     * this method can be overridden by child fragments to set the subtitle of action bar
     */
    public String getSubTitleActionBar(){
        return SUBTITLE_FRAGMENT;
    }

    /**
     * Works as a back action. If the back stack has entries, MainActivity gets onBackPressed and
     * other hosts pop the fragment back stack. If the stack is empty, the host's onBackPressed
     * runs. Nothing happens when there is no activity.
     */
    public void onActionBarIconClick(){
        if(getActivity() != null) {
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if(getActivity() instanceof MainActivity){
                    ((MainActivity)getActivity()).onBackPressed();
                }else{
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onBackPressed();
                } else {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    /**
     * Walks the view tree recursively. Each background callback is cleared and each ImageView
     * bitmap is set to null. Each ViewGroup's children are processed before removeAllViews is
     * called on it. AdapterView is left out of the removal because it does not support
     * removeAllViews. Any exception, including one from a null view, is printed and swallowed.
     */
    public void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            } else if (view instanceof ViewGroup) {
                ViewGroup v = (ViewGroup) view;
                for (int i = 0; i < v.getChildCount(); i++) {
                    unbindDrawables(v.getChildAt(i));
                }
                if (!(view instanceof AdapterView)) {
                    v.removeAllViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
