/*
 * Runtime-retained method marker listing ids; ViewInjector binds each id that resolves to a
 * RadioGroup and passes the group and the checked id.
 */
package com.project.dlcat.utils.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RadioGroup选中变化：方法形如 m(RadioGroup, int)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnRadioGroupCheckedChange {
    int[] value();
}
