/*
 * Binds a PersonInfoActivity's view fields from a layout root and routes clicks on the iv_back
 * icon and the rl_xiangce row to its myOnclick method. The constructor looks up each view by id,
 * and ButterKnife's Utils throws if a required view is missing or has the wrong type. It also
 * keeps the two clicked views so that unbind can detach their listeners. unbind clears the
 * target's fields and those listeners, and it can only run once, because it nulls the target and a
 * second call throws.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.widget.CircleTextImageView;

public class PersonInfoActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in; it is set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  private PersonInfoActivity target;

  /**
   * Kept only so that unbind can remove the click listener from the iv_back view.
   */
  private View ivBackView;

  private View rlXiangceView;

  @UiThread
  public PersonInfoActivity_ViewBinding(PersonInfoActivity target) {
    // The window's decor view is used as the search root, so any id in the activity's whole view
    // tree can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonInfoActivity_ViewBinding(final PersonInfoActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, and the description names both, so
    // an error for a missing view says what needed it.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'myOnclick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // ButterKnife's debouncing listener holds back repeated clicks that come in quick succession
    // and then forwards the click to myOnclick with the clicked view.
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
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", CircleTextImageView.class);
    target.personName = Utils.findRequiredViewAsType(source, R.id.person_name, "field 'personName'", TextView.class);
    target.personPhonenum = Utils.findRequiredViewAsType(source, R.id.person_phonenum, "field 'personPhonenum'", TextView.class);
    target.tvParty = Utils.findRequiredViewAsType(source, R.id.tv_party, "field 'tvParty'", TextView.class);
    target.personParty = Utils.findRequiredViewAsType(source, R.id.person_party, "field 'personParty'", TextView.class);
    target.tvXiangce = Utils.findRequiredViewAsType(source, R.id.tv_xiangce, "field 'tvXiangce'", TextView.class);
    target.ivXiangce1 = Utils.findRequiredViewAsType(source, R.id.iv_xiangce_1, "field 'ivXiangce1'", SimpleDraweeView.class);
    target.ivXiangce2 = Utils.findRequiredViewAsType(source, R.id.iv_xiangce_2, "field 'ivXiangce2'", SimpleDraweeView.class);
    target.ivXiangce3 = Utils.findRequiredViewAsType(source, R.id.iv_xiangce_3, "field 'ivXiangce3'", SimpleDraweeView.class);
    target.llXiangce = Utils.findRequiredViewAsType(source, R.id.ll_xiangce, "field 'llXiangce'", LinearLayout.class);
    target.llOrgunit = Utils.findRequiredViewAsType(source, R.id.ll_orgunit, "field 'llOrgunit'", LinearLayout.class);
    // rl_xiangce has a click handler but no field, so only the raw View is looked up and kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.rl_xiangce, "method 'myOnclick'");
    rlXiangceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnclick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonInfoActivity target = this.target;
    // Guards against a second unbind, which would otherwise reach the listener removal below with
    // views already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field stops the activity from holding references to views after
    // unbinding.
    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.ivSearch = null;
    target.ivAdd = null;
    target.tvPush = null;
    target.image = null;
    target.personName = null;
    target.personPhonenum = null;
    target.tvParty = null;
    target.personParty = null;
    target.tvXiangce = null;
    target.ivXiangce1 = null;
    target.ivXiangce2 = null;
    target.ivXiangce3 = null;
    target.llXiangce = null;
    target.llOrgunit = null;

    // Listener removal goes through the stored views rather than target fields, because those
    // fields were just cleared and rl_xiangce never had one.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rlXiangceView.setOnClickListener(null);
    rlXiangceView = null;
  }
}
