/*
 * Binds RenewActivity's single renewText field by id and clears it on unbind, which throws if
 * called a second time.
 */
package com.galtevel.playermodern;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RenewActivity_ViewBinding implements Unbinder {
  private RenewActivity target;

  public RenewActivity_ViewBinding(RenewActivity target, View source) {
    this.target = target;

    // Throws if renew_text is absent or is not a TextView.
    target.renewText = Utils.findRequiredViewAsType(source, R.id.renew_text, "field 'renewText'", TextView.class);
  }

  @Override
  public void unbind() {
    RenewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.renewText = null;
  }
}
