/*
 * Binds GroupConfActivity's back arrow and title views by id, and routes back-arrow taps to
 * onOptSelected through a debouncing listener. The one-argument constructor binds against the
 * window's decor view.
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

public class GroupConfActivity_ViewBinding implements Unbinder {
    private GroupConfActivity target;

    private View ivBackView;

    @UiThread
    public GroupConfActivity_ViewBinding(GroupConfActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GroupConfActivity_ViewBinding(final GroupConfActivity target, View source) {
        this.target = target;

        View view;
        // A view that cannot be found throws, and the description string names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onOptSelected'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOptSelected(p0);
            }
        });
        target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupConfActivity target = this.target;
        // unbind can run only once: a second call throws because target was already cleared. It
        // nulls the bound fields and removes the click listener.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvFuxingTitle = null;

        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
