package com.elvotro;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
}
