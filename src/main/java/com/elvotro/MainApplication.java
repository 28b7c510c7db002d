/*
 * Gives React Native two packages in a fixed order: the fit file module first, then the video
 * player view with its module.
 */
package com.elvotro;

import android.app.Application;

import com.elvotro.FitFile.RNFitFilePackage;
import com.elvotro.player.VimeoVideoPlayerPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    @Override
    public List<ReactPackage> getPackages() {
        return Arrays.asList(new RNFitFilePackage(), new VimeoVideoPlayerPackage());
    }
}
