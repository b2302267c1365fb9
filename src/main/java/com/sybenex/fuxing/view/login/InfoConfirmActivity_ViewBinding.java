/*
 * Connects InfoConfirmActivity's fields to the views in its layout and sends clicks on the back
 * arrow, the to-do button and the main button to myOnclick. Each view is looked up by id and cast
 * to its field type, and ButterKnife throws if a view is missing or has the wrong type. The three
 * clickable views are kept in this object so that unbind can later detach their listeners. Clicks
 * pass through DebouncingOnClickListener, which ignores rapid repeats.
 */
package com.sybenex.fuxing.view.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class InfoConfirmActivity_ViewBinding implements Unbinder {
  private InfoConfirmActivity target;

  /**
   * These hold the clickable views separately because unbind clears the target's fields before it
   * removes the listeners.
   */
  private View ivBackView;
  private View tvInfoTodoView;
  private View tvInfoMainView;

  @UiThread
  public InfoConfirmActivity_ViewBinding(InfoConfirmActivity target) {
    // This constructor uses the window's decor view as the root, so any view in the window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InfoConfirmActivity_ViewBinding(final InfoConfirmActivity target, View source) {
    this.target = target;

    View view;
    // The view is found once and then both assigned to the field and given a listener, which is
    // why the description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'myOnclick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnclick(p0);
      }
    });
    // The display-only text views are found and cast in one step and get no listeners.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvTitle'", TextView.class);
    target.tvInfoName = Utils.findRequiredViewAsType(source, R.id.tv_info_name, "field 'tvInfoName'", TextView.class);
    target.tvInfoPosition = Utils.findRequiredViewAsType(source, R.id.tv_info_position, "field 'tvInfoPosition'", TextView.class);
    target.tvInfoStarttime = Utils.findRequiredViewAsType(source, R.id.tv_info_starttime, "field 'tvInfoStarttime'", TextView.class);
    target.tvInfoConfirmtime = Utils.findRequiredViewAsType(source, R.id.tv_info_confirmtime, "field 'tvInfoConfirmtime'", TextView.class);
    target.tvInfoInfo = Utils.findRequiredViewAsType(source, R.id.tv_info_info, "field 'tvInfoInfo'", TextView.class);
    target.tvInfoTime = Utils.findRequiredViewAsType(source, R.id.tv_info_time, "field 'tvInfoTime'", TextView.class);
    // Each listener calls myOnclick, which switches on the view id, so all three buttons share a
    // single dispatch point.
    view = Utils.findRequiredView(source, R.id.tv_info_todo, "field 'tvInfoTodo' and method 'myOnclick'");
    target.tvInfoTodo = Utils.castView(view, R.id.tv_info_todo, "field 'tvInfoTodo'", TextView.class);
    tvInfoTodoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_info_main, "field 'tvInfoMain' and method 'myOnclick'");
    target.tvInfoMain = Utils.castView(view, R.id.tv_info_main, "field 'tvInfoMain'", TextView.class);
    tvInfoMainView = view;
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
    InfoConfirmActivity target = this.target;
    // Calling unbind a second time fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's view fields are cleared so that the activity stops referencing the layout after
    // unbinding.
    target.ivBack = null;
    target.tvTitle = null;
    target.tvInfoName = null;
    target.tvInfoPosition = null;
    target.tvInfoStarttime = null;
    target.tvInfoConfirmtime = null;
    target.tvInfoInfo = null;
    target.tvInfoTime = null;
    target.tvInfoTodo = null;
    target.tvInfoMain = null;

    // Detaching the listeners drops their references to the activity before the stored views are
    // released.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvInfoTodoView.setOnClickListener(null);
    tvInfoTodoView = null;
    tvInfoMainView.setOnClickListener(null);
    tvInfoMainView = null;
  }
}
