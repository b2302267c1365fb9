// Stand-in for PermissionsDispatcher 3.x (permissions.dispatcher.GrantableRequest).
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {
    void grant();
}
