/*
 * Runnable whose only job is to start a background license refresh.
 */
package online.talvero.readyapp;

public final class ReadyAppStarter implements Runnable {
    @Override
    public void run() {
        ReadyAppRuntime.refreshLicenseInBackground();
    }
}
