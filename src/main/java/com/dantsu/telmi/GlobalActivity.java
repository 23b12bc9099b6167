/*
 * Base activity that stores the most recently created or resumed instance in a static field, so
 * code without a Context can reach it and post work to the UI thread. It also pads each inflated
 * layout by the system-bar insets after enabling edge-to-edge drawing. Back presses go to
 * BackStack first and only finish the activity when that call returns false.
 */
package com.dantsu.telmi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import lib.backstack.BackStack;

public class GlobalActivity extends AppCompatActivity {

    /**
     * Set in onCreate and onResume but never cleared, so it can point to an activity that has
     * since been destroyed; callers must check its state.
     */
    private static GlobalActivity activity;
    public static void set(GlobalActivity globalActivity) {
        activity = globalActivity;
    }

    public static GlobalActivity get() {
        return activity;
    }

    public static void staticRunOnUiThread(Runnable action) {
        GlobalActivity activity = GlobalActivity.get();
        // With no stored activity, or one that is destroyed or finishing, the action is dropped
        // silently rather than queued.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(action);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so that static callers can already reach this instance
        // during creation.
        GlobalActivity.set(this);
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Set again on resume so that, after returning from another subclass, get() points back to
        // the visible activity.
        GlobalActivity.set(this);
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The root is inflated by hand so the insets listener can be attached to it before it is
        // handed to the window.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // This replaces whatever padding the layout root declared with the current system-bar
            // sizes.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        super.setContentView(view);
    }

    public void clearFocus() {
        View view = this.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when backStackPressed returns false.
        if (!BackStack.backStackPressed()) {
            this.finish();
            super.onBackPressed();
        }
    }

}
