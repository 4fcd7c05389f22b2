package cn.calberia.imhttp.springboot.starter.annotation;

import cn.calberia.imhttp.springboot.starter.scanner.ImHttpPackageRegistrar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * @description This is an annotation to allow developers to use {@link ImHttpProxy} annotation.
 * @deprecated see <code>EnableImHttp</code> annotation
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(ImHttpPackageRegistrar.class)
@Deprecated
public @interface EnableImHttpProxy {

    /**
     * Read the same way as in EnableImHttp. If both annotations are present, EnableImHttp's
     * attributes replace these entirely.
     */
    String[] packages() default {};

    Class<?>[] packageClasses() default {};
}
