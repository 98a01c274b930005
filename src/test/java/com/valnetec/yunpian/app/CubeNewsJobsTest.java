package com.valnetec.yunpian.app;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valnetec.yunpian.app.activity.MagicCube.BusinessCircleDetailActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.activity.MagicCube.HotspotPersonListActivity;
import com.valnetec.yunpian.app.activity.MagicCube.MCSearchActivity;
import com.valnetec.yunpian.app.activity.MagicCube.MCSingleTypeSearchActivity;
import com.valnetec.yunpian.app.activity.MagicCube.MoreManagerListActivity;
import com.valnetec.yunpian.app.information.YYNewsChooseFLActivity;
import com.valnetec.yunpian.app.information.YYNewsHomePageActivity;
import com.valnetec.yunpian.app.information.YYNewsListActivity;
import com.valnetec.yunpian.app.tim.model.YYNewsConversation;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.view.AdvertiseLayout.PagerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.AppServer;

import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The magic cube and news jobs against the server replacement, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class CubeNewsJobsTest {

	private static List<String> shown(Activity a) {
		return StartApp.texts(a.getWindow().getDecorView());
	}

	/** The names of the items in the screen's list, shown or scrolled off. */
	private static List<String> listed(Activity a) throws Exception {
		ListView list = ((PullToRefreshListView) a.findViewById(android.R.id.list)).getRefreshableView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item != null) {
				out.add(String.valueOf(item.getClass().getField("name").get(item)));
			}
		}
		return out;
	}

	/** Logs in a new user and returns home on the cube tab. */
	private static Activity home(String mobile) throws Exception {
		AppServer.start().addUser(mobile, "pass1234", "张三", "云片科技");
		Activity main = StartApp.logIn(StartApp.toLogin(), mobile);
		main.findViewById(R.id.rlCardHolder).performClick();
		waitFor(() -> shown(main).contains("王芳") && shown(main).contains("创业者商圈"));
		return main;
	}

	private static Activity open(Activity from, int id, Class<?> screen) throws Exception {
		from.findViewById(id).performClick();
		Activity top = StartApp.await(from, screen);
		assertEquals(screen, top.getClass());
		return top;
	}

	/** The card screen opened from the screen shows these texts. */
	private static void card(Activity from, String... texts) throws Exception {
		Activity card = StartApp.await(from, CardDetailActivity.class);
		assertEquals(CardDetailActivity.class, card.getClass());
		waitFor(() -> shown(card).containsAll(Arrays.asList(texts)));
	}

	/** The cube tab shows the ad banner, hot people and hot circles; the first hot person's card opens. */
	@Test
	public void cubeHomeShowsAdsPeopleAndCircles() throws Exception {
		Activity main = home("13800000411");
		assertEquals(2, ((PagerLayout) main.findViewById(R.id.mc_advertise_pager)).getIndicatorLayout().getChildCount());
		assertTrue(shown(main).contains("赵强"));
		((AdapterView<?>) main.findViewById(R.id.mc_hot_person_list)).performItemClick(null, 0, 0);
		card(main, "王芳", "云片科技");
	}

	/** The hot people title opens the full list. */
	@Test
	public void hotPeopleList() throws Exception {
		Activity top = open(home("13800000421"), R.id.mc_hot_person_title, HotspotPersonListActivity.class);
		waitFor(() -> listed(top).contains("刘洋"));
	}

	/** A hot circle opens its detail with managers and members; "more" lists the managers; a member's card opens. */
	@Test
	public void circleDetail() throws Exception {
		Activity main = home("13800000431");
		AdapterView<?> circles = (AdapterView<?>) main.findViewById(R.id.mc_hot_business_circle_list);
		circles.performItemClick(null, 0, 0);
		Activity top = StartApp.await(main, BusinessCircleDetailActivity.class);
		assertEquals(BusinessCircleDetailActivity.class, top.getClass());
		waitFor(() -> shown(top).contains("创业者商圈") && listed(top).contains("陈静"));
		Activity managers = open(top, R.id.search_more, MoreManagerListActivity.class);
		waitFor(() -> listed(managers).equals(Arrays.asList("王芳")));
		ListView list = ((PullToRefreshListView) top.findViewById(android.R.id.list)).getRefreshableView();
		list.performItemClick(null, list.getHeaderViewsCount() + listed(top).indexOf("陈静"), 0);
		card(top, "陈静", "云片传媒");
	}

	/** The cube search previews the matching users, registered during the test; "more" lists them all on their own page. */
	@Test
	public void cubeSearch() throws Exception {
		Activity top = open(home("13800000441"), R.id.mc_search_layout, MCSearchActivity.class);
		for (int i = 2; i < 5; i++) {
			AppServer.start().addUser("1380000044" + i, "pass1234", "郑" + "一二三".charAt(i - 2), "戊公司");
		}
		((EditText) top.findViewById(R.id.et_search)).setText("郑");
		top.findViewById(R.id.iv_search).performClick();
		waitFor(() -> listed(top).contains("郑二"));
		ListView list = ((PullToRefreshListView) top.findViewById(android.R.id.list)).getRefreshableView();
		list.getAdapter().getView(2, null, list).findViewById(R.id.search_more).performClick();
		Activity more = StartApp.await(top, MCSingleTypeSearchActivity.class);
		assertEquals(MCSingleTypeSearchActivity.class, more.getClass());
		waitFor(() -> listed(more).equals(Arrays.asList("郑一", "郑二", "郑三")));
	}

	/** Opens the news digest from its row on the message tab. */
	private static Activity news(Activity main) throws Exception {
		main.findViewById(R.id.rlMessage).performClick();
		ListView rows = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItemAtPosition(i) instanceof YYNewsConversation) {
				rows.performItemClick(null, i, 0);
			}
		}
		Activity top = StartApp.await(main, YYNewsListActivity.class);
		assertEquals(YYNewsListActivity.class, top.getClass());
		return top;
	}

	/** The news home page shows the subscribed category's tab with its channel feed's articles. */
	@Test
	public void newsHomeShowsChannelArticles() throws Exception {
		Activity top = open(news(home("13800000451")), R.id.tvRightBtn, YYNewsHomePageActivity.class);
		waitFor(() -> shown(top).containsAll(Arrays.asList("科技", "云计算新进展", "手机新品发布")));
		assertFalse(shown(top).contains("财经"));
	}

	/** The category picker subscribes to a category the server offers; leaving it saves the choice. */
	@Test
	public void chooseNewsCategory() throws Exception {
		Activity list = news(home("13800000452"));
		Activity top = open(list, R.id.yy_news_to_fl, YYNewsChooseFLActivity.class);
		ListView remain = (ListView) top.findViewById(R.id.yy_choose_remain);
		waitFor(() -> remain.getCount() == 1);
		remain.getAdapter().getView(0, null, remain).findViewById(R.id.yy_news_remain_sub).performClick();
		top.onBackPressed();
		waitFor(top::isFinishing);
		Activity home = open(list, R.id.tvRightBtn, YYNewsHomePageActivity.class);
		waitFor(() -> shown(home).containsAll(Arrays.asList("科技", "财经")));
	}
}
