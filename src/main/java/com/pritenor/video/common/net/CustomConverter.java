/*
 * Method annotation, kept at runtime for reflection, naming a converter class plus optional
 * parameter class arrays that default to empty.
 */
package com.pritenor.video.common.net;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CustomConverter {
    Class<?> className();

    Class<?>[] paramClass() default {};

    Class<?>[] paramClassInterface() default {};
}
