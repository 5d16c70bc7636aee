/*
 * Application subclass that hands itself to AppContextHolder and builds the user-agent string used
 * by the ExoPlayer data source factories it returns. The factories read userAgent, so they should
 * be requested only after onCreate has run.
 */
package com.galtevel.playermodern;

import android.support.multidex.MultiDexApplication;

import com.galtevel.playermodern.app.AppContextHolder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

public class MApplication extends MultiDexApplication {

  protected String userAgent;

  /**
   * Local, asset and content URIs are served by DefaultDataSourceFactory, and HTTP(S) URIs go to
   * the factory from createHttpDataSourceFactory; both report to the same bandwidth meter.
   */
  public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
    return new DefaultDataSourceFactory(this, bandwidthMeter,
        createHttpDataSourceFactory(bandwidthMeter));
  }

  public boolean isExtensionsEnabled() {
    return true;
  }

  public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
    return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    AppContextHolder.init(this);
    // Joins the app name with device and library details through ExoPlayer's Util.
    userAgent = Util.getUserAgent(this, getResources().getString(R.string.app_name));
  }
}
