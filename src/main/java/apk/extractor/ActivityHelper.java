/*
 * Bundles two UI helpers: asking for external storage access, and starting a pair of view
 * animations from animation resources. The methods keep no state between calls apart from the
 * fixed permission list.
 */
package apk.extractor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ActivityHelper {
    /**
     * Both storage permissions are requested together in one prompt, so the grant result reports
     * on each of them.
     */
    public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public ActivityHelper(Context context) {
    }

    public void requestStoragePermission(Activity activity) {
        // Only the write permission is checked. If it is already granted, no request is made, not
        // even for read.
        int permission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, permissions,
					1);
        }
    }

    /**
     * The two ints are animation resource ids loaded against the given context. Each view gets its
     * own Animation object, and both start in the same call, so they run side by side.
     */
    public void animateViews(Context context, View view1, View view2, int toAnimate1, int toAnimate2) {
        Animation animation1 = AnimationUtils.loadAnimation(context, toAnimate1);
        Animation animation2 = AnimationUtils.loadAnimation(context, toAnimate2);

        view1.setAnimation(animation1);
        view2.setAnimation(animation2);

        view1.startAnimation(animation1);
        view2.startAnimation(animation2);
    }
}
