package com.mivetec.esf.videoChat;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, done before OrayApplication starts: Robolectric's MediaPlayer needs a MediaInfo
 * for each data source, and Robolectric does not create the manifest's content providers itself.
 */
public class HostApplication extends OrayApplication {
    @Override
    public void onCreate() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        super.onCreate();
    }
}
