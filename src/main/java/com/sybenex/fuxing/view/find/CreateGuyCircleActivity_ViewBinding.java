/*
 * Binds the screen's views into a CreateGuyCircleActivity and routes clicks on the back icon and
 * the push text to its onClick. The constructor looks up each view by id under a root view, casts
 * it to its field's type and stores it on the target. For the two clickable views it also keeps
 * the view itself, so that unbind can detach their listeners. unbind must be called at most once:
 * it clears the target's fields and the listeners.
 */
package com.sybenex.fuxing.view.find;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.view.MyGridView;

public class CreateGuyCircleActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind relies on it being null to detect a second
   * call.
   */
  private CreateGuyCircleActivity target;

  /**
   * Kept only so unbind can remove the click listener; the target's own ivBack field is cleared
   * separately.
   */
  private View ivBackView;

  private View tvPushView;

  @UiThread
  public CreateGuyCircleActivity_ViewBinding(CreateGuyCircleActivity target) {
    // Without an explicit root, the window's decor view is used, so the lookups search the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateGuyCircleActivity_ViewBinding(final CreateGuyCircleActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the field and method if the id is absent, so a
    // layout without iv_back breaks binding here rather than later.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on back or push reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.sdvRight = Utils.findRequiredViewAsType(source, R.id.sdv_right, "field 'sdvRight'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.tv_push, "field 'tvPush' and method 'onClick'");
    target.tvPush = Utils.castView(view, R.id.tv_push, "field 'tvPush'", TextView.class);
    tvPushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Seven fields are bound in all; only ivBack and tvPush get listeners.
    target.gvImages = Utils.findRequiredViewAsType(source, R.id.gv_images, "field 'gvImages'", MyGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateGuyCircleActivity target = this.target;
    // Calling unbind twice fails here instead of silently nulling already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.ivSearch = null;
    target.ivAdd = null;
    target.sdvRight = null;
    target.tvPush = null;
    target.gvImages = null;

    // Listeners are removed so the views no longer hold the anonymous classes that capture the
    // activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvPushView.setOnClickListener(null);
    tvPushView = null;
  }
}
