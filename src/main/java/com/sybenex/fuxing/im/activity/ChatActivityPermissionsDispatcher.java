/*
 * Gates two ChatActivity actions on the RECORD_AUDIO permission, using request code 1 for
 * audioPermission and 2 for audioPermission2. If the permission is already held the action runs at
 * once; otherwise a system request is made, and onRequestPermissionsResult, which must receive the
 * activity's result, later runs the action or reports a permanent denial. For code 2 the
 * triggering view and MotionEvent are held in a static pending request so the same touch can be
 * replayed after the grant.
 */
package com.sybenex.fuxing.im.activity;

import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ChatActivityPermissionsDispatcher {
  private static final int REQUEST_AUDIOPERMISSION = 1;

  private static final String[] PERMISSION_AUDIOPERMISSION = new String[]{"android.permission.RECORD_AUDIO"};

  /**
   * There is a single static slot, so a second request made before a result arrives replaces the
   * first one's view and event.
   */
  private static GrantableRequest PENDING_AUDIOPERMISSION2;

  private static final int REQUEST_AUDIOPERMISSION2 = 2;

  private static final String[] PERMISSION_AUDIOPERMISSION2 = new String[]{"android.permission.RECORD_AUDIO"};

  private ChatActivityPermissionsDispatcher() {
  }

  static void audioPermissionWithPermissionCheck(ChatActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_AUDIOPERMISSION)) {
      target.audioPermission();
    } else {
      // Code 1 keeps no pending state; on a grant, the result handler calls audioPermission
      // directly.
      ActivityCompat.requestPermissions(target, PERMISSION_AUDIOPERMISSION, REQUEST_AUDIOPERMISSION);
    }
  }

  static void audioPermission2WithPermissionCheck(ChatActivity target, View view, MotionEvent motionEvent) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_AUDIOPERMISSION2)) {
      target.audioPermission2(view, motionEvent);
    } else {
      // The request is stored before asking so the result handler can replay the original view and
      // event.
      PENDING_AUDIOPERMISSION2 = new ChatActivityAudioPermission2PermissionRequest(target, view, motionEvent);
      ActivityCompat.requestPermissions(target, PERMISSION_AUDIOPERMISSION2, REQUEST_AUDIOPERMISSION2);
    }
  }

  static void onRequestPermissionsResult(ChatActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_AUDIOPERMISSION:
      // The action runs only if every requested permission was granted.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.audioPermission();
      } else {
        // After a denial, having no rationale to show means the user chose never to be asked
        // again; a plain denial does nothing.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_AUDIOPERMISSION)) {
          target.audioOnNeverAskAgain();
        }
      }
      break;
      case REQUEST_AUDIOPERMISSION2:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_AUDIOPERMISSION2 != null) {
          PENDING_AUDIOPERMISSION2.grant();
        }
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_AUDIOPERMISSION2)) {
          target.audioOnNeverAskAgain();
        }
      }
      // The pending request is cleared on every code-2 result, granted or not.
      PENDING_AUDIOPERMISSION2 = null;
      break;
      default:
      break;
    }
  }

  private static final class ChatActivityAudioPermission2PermissionRequest implements GrantableRequest {
    /**
     * A weak reference means a pending request does not keep a destroyed activity alive; grant and
     * proceed then do nothing.
     */
    private final WeakReference<ChatActivity> weakTarget;

    private final View view;

    private final MotionEvent motionEvent;

    private ChatActivityAudioPermission2PermissionRequest(ChatActivity target, View view, MotionEvent motionEvent) {
      this.weakTarget = new WeakReference<ChatActivity>(target);
      this.view = view;
      this.motionEvent = motionEvent;
    }

    @Override
    public void proceed() {
      ChatActivity target = weakTarget.get();
      if (target == null) return;
      // Asks for the permission again under the same request code.
      ActivityCompat.requestPermissions(target, PERMISSION_AUDIOPERMISSION2, REQUEST_AUDIOPERMISSION2);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      ChatActivity target = weakTarget.get();
      if (target == null) return;
      target.audioPermission2(view, motionEvent );
    }
  }
}
