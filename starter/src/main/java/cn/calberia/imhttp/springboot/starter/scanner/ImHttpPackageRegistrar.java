/*
 * Imported by the enable annotations, this registrar turns the annotated class's metadata into
 * base packages and hands them to a class-path scanner together with a configuration built from
 * the environment. Spring supplies the resource loader and environment through the two setters
 * before registerBeanDefinitions runs, and that method relies on both being set.
 */
package cn.calberia.imhttp.springboot.starter.scanner;

import cn.calberia.imhttp.springboot.starter.core.ImHttpBeanFactory;
import cn.calberia.imhttp.springboot.starter.core.ImHttpConfigurationBuilder;
import cn.calberia.imhttp.springboot.starter.utils.AnnotationUtils;

import java.util.List;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;

/**
 * ImHttp scanners all interfaces with {@link ImHttpProxy} annotation.
 *
 * @description ImHttp scanners all interfaces with {@link ImHttpProxy} annotation.
 */
public class ImHttpPackageRegistrar implements ImportBeanDefinitionRegistrar, ResourceLoaderAware, EnvironmentAware {

    private ResourceLoader resourceLoader;

    private Environment environment;

    @Override
    public void registerBeanDefinitions(AnnotationMetadata annotationMeta, BeanDefinitionRegistry registry) {
        List<String> basePackages = AnnotationUtils.getBasePackages(annotationMeta);
        ImHttpClassPathScanner scanner = new ImHttpClassPathScanner(registry);
        scanner.setResourceLoader(resourceLoader);
        // A new builder is made on each call, so the imhttp properties are read at registration
        // time, and the environment must be a StandardEnvironment for the builder's constructor to
        // succeed.
        scanner.setImHttpConfigurationBuilder(new ImHttpConfigurationBuilder(environment));
        scanner.setFactoryBeanClass(ImHttpBeanFactory.class);
        // Scanning starts only after the resource loader, configuration builder and factory bean
        // class have all been set on the scanner.
        scanner.doScan(basePackages.toArray(new String[0]));
    }


    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
