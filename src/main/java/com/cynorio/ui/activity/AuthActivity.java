/*
 * Collects a login and password, checks that neither is empty, stores them in preferences and
 * starts MainService. The button only validates and stores; nothing here waits for the server, so
 * a rejected sign-in shows only AuthHandler's toast and the screen stays open.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cynorio.R;
import com.cynorio.service.MainService;
import com.cynorio.socket.SocketEvents;
import com.cynorio.ui.view.ViewOnClickListener;

/**
 * Sign-in screen: saves the login and password and starts the service, which connects and sends
 * them. The server's acceptance opens the orders screen.
 */
public class AuthActivity extends BaseActivity {

    private EditText mLoginEditText;
    private EditText mPasswordEditText;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity, such as a service or
     * the application.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        mLoginEditText = findViewById(R.id.auth_login);
        mPasswordEditText = findViewById(R.id.auth_password);
        findViewById(R.id.auth_sign_in).setOnClickListener(new ViewOnClickListener() {
            @Override
            public void onViewClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String login = mLoginEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        // The login is checked first, so when both fields are empty only the login field shows an
        // error.
        if (TextUtils.isEmpty(login)) {
            mLoginEditText.setError(getString(R.string.auth_required));
        } else if (TextUtils.isEmpty(password)) {
            mPasswordEditText.setError(getString(R.string.auth_required));
        } else {
            // Both values are saved before the service starts, so they are in place when the
            // service connects and sends them.
            app.getPreferences().setLogin(login);
            app.getPreferences().setPassword(password);
            // Pressing the button again while the service runs only delivers another start to that
            // same service.
            startService(new Intent(this, MainService.class));
        }
    }

    /**
     * Called by name by the event bus on the main thread when AuthHandler posts AuthEvent; finish
     * keeps the sign-in screen out of the back stack.
     */
    public void onEventMainThread(SocketEvents.AuthEvent event) {
        startActivity(new Intent(this, OrderActivity.class));
        finish();
    }
}
