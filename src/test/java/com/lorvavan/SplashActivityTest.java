package com.lorvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private CmsStub cms;

	@Before
	public void startCms() throws Exception {
		cms = new CmsStub(0).asProxy();
	}

	@After
	public void stopCms() {
		cms.stop();
	}

	@Test
	public void launcherStartOpensPlayerForDefaultLectureAfterThreeSeconds() throws Exception {
		long started = System.currentTimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertEquals(Gravity.BOTTOM, progress.getWindow().getAttributes().gravity);

		Intent player = (Intent) awaitOutcome(splash);
		assertTrue(System.currentTimeMillis() - started >= 3000);
		assertEquals("http://media.example:80/cms/xml.asp?lectureID=10000034&courseID=10000003", cms.requests.get(0));
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("10000034", player.getStringExtra("lectureID"));
		assertEquals("10000003", player.getStringExtra("courseID"));
		assertEquals("1강 안드로이드 시작하기", player.getStringExtra("lectureTitle"));
		assertEquals("http://media.example/vod/10000003/10000034.mp4", player.getStringExtra("vedioPath"));
		assertTrue(player.hasExtra("userPhone") && player.hasExtra("userDeviceId"));
	}

	@Test
	public void linkOpensPlayerForItsLecture() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lorvavan://lecture?lectureID=10000042&courseID=10000004"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();

		Intent player = (Intent) awaitOutcome(splash);
		assertEquals("10000042", player.getStringExtra("lectureID"));
		assertEquals("10000004", player.getStringExtra("courseID"));
		assertEquals("2강 클래스와 객체", player.getStringExtra("lectureTitle"));
		assertEquals("http://media.example/vod/10000004/10000042.mp4", player.getStringExtra("vedioPath"));
	}

	@Test
	public void linkWithoutLectureIdAsksWithEmptyIdAndShowsAuthError() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lorvavan://lecture?courseID=10000004"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();

		AlertDialog dialog = (AlertDialog) awaitOutcome(splash);
		assertEquals("http://media.example:80/cms/xml.asp?lectureID=&courseID=10000004", cms.requests.get(0));
		assertEquals("인증오류", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void unknownLectureShowsAuthErrorAndItsButtonCloses() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lorvavan://lecture?lectureID=99999999&courseID=10000003"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();

		AlertDialog dialog = (AlertDialog) awaitOutcome(splash);
		assertEquals("인증오류", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void unreachableCmsShowsNetworkError() throws Exception {
		cms.stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		AlertDialog dialog = (AlertDialog) awaitOutcome(splash);
		assertEquals("네트워크 오류", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noConnectionShowsAuthErrorWithoutAskingCms() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("인증 오류", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertTrue(cms.requests.isEmpty());
	}

	/** Lets the splash's thread, its 3 s Timer and the main looper run until it starts an activity (the Intent) or shows an alert. */
	static Object awaitOutcome(SplashActivity splash) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(splash).getNextStartedActivity();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (started != null) {
				return started;
			}
			if (dialog != null && !(dialog instanceof ProgressDialog)) {
				return dialog;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the splash neither started an activity nor showed an alert");
	}
}
