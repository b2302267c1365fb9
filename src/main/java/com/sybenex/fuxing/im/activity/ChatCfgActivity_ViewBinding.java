/*
 * Connects ChatCfgActivity's annotated view fields to views in its layout and routes back-arrow
 * clicks to myOnclick. unbind undoes both.
 */
package com.sybenex.fuxing.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class ChatCfgActivity_ViewBinding implements Unbinder {
  private ChatCfgActivity target;

  private View ivBackView;

  @UiThread
  public ChatCfgActivity_ViewBinding(ChatCfgActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatCfgActivity_ViewBinding(final ChatCfgActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing from the layout, so the failure comes at bind
    // time and not on first use.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'myOnclick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap calls myOnclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnclick(p0);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.tvPush = Utils.findRequiredViewAsType(source, R.id.tv_push, "field 'tvPush'", TextView.class);
    target.delAndExit = Utils.findRequiredViewAsType(source, R.id.delAndExit, "field 'delAndExit'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatCfgActivity target = this.target;
    // A second unbind throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.ivSearch = null;
    target.ivAdd = null;
    target.tvPush = null;
    target.delAndExit = null;

    // The back view is kept so its listener, which holds target, can be detached here.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
