/*
 * Copies one APK file to a folder on external storage on a background thread while a modal
 * progress dialog is shown. onPreExecute shows the dialog. doInBackground runs copyApk and records
 * its outcome in the success field. onPostExecute dismisses the dialog and then either opens a
 * share chooser for the copied file or shows a failure toast. copyApk and onPostExecute each build
 * the destination path from folderName and fileName, so the file shared is the one just written.
 */
package apk.extractor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.dalvelio.apkextractor.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

public class ApkExtractTask extends AsyncTask<URL, Integer, String> {
    public Context context;
    public boolean success;
    /**
     * result starts as "ok" and is what doInBackground returns; the outcome of the copy travels in
     * success instead.
     */
    public String folderName, fileName, sourcePath, result = "ok";
    public ProgressDialog progressDialog;
    public boolean shareAfterExtract;

    public ApkExtractTask(Context context, String sourcePath, String fileName, String folderName, boolean shareAfterExtract) {
        this.context = context;
        this.sourcePath = sourcePath;
        this.fileName = fileName;
        this.folderName = folderName;
        this.shareAfterExtract = shareAfterExtract;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context, R.style.myProgressDialog);
        progressDialog.setMessage(context.getResources().getText(R.string.code_progressbar_apkextraction));
        // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public String doInBackground(URL... params) {
        // success is written here on the worker thread and read in onPostExecute, which AsyncTask
        // runs on the main thread after this returns.
        success = copyApk();
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.dismiss();

        if (success) {
            if (shareAfterExtract) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                String destinationPath = Environment.getExternalStorageDirectory().getPath() + folderName + "/" + fileName;

                sharingIntent.setType("application/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(destinationPath)));
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.code_Share)));
            }

        } else
            Toast.makeText(context, R.string.code_progressbar_apkextraction_fail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    public final boolean copyApk() {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        String destinationPath = null;
        try {
            byte[] buffer = new byte[256];
            int length = 0;

            in = new BufferedInputStream(new FileInputStream(sourcePath));
            // folderName is appended straight after the storage root, so it needs its own leading
            // slash: root "/sdcard", folder "/Apks" and file "a.apk" give "/sdcard/Apks/a.apk".
            // The folder is not created here, so a missing one makes the output stream fail.
            destinationPath = Environment.getExternalStorageDirectory().getPath() + folderName + "/" + fileName;
            out = new BufferedOutputStream(new FileOutputStream(destinationPath));

            // Copies in 256-byte chunks until read returns -1 at end of file. Only the bytes
            // actually read are written, so a short last chunk is not padded.
            while ((length = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, length);
            }

            out.flush();
            in.close();
            out.close();

            return true;

        } catch (Exception e) {
            // A partial copy would be shared as it is next time, since only a missing file is
            // copied again.
            if (out != null)
                new File(destinationPath).delete();
            return false;
        } finally {
            // Closing again after the copy's own close calls does nothing.
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }
}
