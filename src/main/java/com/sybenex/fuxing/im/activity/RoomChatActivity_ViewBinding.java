/*
 * Binds RoomChatActivity's title text and iv_add icon from a view root and sends clicks on both
 * iv_add and iv_back to onOptSelected, which gets the clicked view so it can tell them apart.
 * unbind clears the two fields and both listeners, and it throws if it is called a second time.
 */
package com.sybenex.fuxing.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class RoomChatActivity_ViewBinding implements Unbinder {
  private RoomChatActivity target;

  private View ivAddView;

  private View ivBackView;

  @UiThread
  public RoomChatActivity_ViewBinding(RoomChatActivity target) {
    // The decor view is the lookup root, so ids are searched across the activity's whole view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoomChatActivity_ViewBinding(final RoomChatActivity target, View source) {
    this.target = target;

    View view;
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    // A single lookup fills the ivAdd field and also attaches the click handler to that same view.
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'onOptSelected'");
    target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    ivAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptSelected(p0);
      }
    });
    // iv_back has a click handler here but no field, so only the raw view is kept, for removing
    // its listener later.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onOptSelected'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptSelected(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFuxingTitle = null;
    target.ivAdd = null;

    // The stored views are used because iv_back has no target field and ivAdd has already been set
    // to null.
    ivAddView.setOnClickListener(null);
    ivAddView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
