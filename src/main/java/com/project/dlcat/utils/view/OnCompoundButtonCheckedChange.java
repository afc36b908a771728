/*
 * Runtime-retained method marker listing ids; ViewInjector binds each id that resolves to a
 * CompoundButton and passes the button and its new checked state.
 */
package com.project.dlcat.utils.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CompoundButton选中变化：方法形如 m(CompoundButton, boolean)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnCompoundButtonCheckedChange {
    int[] value();
}
