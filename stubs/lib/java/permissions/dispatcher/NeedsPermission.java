// Stand-in for PermissionsDispatcher 3.x (permissions.dispatcher.NeedsPermission): a marker only; the
// *PermissionsDispatcher classes are committed, no processor runs.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
