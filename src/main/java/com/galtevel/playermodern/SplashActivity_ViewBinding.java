/*
 * Binds SplashActivity's VideoView field by id and nulls it on unbind; a second unbind throws
 * IllegalStateException.
 */
package com.galtevel.playermodern;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // Throws if splash_mp4 is missing or is not a VideoView.
    target.splash = Utils.findRequiredViewAsType(source, R.id.splash_mp4, "field 'splash'", VideoView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splash = null;
  }
}
