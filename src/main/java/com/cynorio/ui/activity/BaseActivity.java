/*
 * Base class for the app's screens that ties each activity to the shared App object. onCreate
 * applies the stored theme, keeps the screen on and reports the activity to the app's lifecycle
 * observer. The service is bound from onStart to onStop, while the event bus and GPS-disable
 * listener are subscribed only from onResume to onPause. Each resume walks a chain of permission
 * prompts guarded by per-instance flags, and socket events drive a top "connecting" Snackbar and a
 * progress layout. The toolbar menu opens a message dialog or settings, and coming back from
 * settings relaunches the activity so the new theme takes effect.
 */
package com.cynorio.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.location.LocationManager;
import com.cynorio.service.MainService;
import com.cynorio.service.ServiceConnection;
import com.cynorio.socket.SocketEvents;
import com.cynorio.socket.packet.SosPacket;
import com.cynorio.ui.fragment.dialog.AlertDialogFragment;
import com.cynorio.ui.fragment.dialog.EnableGpsDialogFragment;
import com.cynorio.ui.fragment.dialog.ForbiddenAppDialog;
import com.cynorio.ui.fragment.dialog.SendMessageDialogFragment;
import com.cynorio.ui.view.ViewOnClickListener;
import com.cynorio.utils.Utils;

import ru.yandex.core.CoreApplication;

