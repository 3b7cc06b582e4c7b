/*
 * Marks a method with the permission names it needs. Runtime retention keeps the annotation
 * readable by reflection while the app runs.
 */
package app.locker.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *    desc   : 权限申请标记，value 为需要的权限
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionRequest {
    String[] value();
}
