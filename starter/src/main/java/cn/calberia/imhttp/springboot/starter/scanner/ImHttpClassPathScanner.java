/*
 * Scans packages for interfaces annotated ImHttpInterface or ImWsInterface and rewrites each found
 * definition into one of the factory bean class. Its two constructor arguments are the interface's
 * class name and the configuration taken from the builder. Both setters must be called before
 * doScan: it reads the builder first and puts factoryBeanClass on every definition. Bean names
 * come from the ImWsInterface name when it has text, else from Spring's annotation naming.
 */
package cn.calberia.imhttp.springboot.starter.scanner;

import cn.calberia.imhttp.annotation.ImHttpInterface;
import cn.calberia.imhttp.annotation.ImWsInterface;
import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.springboot.starter.core.ImHttpConfigurationBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.StringUtils;

/**
 * Finds the interfaces annotated {@link ImHttpInterface} or {@link ImWsInterface} and registers a
 * factory bean of their client for each.
 */
public class ImHttpClassPathScanner extends ClassPathBeanDefinitionScanner {

    private ImHttpConfigurationBuilder imHttpConfigurationBuilder;

    private Class<?> factoryBeanClass;

    public ImHttpClassPathScanner(BeanDefinitionRegistry registry) {
        // false turns off Spring's default filters, so only the two annotation filters below
        // select types and plain Component classes are not picked up.
        super(registry, false);
        addIncludeFilter(new AnnotationTypeFilter(ImHttpInterface.class));
        addIncludeFilter(new AnnotationTypeFilter(ImWsInterface.class));
        // An ImHttpInterface is named by its value, as Spring names a Component stereotype; an
        // ImWsInterface by its name, the Spring proxy bean name
        setBeanNameGenerator(new AnnotationBeanNameGenerator() {
            @Override
            public String generateBeanName(BeanDefinition definition, BeanDefinitionRegistry registry) {
                // Scanned candidates are ScannedGenericBeanDefinition, an AnnotatedBeanDefinition,
                // so the cast holds; the attribute map is null when ImWsInterface is absent.
                Map<String, Object> ws = ((AnnotatedBeanDefinition) definition).getMetadata().getAnnotationAttributes(ImWsInterface.class.getName());
                if (ws != null && StringUtils.hasText((String) ws.get("name"))) {
                    return (String) ws.get("name");
                }
                // With no explicit name this decapitalises the simple class name, so OtherApi
                // becomes otherApi, as the test expects.
                return super.generateBeanName(definition, registry);
            }
        });
    }

    public void setImHttpConfigurationBuilder(ImHttpConfigurationBuilder imHttpConfigurationBuilder) {
        this.imHttpConfigurationBuilder = imHttpConfigurationBuilder;
    }

    public void setFactoryBeanClass(Class<?> factoryBeanClass) {
        this.factoryBeanClass = factoryBeanClass;
    }

    /**
     * Registers each interface found, to be built by the factory bean class with the builder's
     * configuration; nothing when that configuration is not enabled.
     */
    @Override
    public Set<BeanDefinitionHolder> doScan(String... basePackages) {
        // One configuration object is read per scan and shared by every client registered below.
        ImHttpConfiguration configuration = imHttpConfigurationBuilder.getConfiguration();
        if (!configuration.isEnable()) {
            // The superclass scan never runs, so nothing is registered; scanRules expects no
            // clients with imhttp.enable false.
            return Collections.emptySet();
        }
        // super.doScan has already registered these definitions; the loop changes the registered
        // objects in place, which works because beans are made only later, at refresh.
        Set<BeanDefinitionHolder> holders = super.doScan(basePackages);
        for (BeanDefinitionHolder holder : holders) {
            AbstractBeanDefinition definition = (AbstractBeanDefinition) holder.getBeanDefinition();
            // The class name must be read before setBeanClass below replaces it; Spring converts
            // this String to the Class parameter of the factory's constructor.
            definition.getConstructorArgumentValues().addIndexedArgumentValue(0, definition.getBeanClassName());
            definition.getConstructorArgumentValues().addIndexedArgumentValue(1, configuration);
            // Set last, since getBeanClassName would then give the factory's name; Spring then
            // exposes the proxy from getObject under the interface's bean name.
            definition.setBeanClass(factoryBeanClass);
        }
        return holders;
    }

    @Override
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        // Spring's default accepts concrete classes only; this accepts only interfaces that are
        // top-level or nested static, so annotated classes are skipped.
        return beanDefinition.getMetadata().isInterface() && beanDefinition.getMetadata().isIndependent();
    }
}
