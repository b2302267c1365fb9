/*
 * Binds ChatActivity's header fields from its layout and sends clicks on the back and add icons to
 * myOnclick through debounced listeners. Missing required views fail at bind time with a message
 * naming the field. unbind nulls the five fields and detaches both listeners, and a second call
 * throws IllegalStateException. The views in the numerically named fields are kept only so their
 * listeners can be removed.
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

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  private View view2131230946;

  private View view2131230945;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    // With no root given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    // The back icon is both a field and a click source; its view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'myOnclick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131230946 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myOnclick(v);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    // The add icon also forwards to myOnclick, so that method must tell the two apart by view id.
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'myOnclick'");
    target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    view2131230945 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myOnclick(v);
      }
    });
    // tvPush, like the title and search icon, is bound without a listener.
    target.tvPush = Utils.findRequiredViewAsType(source, R.id.tv_push, "field 'tvPush'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.ivSearch = null;
    target.ivAdd = null;
    target.tvPush = null;

    // Removing the listeners stops the views from keeping the activity reachable through them.
    view2131230946.setOnClickListener(null);
    view2131230946 = null;
    view2131230945.setOnClickListener(null);
    view2131230945 = null;
  }
}
