/*
 * Runs RoomChatActivity's two audio actions straight away when RECORD_AUDIO is already granted.
 * Otherwise it asks the system and finishes the work in onRequestPermissionsResult, so the
 * activity must forward its permission results here. Request code 4 re-runs audioPermission, which
 * takes no arguments. Code 5 re-runs audioPermission2 with the view and touch event saved in a
 * static pending request. On a denial where the system will no longer show a rationale, both codes
 * call onNeverAskAgainaudio.
 */
package com.sybenex.fuxing.im.activity;

import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class RoomChatActivityPermissionsDispatcher {
  private static final int REQUEST_AUDIOPERMISSION = 4;

  private static final String[] PERMISSION_AUDIOPERMISSION = new String[]{"android.permission.RECORD_AUDIO"};

  private static final int REQUEST_AUDIOPERMISSION2 = 5;

  private static final String[] PERMISSION_AUDIOPERMISSION2 = new String[]{"android.permission.RECORD_AUDIO"};

  /**
   * Holds the only outstanding code-5 request. A new call overwrites any older one, and it is
   * cleared after every code-5 result, whether granted or denied.
   */
  private static GrantableRequest PENDING_AUDIOPERMISSION2;

  private RoomChatActivityPermissionsDispatcher() {
  }

  static void audioPermissionWithPermissionCheck(RoomChatActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_AUDIOPERMISSION)) {
      target.audioPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_AUDIOPERMISSION, REQUEST_AUDIOPERMISSION);
    }
  }

  static void audioPermission2WithPermissionCheck(RoomChatActivity target, View view,
      MotionEvent event) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_AUDIOPERMISSION2)) {
      target.audioPermission2(view, event);
    } else {
      // The pending request keeps the activity only through a weak reference, so it does not keep
      // the activity alive while the system dialog is showing.
      PENDING_AUDIOPERMISSION2 = new RoomChatActivityAudioPermission2PermissionRequest(target, view, event);
      ActivityCompat.requestPermissions(target, PERMISSION_AUDIOPERMISSION2, REQUEST_AUDIOPERMISSION2);
    }
  }

  static void onRequestPermissionsResult(RoomChatActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_AUDIOPERMISSION:
      // A plain denial where a rationale can still be shown does nothing; only the "never ask
      // again" case reaches onNeverAskAgainaudio.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.audioPermission();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_AUDIOPERMISSION)) {
        target.onNeverAskAgainaudio();
      }
      break;
      case REQUEST_AUDIOPERMISSION2:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        // The null check covers a code-5 result that arrives when no stored request exists, in
        // which case nothing is re-run.
        if (PENDING_AUDIOPERMISSION2 != null) {
          PENDING_AUDIOPERMISSION2.grant();
        }
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_AUDIOPERMISSION2)) {
        target.onNeverAskAgainaudio();
      }
      PENDING_AUDIOPERMISSION2 = null;
      break;
      default:
      break;
    }
  }

  private static final class RoomChatActivityAudioPermission2PermissionRequest implements GrantableRequest {
    private final WeakReference<RoomChatActivity> weakTarget;

    private final View view;

    private final MotionEvent event;

    private RoomChatActivityAudioPermission2PermissionRequest(RoomChatActivity target, View view,
        MotionEvent event) {
      this.weakTarget = new WeakReference<RoomChatActivity>(target);
      this.view = view;
      this.event = event;
    }

    @Override
    public void grant() {
      // If the activity has been garbage-collected since the request was stored, grant does
      // nothing.
      RoomChatActivity target = weakTarget.get();
      if (target == null) return;
      target.audioPermission2(view, event);
    }

    @Override
    public void proceed() {
      RoomChatActivity target = weakTarget.get();
      if (target == null) return;
      // Re-issues the code-5 request, so its result comes back through onRequestPermissionsResult
      // and uses the same stored view and event.
      ActivityCompat.requestPermissions(target, PERMISSION_AUDIOPERMISSION2, REQUEST_AUDIOPERMISSION2);
    }

    @Override
    public void cancel() {
    }
  }
}
