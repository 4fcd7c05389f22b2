package cn.calberia.imhttp.springboot.starter.annotation;

import cn.calberia.imhttp.springboot.starter.scanner.ImHttpPackageRegistrar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * This is an annotation to allow developers to use {@link ImHttpProxy} annotation.
 *
 * @description This is an annotation to allow developers to use {@link ImHttpProxy} annotation.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(ImHttpPackageRegistrar.class)
public @interface EnableImHttp {

    /**
     * Packages to scan for ImHttp interfaces. Blank entries are skipped, and if both attributes
     * are empty the annotated class's package is used.
     */
    String[] packages() default {};

    /**
     * Each class adds its own package to the scan list.
     */
    Class<?>[] packageClasses() default {};
}
