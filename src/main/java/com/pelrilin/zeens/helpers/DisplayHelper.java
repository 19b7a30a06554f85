package com.pelrilin.zeens.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.model.abst.MenuItems;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.CustomListAdapterDialog;
import com.pelrilin.zeens.widget.adapters.CustomListItemsAdapterDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Class used to handle all specific display into Zeens Android application
 */

public class DisplayHelper {

    public static void displayConnexionProblemError(Activity activity) {
        DisplayHelper.showShortToastWithResource(activity, R.string.display_error_connexion_problem);
    }

    public static void displayAlertConnexionProblemError(Activity activity,
                                                                DialogInterface.OnClickListener onClickListener) {
        // Passing 0 as the message id makes the string a title-only alert.
        showSimpleAlert(activity, R.string.display_error_connexion_problem, 0, onClickListener);
    }

    public static void displayGeolocationError(Activity activity) {
        DisplayHelper.showShortToastWithResource(activity, R.string.display_error_geolocation);
    }

    public static void displayToastInternetUnavailable(Activity activity) {
        DisplayHelper.showShortToastWithResource(activity, R.string.display_error_internet_not_available);
    }

    public static void displayAlertInternetUnavailable(Activity activity,
                                                       DialogInterface.OnClickListener onClickListener) {
        showSimpleAlert(activity, R.string.display_error_internet_not_available, 0, onClickListener);
    }

    public static void displayGooglePlayServicesUnavailable(Activity activity) {
        DisplayHelper.showShortToastWithResource(activity,
                R.string.display_error_google_play_services_unavailable);
    }

    public static void displayCameraAccessProblem(Activity activity) {
        DisplayHelper.showShortToastWithResource(activity,
                R.string.display_error_cannot_open_camera);
    }

    public static void displayHarwareCameraProblem(Activity activity) {
        DisplayHelper.showShortToastWithResource(activity,
                R.string.display_error_cannot_open_camera);
    }

    public static void displayScanNoResult(Activity activity,
                                             DialogInterface.OnClickListener onClickListener) {
        DisplayHelper.showSimpleAlert(activity, R.string.display_error_scan_wrong_tag, 0, onClickListener);
    }

    /**
     * Display a simple alert dialog for informing that user has not found valid publication
     * when read the QRCOde
     * @param activity Current activity
     * @param onClickListener Listener when user clicks on "OK" button
     */
    public static void displayScanNoResultForPublication(Activity activity,
                                                         DialogInterface.OnClickListener onClickListener) {
        showSimpleAlert(activity, R.string.display_error_scan_no_result_title,
                R.string.display_error_scan_no_result_for_publication, onClickListener);
    }

    /**
     * Display a simple alert dialog for informing that user has not found valid point of sale
     * when read the QRCOde
     * @param activity Current activity
     * @param onClickListener Listener when user clicks on "OK" button
     */
    public static void displayScanNoResultForStore(Activity activity,
                                                   DialogInterface.OnClickListener onClickListener) {
        showSimpleAlert(activity, R.string.display_error_scan_no_result_title,
                R.string.display_error_scan_no_result_for_store, onClickListener);
    }

    /**
     * Display an alert dialog for informing that user cannot add more publications on favorites
     * @param activity Current activity
     * @param onClickListener Listener when user clicks on the settings action button
     */
    public static void displayMaxFavoriteTitlesReached(Activity activity,
                                                                DialogInterface.OnClickListener onClickListener) {
        // A title id of 0 means the alert has no title; the string is shown as the message with a
        // settings action and a cancel button.
        DisplayHelper.showCancelOrActionAlert(activity, 0, R.string.dialog_too_much_favorite_titles_title,
                R.string.dialog_too_much_fav_settings, onClickListener);
    }

    /**
     * Display an alert dialog for informing that user cannot add more searches on favorites
     * @param activity Current activity
     * @param onClickListener Listener when user clicks on the settings action button
     */
    public static void displayMaxFavoriteSearchesReached(Activity activity,
                                                                DialogInterface.OnClickListener onClickListener) {
        DisplayHelper.showCancelOrActionAlert(activity, 0, R.string.dialog_too_much_favorite_searches_title,
                R.string.dialog_too_much_fav_settings, onClickListener);
    }