public abstract class BaseActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener,
        LocationManager.GpsDisableListener {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Request codes that come back through onRequestPermissionsResult, where the switch tells the
     * prompts apart; they must stay distinct from each other.
     */
    private static final int REQUEST_LOCATION = 1000;
    private static final int REQUEST_READ_PHONE_STATE = 1001;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1002;
    private static final int REQUEST_ACCESS_BACKGROUND_LOCATION = 1006;
    /**
     * Request code for the settings screen; onActivityResult acts on it whatever the result code
     * is.
     */
    static final int RESULT_PREFERENCES = 1;
    /**
     * Assigned first thing in onCreate, and nearly every other method dereferences it, so nothing
     * here may run before this class's onCreate.
     */
    App app;
    /**
     * One-shot guards for the prompts in onResume. They are plain instance fields, not saved to
     * the Bundle, so a recreated activity starts with all of them false and may prompt again.
     */
    private boolean EXECUTED_CHECK_INSTALLED_APPS = false;
    private boolean EXECUTED_CHECK_GPS_FINE_LOCATION = false;
    private boolean EXECUTED_CHECK_GPS_BACKGROUND_LOCATION = false;
    private boolean EXECUTED_CHECK_READ_PHONE_STATE_PERMISSION = false;
    private boolean EXECUTED_CHECK_EXTERNAL_STORAGE_PERMISSION = false;
    private boolean EXECUTED_CHECK_ACTION_OVERLAY = false;
    /**
     * Each allows one rationale dialog per instance: the first denial sets it and shows the
     * dialog, and a denial after that shows nothing.
     */
    private boolean SHOW_PERMISSION_RATIONALE_FOR_READ_PHONE = false;
    private boolean SHOW_PERMISSION_RATIONALE_FOR_EXTERNAL_STORAGE = false;
    /**
     * Replaced by a new fragment on each denial, so it only refers to the most recent GPS dialog.
     */
    private EnableGpsDialogFragment enableGpsDialogFragment;
    /**
     * A fresh connection is created on every onStart and unbound in onStop, so at most one binding
     * is held at a time.
     */
    private ServiceConnection mConnection;
    /**
     * Built lazily by getConnectingSnackbar and then reused for every show or dismiss.
     */
    private Snackbar connectingSnackbar;
    View progressLayout;
    /**
     * The visibility change still waiting to run, kept so the next showProgressLayout call can
     * cancel it.
     */
    private Runnable progressRunnable;
    /**
     * Asks for confirmation before toggling SOS. The message and the packet both follow the
     * current stored flag; for example, when isInDanger() is false, the enable_sos text is shown
     * and the packet carries true. The listener itself does not change the stored flag.
     */
    View.OnClickListener dangerButtonClickListener = new ViewOnClickListener() {
        @Override
        public void onViewClick(View v) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
            alertDialogFragment.setMessage(app.getPreferences().isInDanger() ? getString(R.string.disable_sos) : getString(R.string.enable_sos));
            alertDialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    app.getClient().send(new SosPacket(!app.getPreferences().isInDanger()));
                }
            });
            alertDialogFragment.show(BaseActivity.this);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from settings, with any result, restarts the activity so the theme chosen
        // there is applied.
        if (requestCode == RESULT_PREFERENCES) {
            applyTheme();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "[onPause] "+ getClass().getSimpleName());
        // These calls undo the registrations made in onResume, so bus events and GPS-off callbacks
        // only reach a resumed activity.
        app.getEventBus().unregister(this);
        app.getLocationManager().removeGpsDisableListener(this);
        app.getActivityLifecycleObserver().onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "[onResume] "+ getClass().getSimpleName());
        // Only one prompt is shown per resume, because the else-if chain stops at the first
        // missing permission. The next one is asked on a later resume, such as when the system
        // permission dialog closes. The order is fine location, phone state, storage, overlay,
        // background location, then the installed apps.
        if (!EXECUTED_CHECK_GPS_FINE_LOCATION && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            EXECUTED_CHECK_GPS_FINE_LOCATION = true;
            checkLocationPermission();
        } else if (!EXECUTED_CHECK_READ_PHONE_STATE_PERMISSION && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            EXECUTED_CHECK_READ_PHONE_STATE_PERMISSION = true;
            checkPhonePermission();
        } else if (!EXECUTED_CHECK_EXTERNAL_STORAGE_PERMISSION && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            EXECUTED_CHECK_EXTERNAL_STORAGE_PERMISSION = true;
            checkExternalStoragePermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EXECUTED_CHECK_ACTION_OVERLAY && !Settings.canDrawOverlays(this)) {
                EXECUTED_CHECK_ACTION_OVERLAY = true;
                checkActionOverlayPermission();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !EXECUTED_CHECK_GPS_BACKGROUND_LOCATION && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                EXECUTED_CHECK_GPS_BACKGROUND_LOCATION = true;
                checkBackgroundLocation();
            } else if (!EXECUTED_CHECK_INSTALLED_APPS) {
                EXECUTED_CHECK_INSTALLED_APPS = true;
                checkInstalledApps();
            }
        } else if (!EXECUTED_CHECK_INSTALLED_APPS) {
            EXECUTED_CHECK_INSTALLED_APPS = true;
            checkInstalledApps();
        }
        // Sticky registration subscribes the onEventMainThread handlers below and lets the latest
        // sticky events reach the activity as it resumes.
        app.getEventBus().registerSticky(this);
        app.getLocationManager().addGpsDisableListener(this);
        app.getActivityLifecycleObserver().onActivityResumed(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "[onStart] "+ getClass().getSimpleName());
        app.getActivityLifecycleObserver().onActivityStarted(this);
        super.onStart();
        // Bound after super.onStart; the matching unbind happens in onStop.
        bindService();
    }

    private void bindService() {
        mConnection = new ServiceConnection(this);
        mConnection.bindService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request delivers no results and counts as cancelled.
        if (grantResults.length == 0) return;
        switch (requestCode) {
            // A refused fine-location request opens a GPS dialog that can't be dismissed by back
            // press or outside touch.
            case REQUEST_LOCATION:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    enableGpsDialogFragment = EnableGpsDialogFragment.newInstance();
                    enableGpsDialogFragment.setCancelable(false);
                    Utils.showDialog(enableGpsDialogFragment, getSupportFragmentManager());
                }
                break;
            case REQUEST_ACCESS_BACKGROUND_LOCATION:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // When fine location is held, a refused background request gets the same
                    // non-cancelable GPS dialog.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        enableGpsDialogFragment = EnableGpsDialogFragment.newInstance();
                        enableGpsDialogFragment.setCancelable(false);
                        Utils.showDialog(enableGpsDialogFragment, getSupportFragmentManager());
                    }
                    break;
                }
            case REQUEST_READ_PHONE_STATE:
                // On the first refusal, a rationale dialog is shown whose positive button asks
                // again. The flag is set before the dialog, so a second refusal ends here without
                // another dialog. The negative listener adds no action of its own.
                if (((grantResults[0] != PackageManager.PERMISSION_GRANTED && !SHOW_PERMISSION_RATIONALE_FOR_READ_PHONE))) {
                    SHOW_PERMISSION_RATIONALE_FOR_READ_PHONE = true;
                    AlertDialogFragment alertDialog = AlertDialogFragment.newInstance();
                    alertDialog.setMessage(getString(R.string.permission_rationale_for_read_phone_state_message));
                    alertDialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                        }
                    });
                    alertDialog.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    alertDialog.show(BaseActivity.this);
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // Same one-rationale rule as for phone state, applied to the storage permission.
                if ((grantResults[0] != PackageManager.PERMISSION_GRANTED && !SHOW_PERMISSION_RATIONALE_FOR_EXTERNAL_STORAGE)) {
                    SHOW_PERMISSION_RATIONALE_FOR_EXTERNAL_STORAGE = true;
                    AlertDialogFragment alertDialog = AlertDialogFragment.newInstance();
                    alertDialog.setMessage(getString(R.string.permission_rationale_for_write_external_storage_message));
                    alertDialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                    alertDialog.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    alertDialog.show(BaseActivity.this);
                }
                break;
        }
    }

    void checkInstalledApps() {
        // Package names come from a resource array. Each one whose label lookup returns non-null
        // gets its own ForbiddenAppDialog, so two matching entries open two dialogs.
        String[] blackListedApps = getResources().getStringArray(R.array.blacklisted_apps);
        String label;
        for (String pkgName : blackListedApps) {
            label = Utils.getApplicationLabel(this, pkgName);
            if (label != null) {
                ForbiddenAppDialog.show(this, label, pkgName);
            }
        }
    }

    void checkLocationPermission() {
        // Not cancelable by back press or outside touch. The positive button starts the system
        // request, whose answer arrives in onRequestPermissionsResult under REQUEST_LOCATION.
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
        alertDialogFragment.setCancelable(false);
        alertDialogFragment.setMessage(app.getResources().getString(R.string.location_permission_request_message));
        alertDialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            }
        });
        alertDialogFragment.show(this);
    }

    void checkPhonePermission() {
        EXECUTED_CHECK_READ_PHONE_STATE_PERMISSION = true;
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
        alertDialogFragment.setCancelable(false);
        // Same flow as the location prompt; the system result returns under
        // REQUEST_READ_PHONE_STATE and may lead to the rationale dialog.
        alertDialogFragment.setMessage(app.getResources().getString(R.string.read_phone_state_permission_required));
        alertDialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            }
        });
        alertDialogFragment.show(this);
    }

    void checkBackgroundLocation() {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
        alertDialogFragment.setCancelable(false);
        alertDialogFragment.setMessage(app.getResources().getString(R.string.background_location_permission_request_message));
        alertDialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.Q)
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_ACCESS_BACKGROUND_LOCATION);
            }
        });
        alertDialogFragment.show(this);
    }

    void checkExternalStoragePermission() {
        EXECUTED_CHECK_EXTERNAL_STORAGE_PERMISSION = true;
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
        alertDialogFragment.setCancelable(false);
        // The system result returns under REQUEST_WRITE_EXTERNAL_STORAGE and may lead to the
        // rationale dialog.
        alertDialogFragment.setMessage(app.getResources().getString(R.string.external_storage_permission_request_message));
        alertDialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        });
        alertDialogFragment.show(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    void checkActionOverlayPermission() {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
        alertDialogFragment.setCancelable(false);
        alertDialogFragment.setMessage(app.getResources().getString(R.string.permission_action_overlay));
        alertDialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system overlay-permission screen for this package, addressed by a
                // "package:" URI. Its request code 0 is not handled in onActivityResult.
                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(permissionIntent, 0);
                CoreApplication.getActivity().onBackPressed();
            }
        });
        alertDialogFragment.show(this);
    }

    /**
     * Finishing and relaunching with the same Intent makes onCreate run again, where setBaseTheme
     * reads the newly stored theme.
     */
    private void applyTheme() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate] "+ getClass().getSimpleName());
        app = (App) getApplication();
        // Applied before super.onCreate so the theme is in place before any view is inflated.
        setBaseTheme();
        app.getActivityLifecycleObserver().onActivityCreated(this);
        super.onCreate(savedInstanceState);
        // Keeps the display from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "[onStop] "+ getClass().getSimpleName());
        app.getActivityLifecycleObserver().onActivityStopped(this);
        super.onStop();
        // Releases the binding created by bindService in onStart.
        mConnection.unbindService();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "[onDestroy] "+ getClass().getSimpleName());
        app.getActivityLifecycleObserver().onActivityDestroyed(this);
        super.onDestroy();
    }

    void setBaseTheme() {
        setTheme(app.getPreferences().getCurrentTheme());
    }

    public void onEventMainThread(SocketEvents.ConnectionStateEvent event) {
        // Only states 3 and 4 are handled; they show and hide the bar, and any other state leaves
        // it as it is.
        if (event.state == 3) {
            showConnecting(true);
        } else if (event.state == 4) {
            showConnecting(false);
        }
    }

    public void showConnecting(boolean show) {
        final Snackbar snackbar = getConnectingSnackbar();
        if (show) {
            snackbar.show();
        } else {
            snackbar.dismiss();
        }
    }

    @NonNull
    private Snackbar getConnectingSnackbar() {
        if (connectingSnackbar != null)
            return connectingSnackbar;

        // Anchored to the content root and LENGTH_INDEFINITE, so it stays until dismissed. The
        // lines below move it to the top and colour its text yellow.
        connectingSnackbar = Snackbar.make(findViewById(android.R.id.content), R.string.conecting_message, Snackbar.LENGTH_INDEFINITE);
        final View view = connectingSnackbar.getView();
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);
        //noinspection ConstantConditions
        ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
        // Cancel tears the session down in order: it stops the service, drops sticky events so the
        // next screen gets no stale state, closes the client, finishes this screen and opens
        // AuthActivity.
        connectingSnackbar.setAction(android.R.string.cancel, new ViewOnClickListener() {
            @Override
            public void onViewClick(View v) {
                app.getEventBus().post(new MainService.StopEvent());
                app.getEventBus().removeAllStickyEvents();
                app.getClient().close();
                finish();
                AuthActivity.start(app);
            }
        });
        return connectingSnackbar;
    }

    public void onEventMainThread(SocketEvents.ExceptionEvent event) {
        // Any socket exception shows the connecting bar, and only a state-4 event in the handler
        // above hides it again.
        showConnecting(true);
    }

    public void onEventMainThread(SocketEvents.PendingResponseEvent event) {
        // The pending flag drives the progress layout with the generic "wait" text.
        showPending(event.pending);
    }

    // progress
    public void showPending(boolean show) {
        showProgressLayout(show, R.string.wait);
    }

    /**
     * Showing happens at once, while hiding waits 1000 ms. Each call cancels the change that an
     * earlier one still has pending, so a hide at 0 ms and a show at 500 ms leave the layout
     * shown.
     */
    public void showProgressLayout(final boolean show, int resId) {
        // Screens without a progress_layout view make this a no-op, while a screen that has one
        // must also contain progress_text.
        final View progressLayout = getProgressLayout();
        if (progressLayout != null) {
            final TextView progressText = progressLayout.findViewById(R.id.progress_text);
            progressText.setText(resId);
            progressLayout.removeCallbacks(progressRunnable);
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            };
            // Even a show goes through the view's message queue, so the layout changes on a later
            // loop pass rather than during this call.
            progressLayout.postDelayed(progressRunnable, show ? 0L : 1000L);
        }
    }

    private View getProgressLayout() {
        // The lookup is repeated while it returns null, so a layout that appears later is still
        // found.
        if (progressLayout == null) {
            progressLayout = findViewById(R.id.progress_layout);
        }
        return progressLayout;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the two handled items and false for all others so they pass on.
        // Settings opens for a result so that its return triggers the theme restart.
        switch (item.getItemId()) {
            case R.id.menu_item_send_message:
                SendMessageDialogFragment.show(this);
                return true;
            case R.id.menu_item_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), RESULT_PREFERENCES);
                return true;
        }
        return false;
    }

    /**
     * Empty in this class; subclasses may override it.
     */
    void prepareMenu(Menu menu) {
    }

    boolean isSessionStarted() {
        // Read straight from preferences on each call, not cached.
        return app.getPreferences().isSessionOpened();
    }

    @Override
    public void onGpsDisabled() {
        EnableGpsDialogFragment.show(this);
    }
}
