/*
 * Robolectric tests drive the launcher screen through its retry button and through connectivity
 * broadcasts. They check the button's colour and clickability, the error snackbar and whether the
 * activity finishes. Some tests bind a loopback server on port 80 to play the reachable server,
 * while others leave nothing listening or clear the active network. Results of the check are
 * posted to the main looper, so shows and waitFor idle that looper before looking, and find
 * searches the view tree for a TextView with exactly the given text.
 */
package fr.prinorix.PrinorixClasseChrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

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
        // Fails if the package's launch intent resolves to any other activity, so the screen under
        // test is the launcher entry.
        assertEquals(CheckConnexionActivity.class.getName(), launch.getComponent().getClassName());
        // setup() carries the activity through create, start and resume before each test.
        activity = Robolectric.buildActivity(CheckConnexionActivity.class, launch).setup().get();
        retry = activity.findViewById(R.id.btnRetry);
    }

    @Test
    public void startsAsTheLauncherScreenWithAnIdleRetryButton() {
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertIdle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void retryFinishesTheScreenWhenTheServerAnswers() throws Exception {
        // Try-with-resources closes the server, so port 80 is free again and later tests find
        // nothing listening.
        try (ServerSocket server = listen()) {
            retry.performClick();
            assertTrue(shows("Vérification"));
            assertTrue(waitFor(activity::isFinishing));
        }
    }

    @Test
    public void retryShowsTheErrorWhenNothingListens() throws Exception {
        retry.performClick();
        // A refused connection on loopback ends the check at once; its result waits for the main thread.
        Thread.sleep(1000);
        // The looper has not been idled since the click, so the posted result is still pending and
        // the button shows its busy state: orange and not clickable.
        assertEquals(context.getColor(R.color.colorOrange), color(retry));
        assertFalse(retry.isClickable());
        assertTrue(waitFor(() -> shows("Problème de connexion")));
        assertErrorShown();
    }

    @Test
    public void retryOpensNoSocketWithoutANetwork() throws Exception {
        // With no active network, ConnectivityReceiver.isConnected() answers false.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        try (ServerSocket server = listen()) {
            retry.performClick();
            assertTrue(waitFor(() -> shows("Problème de connexion")));
            assertErrorShown();
            // A 300 ms accept timeout is the passing path; any connection accepted in that time
            // fails the test.
            server.setSoTimeout(300);
            try {
                server.accept();
                throw new AssertionError("the server got a connection");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void networkChangesReachTheResumedScreen() {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(manager);
        // The shadow's default connected network is kept so it can be restored below.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // The broadcast reaches the ConnectivityReceiver that MyApplication registers, which
        // passes false to whatever listener is set.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> shows("Problème de connexion")));
        assertErrorShown();

        network.setActiveNetworkInfo(connected);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the second broadcast, after which the screen must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pingAnswersWhetherTheEchoCameBack() {
        assertTrue(activity.pingIP("127.0.0.1"));
        // The .invalid top-level domain never resolves, so this host cannot answer.
        assertFalse(activity.pingIP("nosuchhost.invalid"));
    }

    private static ServerSocket listen() throws Exception {
        ServerSocket server = new ServerSocket();
        // Reuse lets consecutive tests bind port 80 again while a closed socket still lingers in
        // TIME_WAIT.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", 80));
        return server;
    }

    private void assertIdle() {
        assertEquals(context.getColor(R.color.colorBlue), color(retry));
        assertTrue(retry.isClickable());
    }

    private void assertErrorShown() {
        assertFalse(activity.isFinishing());
        assertIdle();
        View snackbar = find(activity.findViewById(android.R.id.content), "Problème de connexion");
        // Walks up from the text view to the first ancestor with a ColorDrawable background, the
        // coloured snackbar container.
        while (!(snackbar.getBackground() instanceof ColorDrawable)) {
            snackbar = (View) snackbar.getParent();
        }
        assertEquals(context.getColor(R.color.colorError), color(snackbar));
    }

    private static int color(View view) {
        // Throws ClassCastException when the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private boolean shows(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.findViewById(android.R.id.content), text) != null;
    }

    private static View find(View view, String text) {
        // contentEquals needs the whole text to match, so a TextView that merely contains the text
        // is not returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, in steps of 100 ms, until the condition holds or 5 s have passed. */
    private static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 50; i++) {
            // idleFor also advances the looper clock, running tasks delayed by up to 100 ms; the
            // real sleep gives background threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