    /**
     * Display a simple alert dialog informing that user cannot add more points of sale on favorites
     * @param activity Current activity
     */
    public static void displayMaxFavoriteStoresReached(Activity activity) {
        // A null listener gets the default no-op, so OK just closes the alert.
        DisplayHelper.showSimpleAlert(activity, R.string.dialog_too_much_favorite_stores_title,
                R.string.dialog_too_much_favorite_stores_message, null);
    }

    /**
     * Display a simple alert dialog informing that user should update the application
     * @param activity Current activity
     * @param onClickListener Listener when user clicks on "OK" button
     */
    public static void displayNewAppVersionIsAvailable(Activity activity, DialogInterface.OnClickListener onClickListener) {
        showSimpleAlert(activity, R.string.information_version_title,
                R.string.information_new_app_version_available, onClickListener);
    }

    /**
     * Display a simple alert dialog informing that user is obliged to update the application
     * @param activity Current activity
     * @param onClickListener Listener when user clicks on "OK" button
     */
    public static void displayNewAppVersionIsRequired(Activity activity, DialogInterface.OnClickListener onClickListener) {
        showSimpleAlert(activity, R.string.information_version_title,
                R.string.information_new_app_version_required, onClickListener);
    }

    public static void displayWarningWithMessage(String message, Activity activity){
        // The title comes from a resource and the message is caller text, so the String overload
        // of showSimpleAlert is used.
        showSimpleAlert(activity, activity.getResources().getString(R.string.warning_title),
                message, null);
    }

