/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here): the activity that hosts the JS app. */
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {
}
