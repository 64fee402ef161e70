package mezz.jei.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for JEI's mezz.jei.api.JeiPlugin: marks a mod's {@link IModPlugin} classes. Kept at runtime so the
 * stand-in runtime ({@link JeiStandIn}) finds the marked classes on the classpath.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JeiPlugin {
}
