/*
 * Names an ImTranslatorHandler implementation class on a method. The annotation stores the class
 * itself, so reflection can read it at runtime.
 */
package cn.calberia.imhttp.annotation;

import cn.calberia.imhttp.handler.ImTranslatorHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ImTranslator {

	Class<? extends ImTranslatorHandler> value();
}
