// Stand-in for React Native's ReactActivity: a plain activity naming the JS component it would show.
package com.facebook.react;

import android.app.Activity;

import androidx.annotation.Nullable;

public abstract class ReactActivity extends Activity {

    @Nullable
    protected String getMainComponentName() {
        return null;
    }
}
