/*
 * Shows a retry screen that checks whether the device is online and whether the server at
 * m_ipAddress accepts a TCP connection on port 80, and closes itself once both hold. A tap on the
 * retry button runs checkConnection, which makes the button unclickable and runs the check on a
 * Timer thread. The result comes back through runOnUiThread to afficherWebView, which makes the
 * button clickable again and then either shows a red error snackbar or calls finish. Each onResume
 * registers this activity with MyApplication, so connectivity-change callbacks also reach
 * afficherWebView.
 */
package fr.prinorix.PrinorixClasseChrono;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

public class CheckConnexionActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Button m_btnRetry;
    /**
     * Read once, when the instance is created, so a later change to the domain_ip system property
     * is not seen by an activity that already exists.
     */
    private String m_ipAddress = Configuration.get_domain_ip();
    //
    // ---------------------------------------------------------
    // Activity Lifecycle
    // ---------------------------------------------------------
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_connexion);

        m_btnRetry = findViewById(R.id.btnRetry);
        m_btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkConnection();
            }
        });


        // The portrait_only boolean resource picks the orientation lock; when it is false the
        // screen is locked to landscape.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void checkConnection() {
        // The button stays unclickable and orange until afficherWebView runs, so a second check
        // can't be started while one is pending.
        enableButton(false);
        // The third argument is a custom duration of 10000 ms; the result snackbar or finish
        // normally ends it sooner.
        Snackbar.make(findViewById(android.R.id.content), "Vérification", 10000).show();
        // The delay is 0, so the check starts at once, but on the Timer's own thread. A blocking
        // socket connect is not allowed on the main thread; the result is shown on the main thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The && short-circuits, so no socket is opened when the device reports no
                // connectivity; when it does, the worst case on this thread is the 2000 ms connect
                // timeout.
                if (ConnectivityReceiver.isConnected() && isReachable(m_ipAddress, 80)) {
                    runOnUiThread(() -> afficherWebView(true));
                } else {
                    runOnUiThread(() -> afficherWebView(false));
                }
                // The Timer's thread ends once this single check is done.
                timer.cancel();
            }
        }, 0);
    }

    /**
     * false shows the error snackbar and leaves the activity open for another retry; true closes
     * the activity.
     */
    private void afficherWebView(boolean status) {
        enableButton(true);
        if (status == false) {
            Snackbar notif_erreur_connexion = Snackbar.make(findViewById(android.R.id.content), "Problème de connexion", Snackbar.LENGTH_LONG);
            View viw_notif_erreur_connexion = notif_erreur_connexion.getView();
            viw_notif_erreur_connexion.setBackgroundColor(ContextCompat.getColor(getApplication().getApplicationContext(), R.color.colorError));
            notif_erreur_connexion.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so callbacks go to this activity while it is in front.
        MyApplication.getInstance().setConnectivityListener(this);
        m_btnRetry = findViewById(R.id.btnRetry);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A true event closes the activity without the port 80 test; a false event shows the error
        // and re-enables the button, even if no check was running.
        afficherWebView(isConnected);

    }

    //
    // ---------------------------------------------------------
    // Utils
    // ---------------------------------------------------------
    //


    public boolean pingIP(String ipAddress) {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 " + ipAddress);
            int mExitValue = mIpAddrProcess.waitFor();

            if (mExitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            System.out.println(" Exception:" + e);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(" Exception:" + e);
        }
        return false;
    }

    /**
     * Any connect failure returns false after logging, including a timeout after 2000 ms or an
     * address that can't be resolved. A successful connect closes the socket at once, because only
     * the connection itself is being tested.
     */
    private boolean isReachable(String addr, int openPort) {
        InetSocketAddress socketAddress = new InetSocketAddress(addr, openPort);
        Socket socket = new Socket();
        try {
            socket.connect(socketAddress, 2000);
            socket.close();
            return true;
        } catch (SocketTimeoutException timeout) {
            System.out.println("SocketTimeoutException " + addr + ":" + openPort + " " + timeout);
        } catch (IOException ioe) {
            System.out.println("IOException - Unable to connect to " + addr + ":" + openPort + " " + ioe);
        }
        return false;
    }


    /**
     * true gives a clickable blue button, false an unclickable orange one. A failure while looking
     * up the colour is logged and swallowed, and the clickable state has already been set by then.
     */
    private void enableButton(boolean status) {
        Resources res = getResources();
        try {
            if (status == true) {
                m_btnRetry.setClickable(status);
                m_btnRetry.setBackgroundColor(res.getColor(R.color.colorBlue));
            } else {
                m_btnRetry.setClickable(status);
                m_btnRetry.setBackgroundColor(res.getColor(R.color.colorOrange));
            }
        } catch (Exception e) {
            System.out.println("Exception = " + e.getMessage());
        }
    }
}
