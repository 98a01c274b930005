/*
 * Uses reflection to fill annotated fields and bind annotated methods of an activity, fragment or
 * view. initAnnotation picks the root view and, for activities only, the intent extras. It then
 * walks the class and its superclasses until it reaches a class whose name starts with android. or
 * java., sending @Id fields to findViewById, @Extra fields to setExtra and @Click methods to
 * bindClick. A fragment whose view is not yet created, or any other kind of object, is left
 * untouched.
 */
package com.valnetec.yunpian.app.annotation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads the annotations of an activity, fragment or view and applies them: @Id fields get their
 * views (value 0: the id named like the field), @Click methods taking a View are bound to their
 * view's clicks, and @Extra fields of an activity get the intent's extras.
 */
public class InjectUtility {

	public static void initAnnotation(Object target) {
		View root = null;
		Bundle extras = null;
		if (target instanceof Activity) {
			// The decor view is searched, so setContentView must have run first.
			root = ((Activity) target).getWindow().getDecorView();
			extras = ((Activity) target).getIntent().getExtras();
		} else if (target instanceof android.support.v4.app.Fragment) {
			root = ((android.support.v4.app.Fragment) target).getView();
		} else if (target instanceof android.app.Fragment) {
			root = ((android.app.Fragment) target).getView();
		} else if (target instanceof View) {
			root = (View) target;
		}
		if (root == null) {
			return;
		}
		for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				try {
					Id id = field.getAnnotation(Id.class);
					if (id != null) {
						// For value 0 the id is found by field name, e.g. a field wvContent uses
						// R.id.wvContent; when no view matches, findViewById gives null and the
						// field is set to null.
						int viewId = id.value() != 0 ? id.value() : root.getResources()
								.getIdentifier(field.getName(), "id", root.getContext().getPackageName());
						field.setAccessible(true);
						field.set(target, root.findViewById(viewId));
					}
					Extra extra = field.getAnnotation(Extra.class);
					if (extra != null) {
						field.setAccessible(true);
						setExtra(target, field, extra, extras);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				Click click = method.getAnnotation(Click.class);
				// A @Click whose view is absent from the layout is skipped.
				View view = click == null ? null : root.findViewById(click.viewId());
				if (view != null) {
					bindClick(target, method, view);
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static void bindClick(final Object target, final Method method, View view) {
		method.setAccessible(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The method takes either no arguments or the clicked view; any failure,
					// including one thrown inside the method, is rethrown unchecked.
					if (method.getParameterTypes().length == 0) {
						method.invoke(target);
					} else {
						method.invoke(target, v);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** The extra under extra.name(); when absent, a String field gets defValue, others keep their value. */
	private static void setExtra(Object target, Field field, Extra extra, Bundle extras) throws IllegalAccessException {
		Object value = extras == null ? null : extras.get(extra.name());
		Class<?> type = field.getType();
		if (value == null) {
			if (type == String.class) {
				field.set(target, extra.defValue());
			}
			return;
		}
		// Numbers are converted for int or long fields, e.g. a long 5 in an int field becomes 5.
		// Strings are parsed for int, long or boolean fields, so "42" gives 42, "yes" gives false
		// and "abc" throws NumberFormatException.
		if (value instanceof Number && (type == int.class || type == Integer.class)) {
			value = ((Number) value).intValue();
		} else if (value instanceof Number && (type == long.class || type == Long.class)) {
			value = ((Number) value).longValue();
		} else if (value instanceof String && type != String.class) {
			String s = (String) value;
			if (type == int.class || type == Integer.class) {
				value = Integer.valueOf(s);
			} else if (type == long.class || type == Long.class) {
				value = Long.valueOf(s);
			} else if (type == boolean.class || type == Boolean.class) {
				value = Boolean.valueOf(s);
			}
		} else if (type == String.class && !(value instanceof String)) {
			value = String.valueOf(value);
		}
		field.set(target, value);
	}
}
