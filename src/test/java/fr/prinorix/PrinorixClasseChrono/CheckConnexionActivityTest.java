package fr.prinorix.PrinorixClasseChrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckConnexionActivityTest {

    private Context context;
    private CheckConnexionActivity activity;
    private Button retry;

    @Before
    public void open() {
        // The check goes to this machine, never to the address that Configuration names.
        System.setProperty("domain_ip", "127.0.0.1");
        context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(CheckConnexionActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(CheckConnexionActivity.class, launch).setup().get();
        retry = activity.findViewById(R.id.btnRetry);
    }

    @Test
    public void startsAsTheLauncherScreenWithAnIdleRetryButton() {
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertIdle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    private void assertIdle() {
        assertEquals(context.getColor(R.color.colorBlue), color(retry));
        assertTrue(retry.isClickable());
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
