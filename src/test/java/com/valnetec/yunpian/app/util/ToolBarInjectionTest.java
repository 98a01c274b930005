/*
 * Declares a small screen whose fields and handler carry @Id, @Extra and @Click, builds it from an
 * intent, and checks that setToolBar has bound the views, converted the extras and wired the
 * click.
 */
package com.valnetec.yunpian.app.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screens use their @Id, @Click and @Extra members right after ToolBarUtil.setToolBar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolBarInjectionTest {

	public static class Screen extends AppCompatActivity {
		/**
		 * No id given, so the field is matched by its name to R.id.tvTitle.
		 */
		@Id TextView tvTitle;
		@Id(R.id.tvRightBtn) TextView right;
		/**
		 * The intent carries "42" as a String, yet this int field must end up 42.
		 */
		@Extra(name = "user_id") int userId;
		@Extra(name = "missing", defValue = "none") String missing;
		View clicked;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(R.style.AppTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.include_toolbar);
			// The annotated members are filled in this call, so code before it in onCreate would
			// see them unset.
			ToolBarUtil.setToolBar(this, false, R.string.loading_tip, 1);
		}

		@Click(viewId = R.id.tvRightBtn)
		private void onRightClick(View v) {
			clicked = v;
		}
	}

	@Test
	public void setToolBarInjectsFieldsExtrasAndClicks() {
		Intent intent = new Intent().putExtra("user_id", "42");
		Screen s = Robolectric.buildActivity(Screen.class, intent).setup().get();
		assertSame(s.findViewById(R.id.tvTitle), s.tvTitle);
		assertEquals(View.VISIBLE, s.right.getVisibility());
		assertEquals(s.getString(R.string.loading_tip), s.right.getText().toString());
		assertEquals(42, s.userId);
		assertEquals("none", s.missing);
		s.right.performClick();
		assertSame(s.right, s.clicked);
	}
}
