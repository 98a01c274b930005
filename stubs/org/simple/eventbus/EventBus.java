/*
 * Stand-in for AndroidEventBus (org.simple.eventbus), written from the app's callers: a small
 * working bus. register() collects the object's @Subscriber methods (private ones and those of its
 * superclasses too); post(event, tag) calls each registered method whose tag equals the tag and
 * whose parameter type accepts the event. Delivery happens on the main thread: at once when posted
 * there, otherwise through the main looper.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
	public static final String DEFAULT_TAG = "default_tag";

	private static final EventBus sDefault = new EventBus();

	private final List<Subscription> mSubscriptions = new CopyOnWriteArrayList<Subscription>();

	public static EventBus getDefault() {
		return sDefault;
	}

	public synchronized void register(Object subscriber) {
		for (Subscription s : mSubscriptions) {
			if (s.target == subscriber) {
				return;
			}
		}
		for (Class<?> c = subscriber.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				Subscriber annotation = m.getAnnotation(Subscriber.class);
				if (annotation != null && m.getParameterTypes().length == 1) {
					m.setAccessible(true);
					mSubscriptions.add(new Subscription(subscriber, m, annotation.tag()));
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("java.") || name.startsWith("android.");
	}

	public synchronized void unregister(Object subscriber) {
		for (Subscription s : mSubscriptions) {
			if (s.target == subscriber) {
				mSubscriptions.remove(s);
			}
		}
	}

	public void post(Object event) {
		post(event, DEFAULT_TAG);
	}

	public void post(Object event, String tag) {
		for (final Subscription s : mSubscriptions) {
			if (s.tag.equals(tag) && s.method.getParameterTypes()[0].isInstance(event)) {
				deliver(s, event);
			}
		}
	}

	private void deliver(final Subscription s, final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			s.invoke(event);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Skipped when the subscriber was unregistered before the main thread got to it.
				if (mSubscriptions.contains(s)) {
					s.invoke(event);
				}
			}
		});
	}

	private static final class Subscription {
		final Object target;
		final Method method;
		final String tag;

		Subscription(Object target, Method method, String tag) {
			this.target = target;
			this.method = method;
			this.tag = tag;
		}

		void invoke(Object event) {
			try {
				method.invoke(target, event);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			}
		}
	}
}
