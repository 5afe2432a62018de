/*
 * Marks a static game-test method and gives its structure template, its timeout and setup in
 * ticks, and whether it is required.
 */
package com.dorratra.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DorratraTest {
    String template();
    int timeoutTicks() default 100;
    int setupTicks() default 0;
    boolean required() default true;
}