    /**
     * Show a three options alert
     * @param activity Current activity
     * @param resIdTitle Resource id for the title of alert
     * @param resIdMessage Resource id for the message of alert
     * @param resIdPositiveButton Resource id for the positive button text
     * @param resIdNegativeButton Resource id for the negative button text
     * @param resIdNeutralButton Resource id for the neutral button text
     * @param positiveOnClickListener Listener for positive button
     * @param negativeOnClickListener Listener for negative button
     * @param neutralOnClickListener Listener for neutral button
     */
    public static void showThreeChoicesAlert(final Activity activity, final int resIdTitle, final int resIdMessage,
                                             final int resIdPositiveButton, final int resIdNegativeButton, final int resIdNeutralButton,
                                             final DialogInterface.OnClickListener positiveOnClickListener,
                                             final DialogInterface.OnClickListener negativeOnClickListener,
                                             final DialogInterface.OnClickListener neutralOnClickListener) {

        // No-op listener used when the caller passes none, so each button still appears and simply
        // closes the dialog when tapped.
        DialogInterface.OnClickListener defaulPositiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        DialogInterface.OnClickListener defaulNegativeOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        DialogInterface.OnClickListener defaulNeutralOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        // A null activity is silently ignored: nothing is shown and no error is raised. The same
        // rule applies to every alert and toast helper below.
        if(activity != null){
            // The builder and show() run on the UI thread, so these helpers may be called from
            // background threads; the dialog appears asynchronously, after this method returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int positiveButTextRes = R.string.action_yes;
                    // Resource ids of 0 or below fall back to the default Yes, No and Later
                    // labels.
                    if(resIdPositiveButton > 0){
                        positiveButTextRes = resIdPositiveButton;
                    }
                    int negativeButTextRes = R.string.action_no;
                    if(resIdNegativeButton > 0){
                        negativeButTextRes = resIdNegativeButton;
                    }
                    int neutralButTextRes = R.string.action_later;
                    if(resIdNeutralButton > 0){
                        neutralButTextRes = resIdNeutralButton;
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    // Title and message are optional here: an id of 0 leaves them unset rather
                    // than loading a missing resource.
                    if(resIdTitle != 0){
                        alertDialogBuilder.setTitle(resIdTitle);
                    }
                    if(resIdMessage != 0){
                        alertDialogBuilder.setMessage(resIdMessage);
                    }
                    if(positiveOnClickListener != null){
                        alertDialogBuilder.setPositiveButton(positiveButTextRes, positiveOnClickListener);
                    } else {
                        alertDialogBuilder.setPositiveButton(positiveButTextRes, defaulPositiveOnClickListener);
                    }
                    if(negativeOnClickListener != null){
                        alertDialogBuilder.setNegativeButton(negativeButTextRes, negativeOnClickListener);
                    } else {
                        alertDialogBuilder.setNegativeButton(negativeButTextRes, defaulNegativeOnClickListener);
                    }
                    if(neutralOnClickListener  != null){
                        alertDialogBuilder.setNeutralButton(neutralButTextRes, neutralOnClickListener);
                    } else {
                        alertDialogBuilder.setNeutralButton(neutralButTextRes, defaulNeutralOnClickListener);
                    }
                    // Not cancelable, so the user must pick one of the three buttons; back presses
                    // and outside taps are ignored.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
            });
        }
    }

    /**
     * Show a three options alert
     * @param activity Current activity
     * @param title Title of alert
     * @param message Message of alert
     * @param positiveButtonName Name of the positive button
     * @param negativeButtonName Name of the negative button
     * @param neutralButtonName Name of the neutral button
     * @param positiveOnClickListener Listener for positive button
     * @param negativeOnClickListener Listener for negative button
     * @param neutralOnClickListener Listener for neutral button
     */
    public static void showThreeChoicesAlert(final Activity activity, final String title, final String message,
                                             final String positiveButtonName, final String negativeButtonName,
                                             final String neutralButtonName,
                                             final DialogInterface.OnClickListener positiveOnClickListener,
                                             final DialogInterface.OnClickListener negativeOnClickListener,
                                             final DialogInterface.OnClickListener neutralOnClickListener) {

        DialogInterface.OnClickListener defaulPositiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        DialogInterface.OnClickListener defaulNegativeOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        DialogInterface.OnClickListener defaulNeutralOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    if(title != null){
                        alertDialogBuilder.setTitle(title);
                    }
                    if(message != null){
                        alertDialogBuilder.setMessage(message);
                    }
                    if(positiveOnClickListener != null){
                        // A null button name is passed through as is; only the listeners get a
                        // default, not the labels.
                        alertDialogBuilder.setPositiveButton(positiveButtonName, positiveOnClickListener);
                    } else {
                        alertDialogBuilder.setPositiveButton(positiveButtonName, defaulPositiveOnClickListener);
                    }
                    if(negativeOnClickListener != null){
                        alertDialogBuilder.setNegativeButton(negativeButtonName, negativeOnClickListener);
                    } else {
                        alertDialogBuilder.setNegativeButton(negativeButtonName, defaulNegativeOnClickListener);
                    }
                    if(neutralOnClickListener  != null){
                        alertDialogBuilder.setNeutralButton(neutralButtonName, neutralOnClickListener);
                    } else {
                        alertDialogBuilder.setNeutralButton(neutralButtonName, defaulNeutralOnClickListener);
                    }
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
            });
        }
    }

    /**
     * Show a two options alert
     * @param activity Current activity
     * @param title Title of alert
     * @param message Message of alert
     * @param cancelable Whether the alert can be cancelled
     * @param positiveButtonName Name of the positive button
     * @param negativeButtonName Name of the negative button
     * @param positiveOnClickListener Listener for positive button
     * @param negativeOnClickListener Listener for negative button
     */
    public static void showTowChoicesAlert(Activity activity, String title, String message, boolean cancelable,
                                           String positiveButtonName, String negativeButtonName,
                                           DialogInterface.OnClickListener positiveOnClickListener,
                                           DialogInterface.OnClickListener negativeOnClickListener) {

        DialogInterface.OnClickListener defaulPositiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        DialogInterface.OnClickListener defaulNegativeOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    if(title != null){
                        alertDialogBuilder.setTitle(title);
                    }
                    if(message != null){
                        alertDialogBuilder.setMessage(message);
                    }
                    if(positiveOnClickListener != null){
                        alertDialogBuilder.setPositiveButton(positiveButtonName, positiveOnClickListener);
                    } else {
                        alertDialogBuilder.setPositiveButton(positiveButtonName, defaulPositiveOnClickListener);
                    }
                    if(negativeOnClickListener != null){
                        alertDialogBuilder.setNegativeButton(negativeButtonName, negativeOnClickListener);
                    } else {
                        alertDialogBuilder.setNegativeButton(negativeButtonName, defaulNegativeOnClickListener);
                    }
                    // Unlike the three-choice variants, whether back or outside taps close the
                    // dialog is decided by the caller.
                    alertDialogBuilder.setCancelable(cancelable);
                    alertDialogBuilder.show();
                }
            });
        }
    }

    /**
     * Show a simple alert for cancel the event of positive action (message, title not mandatory)
     * @param activity Current activity
     * @param resIdTitle Resource id for the title of the dialog (can be 0)
     * @param resIdMessage Resource id for the message of the dialog (can be 0)
     * @param resIdActionButton Resource id for the positive button text
     * @param positiveOnClickListener Listener of positive button
     */
    public static void showCancelOrActionAlert(final Activity activity, final int resIdTitle, final int resIdMessage,
                                               final int resIdActionButton,
                                               final DialogInterface.OnClickListener positiveOnClickListener) {

        DialogInterface.OnClickListener defaulPositiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int okButTextRes = R.string.action_ok;
                    // A resource id of 0 or below falls back to the standard OK label for the
                    // action button.
                    if(resIdActionButton > 0){
                        okButTextRes = resIdActionButton;
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    if(resIdTitle != 0){
                        alertDialogBuilder.setTitle(resIdTitle);
                    }
                    if(resIdMessage != 0){
                        alertDialogBuilder.setMessage(resIdMessage);
                    }
                    if(positiveOnClickListener != null){
                        alertDialogBuilder.setPositiveButton(okButTextRes, positiveOnClickListener);
                    } else {
                        alertDialogBuilder.setPositiveButton(okButTextRes, defaulPositiveOnClickListener);
                    }
                    // The cancel button always exists with a fixed label and calls cancel(), so
                    // any OnCancelListener on the dialog fires; callers can only customise the
                    // action button.
                    alertDialogBuilder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    // The cancelable flag is left at its default, so back presses and outside taps
                    // also close this alert.
                    alertDialogBuilder.show();
                }
            });
        }
    }

    /**
     * Show a simple alert with a single action button (message, title not mandatory)
     * @param activity Current activity
     * @param title Title of the dialog
     * @param message Message of the dialog
     * @param actionButtonName Text for the positive button
     * @param positiveOnClickListener Listener of positive button
     */
    public static void showCancelOrActionAlert(final Activity activity, final String title, final String message,
                                               final String actionButtonName,
                                               final DialogInterface.OnClickListener positiveOnClickListener) {

        DialogInterface.OnClickListener defaulPositiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    if(title != null){
                        alertDialogBuilder.setTitle(title);
                    }
                    if(message != null){
                        alertDialogBuilder.setMessage(message);
                    }
                    if(positiveOnClickListener != null){
                        // Despite the name, this variant adds no cancel button: only the single
                        // action button is shown.
                        alertDialogBuilder.setPositiveButton(actionButtonName, positiveOnClickListener);
                    } else {
                        alertDialogBuilder.setPositiveButton(actionButtonName, defaulPositiveOnClickListener);
                    }
                    alertDialogBuilder.show();
                }
            });
        }
    }

    /**
     * Show a dialog with simple message (message, title not mandatory)
     * @param activity Current activity
     * @param resIdTitle Resource id for the title of the dialog (can be 0)
     * @param resIdMessage Resource id for the message of the dialog (can be 0)
     * @param positiveOnClickListener Listener of positive button
     */
    public static void showSimpleAlert(final Activity activity, final int resIdTitle, final int resIdMessage,
                                       final DialogInterface.OnClickListener positiveOnClickListener) {

        DialogInterface.OnClickListener defaulPositiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    if(resIdTitle != 0){
                        alertDialogBuilder.setTitle(resIdTitle);
                    }
                    if(resIdMessage != 0){
                        alertDialogBuilder.setMessage(resIdMessage);
                    }
                    if(positiveOnClickListener != null){
                        alertDialogBuilder.setPositiveButton(R.string.action_ok, positiveOnClickListener);
                    } else {
                        alertDialogBuilder.setPositiveButton(R.string.action_ok, defaulPositiveOnClickListener);
                    }

                    alertDialogBuilder.show();
                }
            });
        }
    }

    /**
     * Show a dialog with simple message (message, title not mandatory)
     * @param activity Current activity
     * @param title Title of the dialog
     * @param message Message of the dialog
     * @param positiveOnClickListener Listener of positive button
     */
    public static void showSimpleAlert(final Activity activity, final String title, final String message,
                                       final DialogInterface.OnClickListener positiveOnClickListener) {

        DialogInterface.OnClickListener defaulPositiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    if(title != null){
                        alertDialogBuilder.setTitle(title);
                    }
                    if(message != null){
                        alertDialogBuilder.setMessage(message);
                    }
                    if(positiveOnClickListener != null){
                        alertDialogBuilder.setPositiveButton(R.string.action_ok, positiveOnClickListener);
                    } else {
                        alertDialogBuilder.setPositiveButton(R.string.action_ok, defaulPositiveOnClickListener);
                    }

                    alertDialogBuilder.show();
                }
            });
        }
    }

    /**
     * Simple shows a short duration toast with text passed in parameter
     * @param activity Current activity
     * @param string Text to display
     */
    public static void showShortToastWithString(Activity activity, String string) {
        if(activity != null){
            // The local copy is only needed so the anonymous Runnable can capture the value.
            final String finalString = string;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, finalString, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Simple shows a short duration toast with text passed in parameter
     * @param activity Current activity
     * @param resId Resource id to display
     */
    public static void showShortToastWithResource(Activity activity, int resId) {
        if(activity != null){
            final int finalResId = resId;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A resource id that does not exist throws on the UI thread, not in the
                    // caller.
                    Toast.makeText(activity, finalResId, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Simple shows a long duration toast with text passed in parameter
     * @param activity Current activity
     * @param string Text to display
     */
    public static void showLongToastWithString(Activity activity, String string) {
        if(activity != null){
            final String finalString = string;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, finalString, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Simple shows a long duration toast with text passed in parameter
     * @param activity Current activity
     * @param resId Resource id to display
     */
    public static void showLongToastWithResource(Activity activity, int resId) {
        if(activity != null){
            final int finalResId = resId;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, finalResId, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Simple shows progress dialog
     * @param activity Current activity
     * @return Progress Dialog
     */
    public static ProgressDialog getProgressDialog(Activity activity) {
        // Returns null for a null activity; the dialog is only created here, and the caller has to
        // show it.
        if(activity != null){
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(R.string.global_loading_message));
            return progress;
        }
        return null;
    }

    /**
     * Shows progress dialog with only spinner kit to show
     * @param activity Current activity
     * @return The shown dialog, or null if it could not be created
     */
    public static Dialog getProgressDialogOnlyImage(final Activity activity) {
        // Unlike the alert helpers, this method and the custom dialog builders do not check for a
        // null activity; a null activity throws here.
        SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The spinner is tinted with the colour stored under "tintColorValue" in the "config"
        // preferences, falling back to the app bar background colour when none is stored.
        final int color = prefs.getInt("tintColorValue",
                activity.getResources().getColor(R.color.ab_background_color_pelrilin));

        // Build and show the dialog on the UI thread, then wait for it
        FutureTask<Dialog> task = new FutureTask<Dialog>(new Callable<Dialog>() {
            public Dialog call() throws Exception{
                final Dialog dialog = new Dialog(activity);
                // requestFeature must be called before setContentView, otherwise the window
                // throws; keep this call ahead of the content being set.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // The transparent background lets the rounded or floating layout show without the
                // default dialog frame behind it.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Not cancelable, so back presses do not close it; the caller owns the returned
                // dialog and must dismiss it.
                dialog.setCancelable(false);
                dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.progress_dialog, null));

                SpinKitView spinKitView = (SpinKitView) dialog.findViewById(R.id.spin_kit);
                spinKitView.setColor(color);

                dialog.show();
                return dialog;
            }
        });
        // The dialog must be created and shown on the UI thread, so the work is wrapped in a
        // FutureTask, letting the caller still receive the Dialog as a return value.
        activity.runOnUiThread(task);
        try {
            // Blocks the calling thread until the UI thread has built and shown the dialog. If
            // this runs on the UI thread itself, runOnUiThread executes the task at once, so get()
            // returns straight away; from a background thread it waits for the queued task.
            return task.get();
        } catch (ExecutionException e) {
            // Any exception thrown while building the dialog (for example a missing view) comes
            // back wrapped in ExecutionException; the cause is logged and the method falls through
            // to return null.
            Log.e("Error", "Call has thrown an exception", e.getCause());
        } catch (InterruptedException ie) {
            // When the wait is interrupted the dialog may still be shown later on the UI thread,
            // but the caller gets null and will not hold a reference to it.
            ie.printStackTrace();
        }
        // Callers must handle null: it is returned whenever creation failed or the wait was
        // interrupted.
        return null;
    }

    /**
     * Get custom dialog with title and message
     * @param activity Current activity
     * @param title Title of dialog
     * @param message Message of dialog
     * @return The shown dialog
     */
    public static Dialog getCustomDialog(Activity activity, String title, String message) {
        SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        final int color = prefs.getInt("tintColorValue",
                activity.getResources().getColor(R.color.ab_background_color_pelrilin));

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        // Title, message and OK button are looked up in custom_dialog, so any layout swapped in
        // must keep these ids.
        dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.custom_dialog, null));
        TextView okBut = (TextView) dialog.findViewById(R.id.btn_dialog_ok);
        TextView titleTv = (TextView) dialog.findViewById(R.id.text_dialog);
        // Null title or message leave those views empty; setText accepts null.
        titleTv.setText(title);
        TextView messageTv = (TextView) dialog.findViewById(R.id.message_dialog);
        messageTv.setText(message);
        // The OK text takes the stored tint colour, so it follows the same colour as the progress
        // spinner.
        okBut.setTextColor(color);

        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the OK button closes this dialog, since it is not cancelable.
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Get custom dialog with title, message and listview
     * @param activity Current activity
     * @param title Title of dialog
     * @param message Message of dialog
     * @param strings List of strings to display in listview
     * @param listener Interface for click on listview items
     * @return The shown dialog
     */
    public static Dialog getCustomDialogMulti(final Activity activity, String title, String message,
                                              ArrayList<String> strings, final DialogListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        final int color = prefs.getInt("tintColorValue",
                activity.getResources().getColor(R.color.ab_background_color_pelrilin));

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.custom_dialog_multi, null));
        TextView okBut = (TextView) dialog.findViewById(R.id.btn_dialog_ok);
        okBut.setTextColor(color);
        FontHelper.applyFont(okBut, FontHelper.ZeensTypeFont.BOLD, 16F);
        TextView titleTv = (TextView) dialog.findViewById(R.id.text_dialog);
        titleTv.setText(title);
        TextView messageTv = (TextView) dialog.findViewById(R.id.message_dialog);
        messageTv.setText(message);

        ListView listView = (ListView) dialog.findViewById(R.id.custom_list);
        // List rows are built from the given strings; an empty list shows the dialog with only
        // title, message and OK.
        listView.setAdapter(new CustomListAdapterDialog(activity, strings));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener gets the position in the strings list and the dialog then closes; a
                // null listener throws when a row is tapped.
                listener.onItemClick(i);
                dialog.dismiss();
            }
        });

        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Get custom dialog with title, message and listview
     * @param activity Current activity
     * @param publication Publication to load the titleName
     * @param okText Message of dialog
     * @param menuItems List of items
     * @param listener Listener on item selection
     * @param atBottom defines the gravity of the dialog
     * @return The shown dialog
     */
    public static Dialog getCustomDialogMultiItems(final Activity activity, Publication publication, String okText,
                                                   ArrayList<MenuItems> menuItems, final DialogListener listener, boolean atBottom) {
        SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        final int color = prefs.getInt("tintColorValue",
                activity.getResources().getColor(R.color.ab_background_color_pelrilin));

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if(atBottom){
            // Set gravity of dialog at the bottom
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            // At the bottom the dim behind the dialog is cleared so it reads as a sheet over live
            // content.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // These item dialogs are cancelable, unlike the plain custom dialogs, so they may close
        // without any item callback.
        dialog.setCancelable(true);
        dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.custom_dialog_multi, null));
        final TextView okBut = (TextView) dialog.findViewById(R.id.btn_dialog_ok);
        okBut.setTextColor(color);
        FontHelper.applyFont(okBut, FontHelper.ZeensTypeFont.BOLD, 16F);
        TextView titleTv = (TextView) dialog.findViewById(R.id.text_dialog);
        // Example: issue number 12 gives "n °12", and the title becomes "<title name> n °12 du
        // <formatted release date>".
        String issue = "n °" + publication.getIssueNumber();
        String release = CommonCode.getDateFormatterComplet(publication.getReleaseDate());
        String text = publication.getTitle().getName() +
                " "+ issue +
                " du "+ release;
        // The span is applied to the publication title name within the full text.
        titleTv.setText(CommonCode.getTextWithSpan(text, publication.getTitle().getName()));
        TextView messageTv = (TextView) dialog.findViewById(R.id.message_dialog);
        // okText fills the message view here; the OK button keeps its layout text.
        messageTv.setText(okText);

        ListView listView = (ListView) dialog.findViewById(R.id.custom_list);

        // The publication goes to the adapter along with the items, so rows can draw data about
        // that issue.
        CustomListItemsAdapterDialog dialogAdapter = new CustomListItemsAdapterDialog(activity, menuItems,
                publication);

        listView.setAdapter(dialogAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position refers to menuItems; the dialog closes after the callback runs.
                listener.onItemClick(i);
                dialog.dismiss();
            }
        });

        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Get custom dialog with title, message and listview
     * @param activity Current activity
     * @param text Spannable of text
     * @param okText Spannable of ok button text
     * @param menuItems List of items
     * @param listener Listener on item selection
     * @param atBottom defines the gravity of the dialog
     * @return The shown dialog
     */
    public static Dialog getCustomDialogMultiItems(final Activity activity, Spannable text, Spannable okText,
                                                   ArrayList<MenuItems> menuItems, final DialogListener listener, boolean atBottom) {
        SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        final int color = prefs.getInt("tintColorValue",
                activity.getResources().getColor(R.color.ab_background_color_pelrilin));

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if(atBottom){
            // Set gravity of dialog at the bottom
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.custom_dialog_multi, null));
        final TextView okBut = (TextView) dialog.findViewById(R.id.btn_dialog_ok);
        okBut.setTextColor(color);
        TextView titleTv = (TextView) dialog.findViewById(R.id.text_dialog);
        titleTv.setText(text);
        FontHelper.applyFont(titleTv, FontHelper.ZeensTypeFont.REGULAR, 14F);
        TextView messageTv = (TextView) dialog.findViewById(R.id.message_dialog);
        // The same text is set on both the title and message views; okText is used only as the
        // button label, set below.
        messageTv.setText(text);


        ListView listView = (ListView) dialog.findViewById(R.id.custom_list);

        // No publication is given to the adapter in this overload, so rows rely on menuItems
        // alone.
        CustomListItemsAdapterDialog dialogAdapter = new CustomListItemsAdapterDialog(activity, menuItems);

        listView.setAdapter(dialogAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listener.onItemClick(i);
                dialog.dismiss();
            }
        });
        // The label is set after the layout is inflated, so it replaces the button text from the
        // layout.
        okBut.setText(okText);
        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Listener interface for click on a dialog's listview item
     */
    public interface DialogListener {
        /**
         * Receives the zero-based position of the tapped row in the list given to the dialog.
         */
        void onItemClick(int position);
    }
}
