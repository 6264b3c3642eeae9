/*
 * Shares one APK file from external storage, using the directory, source path and file name that
 * the caller stores in the static fields before starting this activity. If the file is not there
 * yet, an ApkExtractTask is started with those values; otherwise a send chooser opens with a file
 * URI. The shareLaunched flag makes the second onResume close the activity.
 */
package com.dalvelio.apkextractor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.Toast;

import apk.extractor.ApkExtractTask;

import java.io.File;

/**
 * Partage l'APK de l'application sélectionnée, après l'avoir extrait si besoin
 */
public class ShareActivity extends Activity {

    /**
     * Empty until the caller assigns them, as Main does before starting this activity.
     */
    public static String	apkDir	    = "";
    public static String	sourcePath	= "";
    public static String	fileName	= "";
	public boolean shareLaunched = false;
	
    /**
     * Initialisation de l'état d'origine de l'activité
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // For example, apkDir "/APK" and fileName "Foo_v1.2.apk" give <external
        // storage>/APK/Foo_v1.2.apk.
        String dstPath = Environment.getExternalStorageDirectory().getPath() + apkDir + "/" + fileName;
        File apkFile = new File(dstPath);

        if(!apkFile.exists())
            new ApkExtractTask(this,sourcePath,fileName,apkDir,true).execute();
        else
        {
            try {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apkFile));
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.code_Share)));
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        shareLaunched = false;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The first resume, right after onCreate, only sets the flag; the next resume comes back
		// from the chooser.
		if(shareLaunched)
		{
			// A la prochaine onResume, on ferme l'activité
			this.finish();
		}
		else
		{
			shareLaunched = true;
		}
	}		
}
