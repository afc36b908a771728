/*
 * Binds views and listeners through reflection. inject walks the target's class and its
 * superclasses, gives each field marked with ViewInject the view with that id under root, and
 * passes every declared method to bindMethod. bindMethod reads the four listener annotations and
 * puts a listener on each matching view that calls the method through invoke. Ids that are not
 * found, or that are found with the wrong widget type for the checked-change annotations, are
 * skipped silently. Subclasses are scanned before superclasses, so when both bind the same view
 * and event, the superclass listener is set last and replaces the other.
 */
package com.project.dlcat.utils.view;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 按注解注入view和绑定事件
 */
public class ViewInjector {

    /** activity：在整个窗口（含头部）中查找view */
    public static void inject(Activity activity) {
        // The decor view is the window's top view, so views outside the content layout are found
        // too.
        inject(activity, activity.getWindow().getDecorView());
    }

    /** 在root中查找view，设置到target的注解字段，并绑定target的注解方法（含父类） */
    public static void inject(Object target, View root) {
        // Goes from the subclass up through each superclass, so annotated members in the app's own
        // base classes are bound as well.
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            String name = clazz.getName();
            // Stops at the first framework class; neither its members nor those of its
            // superclasses are scanned.
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // A missing id leaves the field with its current value.
                View view = root.findViewById(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    // setAccessible lets private fields be set; any reflection failure is rethrown
                    // with the class and field named.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (Exception e) {
                    throw new RuntimeException("cannot inject " + clazz.getName() + "." + field.getName(), e);
                }
            }
            // Only methods declared in this class; superclass methods are reached on later passes
            // of the outer loop.
            for (Method method : clazz.getDeclaredMethods()) {
                bindMethod(target, root, method);
            }
        }
    }

    private static void bindMethod(final Object target, View root, final Method method) {
        OnClick onClick = method.getAnnotation(OnClick.class);
        if (onClick != null) {
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view != null) {
                    // The listener keeps the target and method, and the method gets the clicked
                    // view as its only argument.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            invoke(target, method, v);
                        }
                    });
                }
            }
        }
        OnLongClick onLongClick = method.getAnnotation(OnLongClick.class);
        if (onLongClick != null) {
            for (int id : onLongClick.value()) {
                View view = root.findViewById(id);
                if (view != null) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Object result = invoke(target, method, v);
                            // A void method gives null, which counts as consumed, so only an
                            // explicit false lets the long click fall through.
                            return !(result instanceof Boolean) || (Boolean) result;
                        }
                    });
                }
            }
        }
        OnCompoundButtonCheckedChange onChecked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
        if (onChecked != null) {
            for (int id : onChecked.value()) {
                View view = root.findViewById(id);
                // instanceof is false for null, so a missing id and a view of another type are
                // both skipped.
                if (view instanceof CompoundButton) {
                    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            invoke(target, method, buttonView, isChecked);
                        }
                    });
                }
            }
        }
        OnRadioGroupCheckedChange onGroupChecked = method.getAnnotation(OnRadioGroupCheckedChange.class);
        if (onGroupChecked != null) {
            for (int id : onGroupChecked.value()) {
                View view = root.findViewById(id);
                if (view instanceof RadioGroup) {
                    ((RadioGroup) view).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            invoke(target, method, group, checkedId);
                        }
                    });
                }
            }
        }
    }

    /** 调用事件方法，方法内的异常原样抛出 */
    private static Object invoke(Object target, Method method, Object... args) {
        try {
            // Allows private handler methods. The argument count and types must match the
            // annotation's form; otherwise invoke's IllegalArgumentException propagates as it is.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps the method's own exception: unchecked ones are rethrown unchanged and
            // checked ones are wrapped once in RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
