/*
 * Derives the packages to scan from an @EnableImHttp or @EnableImHttpProxy annotation on one
 * class, combining explicit package names, the packages of listed classes, and a fallback to the
 * annotated class's own package.
 */
package cn.calberia.imhttp.springboot.starter.utils;

import cn.calberia.imhttp.springboot.starter.annotation.EnableImHttp;
import cn.calberia.imhttp.springboot.starter.annotation.EnableImHttpProxy;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Annotation Util
 *
 * @description 注解工具类
 */
public class AnnotationUtils {

    /**
     * Example: packages {"a.b", " "} with packageClasses {x.y.Z} give ["a.b", "x.y"]; with neither
     * set, an annotated class com.app.Main gives ["com.app"]. Duplicate entries are kept.
     */
    public static List<String> getBasePackages(AnnotationMetadata annotationMetadata) {
        String[] packages = null;
        Class<?>[] packageClasses = null;
        if (annotationMetadata.getAnnotationAttributes(EnableImHttpProxy.class.getName()) != null){
            packages = (String[]) annotationMetadata.getAnnotationAttributes(EnableImHttpProxy.class.getName()).get("packages");
            packageClasses = (Class<?>[]) annotationMetadata.getAnnotationAttributes(EnableImHttpProxy.class.getName()).get("packageClasses");
        }
        // Checked after the deprecated annotation, so when a class carries both, these values
        // replace the earlier ones.
        if (annotationMetadata.getAnnotationAttributes(EnableImHttp.class.getName()) != null) {
            packages = (String[]) annotationMetadata.getAnnotationAttributes(EnableImHttp.class.getName()).get("packages");
            packageClasses = (Class<?>[]) annotationMetadata.getAnnotationAttributes(EnableImHttp.class.getName()).get("packageClasses");
        }


        List<String> basePackages = new ArrayList<>();
        if (packages != null && packages.length > 0) {
            for (String pkg : packages) {
                // Null, empty and whitespace-only names are skipped.
                if (StringUtils.hasText(pkg)) {
                    basePackages.add(pkg);
                }
            }
        }
        if (packageClasses != null && packageClasses.length > 0) {
            for (Class<?> clazz : packageClasses) {
                // Each listed class adds its own package name, even if that package is already in
                // the list.
                basePackages.add(ClassUtils.getPackageName(clazz));
            }
        }
        // Fall back to the package of the annotated class
        if (basePackages.isEmpty()) {
            basePackages.add(ClassUtils.getPackageName(annotationMetadata.getClassName()));
        }
        return basePackages;
    }
}
