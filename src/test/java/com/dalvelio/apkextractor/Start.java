package com.dalvelio.apkextractor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host here: launches Main as Android would, lets the splash finish and prints the rows
 * of the app list. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        while (main.splashLayout.getVisibility() == View.VISIBLE) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = main.findViewById(R.id.ListView_ListApp);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.TextView_AppName)).getText() + "  "
                + ((TextView) row.findViewById(R.id.TextView_PackageName)).getText());
        }
    }
}
