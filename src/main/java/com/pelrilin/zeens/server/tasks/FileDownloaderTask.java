/*
 * Downloads a file from a URL into external storage and then passes its whole text to a listener.
 * The background step skips the network when the file exists unless a refresh is forced, sends
 * authorization headers built from the saved user, and writes through a temporary file. The
 * UI-thread step reads the file from disk whatever the download outcome and reports onSuccess with
 * the text or onFail with the read error. BindAuthorizationFromLocal is public and static, so any
 * HttpURLConnection can be given the same headers before it connects.
 */
package com.pelrilin.zeens.server.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.listeners.OnFileDownloaderListener;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.CommonCode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloaderTask extends AsyncTask<String, String, Void> {

    /**
     * When true, an existing file is downloaded again; the two-argument constructor sets it to
     * false.
     */
    private Boolean alwaysUpadteFile;
    private OnFileDownloaderListener listener;
    private String fileName;
    private final String root = Environment.getExternalStorageDirectory().toString();

    public FileDownloaderTask(OnFileDownloaderListener listener, String fileName) {
        super();
        this.listener = listener;
        this.fileName = fileName;
        this.alwaysUpadteFile = false;
    }

    public FileDownloaderTask(OnFileDownloaderListener listener, String fileName, Boolean alwaysUpadteFile) {
        super();
        this.listener = listener;
        this.fileName = fileName;
        this.alwaysUpadteFile = alwaysUpadteFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("Starting download");

    }

    @Override
    protected Void doInBackground(String... params) {

        // onPostExecute rebuilds the same root + "/" + fileName path, so both steps read and write
        // the same file.
        File f = new File(root + "/" + this.fileName);

        // Returning early still leads to onPostExecute, which then reads the existing file.
        if(f.exists() && !this.alwaysUpadteFile)
            return null;

        File tmp = new File(f.getPath() + ".tmp");
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection conn = null;
        try {
            System.out.println("Downloading");

            URL url = new URL(params[0]);

            conn = (HttpURLConnection) url.openConnection();
            // Headers must be set before connect(); after that, HttpURLConnection refuses changes
            // to request properties.
            BindAuthorizationFromLocal(conn);


            conn.connect();

            conn.getContentLength();

            input = new BufferedInputStream(conn.getInputStream(), 8192);
            // Writes to a temporary file that replaces any existing file once complete.
            output = new FileOutputStream(tmp);

            byte data[] = new byte[1024];

            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();

            // closing streams
            output.close();
            // The streams are set to null after closing so the finally block does not close them
            // again; if an exception occurs before this point, finally closes whatever is open.
            output = null;
            input.close();
            input = null;

            // renameTo reports failure by returning false, so the failure is turned into an
            // exception here.
            if (!tmp.renameTo(f))
                throw new IOException("Could not replace " + f.getPath());

        } catch (Exception e) {
            // Download errors are only logged; the listener hears about them only if reading the
            // file below also fails, otherwise it receives the older file.
            Log.e("Error: ", e.getMessage());
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (Exception ignored) {
            }
            try {
                if (input != null)
                    input.close();
            } catch (Exception ignored) {
            }
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        System.out.println("Downloaded");
        try {
            File f = new File(root + "/" + this.fileName);
            FileInputStream is = new FileInputStream(f);

            String text = convertStreamToString(is);
            is.close();

            if (this.listener != null)
                this.listener.onSuccess(text);
        }
        catch(Exception e) {
            if (this.listener != null)
                this.listener.onFail(e);
        }
    }

    /**
     * Reads line by line and ends every line with "\n", so "a\r\nb" becomes "a\nb\n"; bytes are
     * decoded with the platform default charset. Closing the reader also closes is.
     */
    public String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Picks one Authorization scheme from the saved user: a logged-in Facebook profile gets
     * "Facebook " plus getBasicFrom(email, Facebook id) and a ProviderToken header, other
     * logged-in profiles get "Basic " plus getBasicFrom(email, password), and a user who is not
     * logged in gets "Anonymous " plus the anonymous key.
     */
    public static void BindAuthorizationFromLocal(HttpURLConnection urlConnection) {
        User user = UserService.getSavedUser();
        if(user != null && user.isLoggedIn())
        {
            if(user.getProfileType() == User.ProfileType.Facebook)
            {
                String fbUserId = user.getFacebookUserId();
                // A logged-in Facebook user without an id or token, like a non-Facebook user
                // without a password, is sent with no Authorization header.
                if(fbUserId != null && user.getFacebookToken() != null)
                {
                    String userLogin = CommonCode.getBasicFrom(user.getEmail(), fbUserId);
                    if(userLogin != null)
                    {
                        urlConnection.setRequestProperty("Authorization", "Facebook " + userLogin);
                        urlConnection.setRequestProperty("ProviderToken", user.getFacebookToken());
                    }
                }
            }
            else if(user.getPassword() != null)
            {
                String userLogin = CommonCode.getBasicFrom(user.getEmail(), user.getPassword());
                if(userLogin != null)
                    urlConnection.setRequestProperty("Authorization", "Basic " + userLogin);
            }
        }
        else {
            String authKey = CommonCode.getAnonymousAuth();
            if (authKey != null) {
                urlConnection.setRequestProperty("Authorization", "Anonymous " + authKey);
            }
        }
    }
}
