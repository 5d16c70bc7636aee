/*
 * Looks up MainActivity's six view fields by id in the source view and casts each to its declared
 * type, attaching no click handlers. unbind() clears the target reference and nulls those fields.
 * Calling unbind() twice throws IllegalStateException, because the cleared target is how a repeat
 * call is detected.
 */
package com.galtevel.playermodern;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galtevel.playermodern.widget.LiveInfoView;
import com.galtevel.playermodern.widget.MediaControllerView;
import com.galtevel.playermodern.widget.QHDMenuView;
import com.galtevel.playermodern.widget.VideoLoadingView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the message
    // names the field.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", VideoLoadingView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", FrameLayout.class);
    target.mMenuView = Utils.findRequiredViewAsType(source, R.id.menu_view, "field 'mMenuView'", QHDMenuView.class);
    target.infoView = Utils.findRequiredViewAsType(source, R.id.info_view, "field 'infoView'", LiveInfoView.class);
    target.cv = Utils.findRequiredViewAsType(source, R.id.cv, "field 'cv'", MediaControllerView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the null check above.
    this.target = null;

    target.loadingView = null;
    target.mVideoView = null;
    target.mMenuView = null;
    target.infoView = null;
    target.cv = null;
    target.tvNum = null;
  }
}
