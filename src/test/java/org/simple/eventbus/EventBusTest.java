package org.simple.eventbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {
	static class Base {
		final List<String> got = new ArrayList<String>();
		Thread thread;

		@Subscriber
		private void onList(List<?> event) {
			got.add("list" + event);
		}
	}

	static class Receiver extends Base {
		@Subscriber
		private void onText(String event) {
			got.add("text:" + event);
			thread = Thread.currentThread();
		}

		@Subscriber(tag = "t1")
		private void onTagged(String event) {
			got.add("t1:" + event);
		}
	}

	private final Receiver receiver = new Receiver();

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(receiver);
	}

	@Test
	public void deliversByTypeAndTagUntilUnregistered() {
		EventBus.getDefault().register(receiver);
		EventBus.getDefault().register(receiver);
		EventBus.getDefault().post("a");
		EventBus.getDefault().post(new ArrayList<Integer>());
		EventBus.getDefault().post(5);
		EventBus.getDefault().post("b", "t1");
		EventBus.getDefault().post("c", "other");
		EventBus.getDefault().unregister(receiver);
		EventBus.getDefault().post("d");
		assertEquals("[text:a, list[], t1:b]", receiver.got.toString());
	}

	@Test
	public void backgroundPostArrivesOnMainThread() throws Exception {
		EventBus.getDefault().register(receiver);
		Thread poster = new Thread(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post("x");
			}
		});
		poster.start();
		poster.join();
		assertEquals(0, receiver.got.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[text:x]", receiver.got.toString());
		assertEquals(Looper.getMainLooper().getThread(), receiver.thread);
	}
}
