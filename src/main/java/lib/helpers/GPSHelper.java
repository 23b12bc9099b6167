/*
 * Measures the current altitude from GPS once and hands it to a callback, or hands it NaN on
 * failure. If the GPS provider is off, it alerts and reports NaN at once. Otherwise it shows a
 * progress dialog and registers a satellite-status listener that keeps a shared flag saying
 * whether at least six satellites were used in the last fix. A location listener accepts the first
 * fix that has an altitude and passes the accuracy test, then unregisters both listeners, hides
 * the dialog and reports. An 8-second timer on the main looper does the same cleanup and reports
 * NaN if no fix was accepted.
 */
package lib.helpers;

import android.app.Dialog;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dantsu.telmi.GlobalActivity;

import lib.dialogs.DialogAlert;
import lib.dialogs.DialogProgressIndeterminate;

public class GPSHelper {


    public static void getAltitude (OnAltitudeComputed onAltitudeComputed) {
        Handler handler = new Handler(Looper.getMainLooper());
        android.location.LocationManager locationManager = (android.location.LocationManager) GlobalActivity.get().getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // GPS is disabled
            DialogAlert.create( "Position désactivé !", "Veuillez activer la position GPS sur votre téléphone puis réessayer.");
            // NaN stands for no altitude; callers must test it with Double.isNaN, because NaN
            // never equals itself.
            onAltitudeComputed.onAltitudeComputed(Double.NaN);
            return;
        }

        Dialog progress = DialogProgressIndeterminate.create(
            "Veuillez patienter durant la recherche de satellites pour le calcul d'altitude...",
            "Calcul de l'altitude"
        );

        // One-element arrays let the lambdas and anonymous listeners write the flag and read the
        // listener references, since captured locals must be effectively final. Each status event
        // overwrites the flag, so it can fall back to false.
        boolean minSatelliteRequirementMeet[] = { false };
        final android.location.GnssStatus.Callback mGnssCallback[] = { null };
        final GpsStatus.Listener gpsStatusListener[] = { null };
        final android.location.LocationListener locationListener;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            gpsStatusListener[0] = (event) -> {
                if (event == android.location.GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                    GpsStatus gs = locationManager.getGpsStatus(null);
                    if (gs != null) {
                        int usedInFixCount = 0;
                        for (GpsSatellite sat : gs.getSatellites()) {
                            if (sat.usedInFix()) {
                                usedInFixCount++;
                            }
                        }
                        // Five used satellites gives false and six gives true.
                        minSatelliteRequirementMeet[0] = (usedInFixCount >= 6);
                    }
                }
            };
            locationManager.addGpsStatusListener(gpsStatusListener[0]);
            locationListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(@NonNull Location location) {
                    if (location.hasAltitude() && minSatelliteRequirementMeet[0]) {
                        // Listeners are removed before reporting so that later fixes cannot call
                        // the callback a second time.
                        locationManager.removeUpdates(this);
                        locationManager.removeGpsStatusListener(gpsStatusListener[0]);
                        progress.hide();
                        onAltitudeComputed.onAltitudeComputed(location.getAltitude());
                    }
                }
            };
        } else {
            mGnssCallback[0] = new android.location.GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
                    int usedInFixCount = 0;
                    for (int index = 0; index < status.getSatelliteCount(); index++) {
                        if (status.usedInFix(index)) {
                            usedInFixCount++;
                        }
                    }
                    minSatelliteRequirementMeet[0] = (usedInFixCount >= 6);
                }
            };
            // Passing the main-looper handler makes the callback run on the same thread that reads
            // the flag.
            locationManager.registerGnssStatusCallback(mGnssCallback[0], handler);

            locationListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(@NonNull Location location) {
                    // When the fix carries a vertical accuracy, that alone decides: 4 m is
                    // accepted and 6 m is rejected, whatever the satellite count. Without it, the
                    // six-satellite flag decides.
                    if (
                        location.hasAltitude() && (
                            (
                                !location.hasVerticalAccuracy() &&
                                minSatelliteRequirementMeet[0]
                            ) || 
                            (
                                location.hasVerticalAccuracy() &&
                                location.getVerticalAccuracyMeters() <= 5f
                            )
                        )
                    ) {
                        locationManager.removeUpdates(this);
                        locationManager.unregisterGnssStatusCallback(mGnssCallback[0]);
                        progress.hide();
                        onAltitudeComputed.onAltitudeComputed(location.getAltitude());
                    }
                }
            };
        }

        // A 300 ms minimum interval and 0 m minimum distance mean fixes arrive even when the phone
        // does not move.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300, 0, locationListener);

        handler.postDelayed(() -> {
            // The success path hides the dialog, so a dialog still showing means no altitude has
            // been reported yet and the timeout must clean up.
            if (progress.isShowing()) {
                locationManager.removeUpdates(locationListener);
                // The GNSS callback is only registered from O on, the GPS status listener before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mGnssCallback[0] != null) {
                    locationManager.unregisterGnssStatusCallback(mGnssCallback[0]);
                } else if (gpsStatusListener[0] != null) {
                    locationManager.removeGpsStatusListener(gpsStatusListener[0]);
                }
                DialogAlert.create(
                    "Impossible de déterminer l'altitude",
                    "Le nombre de satellites détectés est insuffisant pour calculer avec précision l'altitude actuelle. Veuillez réessayer.",
                    DialogAlert.COLOR_RED
                );
                progress.hide();
                onAltitudeComputed.onAltitudeComputed(Double.NaN);
            }
        }, 8000);
    }


    public interface OnAltitudeComputed {
        void onAltitudeComputed(double altitude);
    }

}
