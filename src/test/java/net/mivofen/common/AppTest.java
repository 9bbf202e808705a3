/*
 * Robolectric tests launch OOMainActivity with a billing service built on the test application.
 * They check what the app did through ShadowLog entries, shadow records of started activities and
 * unbound connections, and static state on OOMainActivity, OOVoiceManager and OOWebView. setUp
 * configures the media player shadow before launch, so every player made during a test reports a
 * fixed duration and behaves as on a device when called in a wrong state. The log helper is shared
 * with the billing and web view tests.
 */
package net.mivofen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static net.mivofen.host.Launcher.launch;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private ActivityController<OOMainActivity> controller;

    private OOMainActivity activity;

    /** The messages logged under tag. */
    static List<String> log(String tag) {
        // Messages keep their logged order, so tests pick entries by index; a tag never logged
        // gives an empty list.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Before
    public void setUp() {
        // Every source reports 3500 ms of media and no preparation delay, so a four-second idle
        // plays it to the end and getDuration gives 3.5.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3500, 0));
        // As on a device, a call in a wrong state throws or moves the player to its error state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Launching runs the activity's creation, so each test starts from a live activity with
        // billing bound.
        controller = launch(new InAppBillingService(RuntimeEnvironment.getApplication()));
        activity = controller.get();
    }

    @Test
    public void launchShowsTheEngineViewAndBindsBilling() {
        assertSame(RuntimeEnvironment.getApplication(), OOMainApplication.getInstance());
        assertTrue(log("AppEventsLogger").contains("activateApp net.mivofen.common"));
        assertSame(activity, OOMainActivity.getActivity());
        assertTrue(log("game").contains("initCricket net.mivofen.common"));
        assertTrue(activity.getWindow().getDecorView().findFocus() instanceof Cocos2dxGLSurfaceView);
        assertNotNull(OOWebView.getInstance().container.getParent());
        // Payment is reported as possible because the service given at launch is bound and
        // supports in-app items.
        assertEquals(1, activity.iap_canPayment());
    }

    @Test
    public void lifecyclePausesAndResumesTheVoiceAndDestroyEndsTheProcess() {
        OOVoiceManager voice = OOVoiceManager.getInstance();
        voice.play("/sdcard/voice.ogg");
        // Pausing the activity pauses the voice and resuming restarts it; stop and restart do the
        // same.
        controller.pause();
        assertFalse(voice.isPlaying());
        controller.resume();
        assertTrue(voice.isPlaying());
        controller.pause().stop();
        assertFalse(voice.isPlaying());
        controller.restart();
        assertTrue(voice.isPlaying());
        controller.pause().stop().destroy();
        // Destroy leaves one unbound service connection, and billing then reports 0 because
        // unbinding cleared the service.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        assertEquals(0, activity.iap_canPayment());
        // Destroy also ends the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void voicePlaysFromFilesAndAssets() {
        OOVoiceManager voice = OOVoiceManager.getInstance();
        voice.play("voice.ogg");
        assertTrue(voice.isPlaying());
        voice.pause();
        assertFalse(voice.isPlaying());
        voice.resume();
        assertTrue(voice.isPlaying());
        // Volume is clamped to the range 0 to 1: 1.5 becomes 1 and -1 becomes 0.
        voice.setVolume(1.5f);
        assertEquals(1f, voice.getVolume(), 0);
        voice.setVolume(-1f);
        assertEquals(0f, voice.getVolume(), 0);

        voice.play("/sdcard/voice.ogg");
        assertTrue(voice.isPlaying());
        // Idling 4 s passes the 3.5 s length, so playback completes and the game's finishCallback
        // is logged.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(voice.isPlaying());
        assertTrue(log("game").contains("finishCallback"));
        assertEquals(3.5f, OOVoiceManager.getDuration("/sdcard/voice.ogg"), 0);
        // After end, a pause finds nothing playing.
        voice.end();
        controller.pause();
        assertFalse(voice.isPlaying());
    }

    @Test
    public void clipboardCopiesAndPastes() {
        assertEquals("", OOMainActivity.getClipboardText());
        OOMainActivity.setClipboardText("copied");
        assertEquals("copied", OOMainActivity.getClipboardText());
    }

    @Test
    public void mailerVersionDiscAndFinish() {
        activity.openMailer("mailto:support@example.com");
        Intent mailer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mailer.getAction());
        assertEquals("mailto:support@example.com", mailer.getDataString());

        assertEquals("1.0", OOMainActivity.getAppVersion());
        // Free space is in megabytes, the files directory's bytes divided twice by 1024, with a
        // tolerance of 1 for change between the two reads.
        assertEquals(activity.getFilesDir().getFreeSpace() / 1024 / 1024, OOMainActivity.getDiscFreeSize(), 1);

        OOMainActivity.callFinishActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsEventsReachTheirServices() {
        activity.Appsflayer_sendTutorialClear();
        assertTrue(log("AppsFlyer").contains("af_tutorial_completion {}"));
        assertTrue(log("FirebaseAnalytics").get(0).startsWith("af_tutorial_completion "));
        assertTrue(log("AppEventsLogger").contains("af_tutorial_completion null"));

        // An orb shop click reaches Firebase with the item id but not AppsFlyer, whose count stays
        // at 1.
        activity.Appsflayer_sendOrbShopClickOk(7);
        assertTrue(log("FirebaseAnalytics").contains("ue_orb_shop_click_ok Bundle[{item_id=7}]"));
        assertEquals(1, log("AppsFlyer").size());

        // A purchase turns the last dotted part of the product id into the event af_gem100 for all
        // three services, and also logs purchase_user and a purchase with price, currency and
        // product id.
        activity.Appsflayer_sendPurchase("net.mivofen.gem100", 1.5f, "USD");
        assertTrue(log("AppsFlyer").get(1).startsWith("af_gem100 {"));
        assertTrue(log("AppsFlyer").contains("purchase_user {}"));
        assertTrue(log("FirebaseAnalytics").get(2).startsWith("af_gem100 "));
        assertTrue(log("AppEventsLogger").contains("af_gem100 null"));
        assertTrue(log("AppEventsLogger").contains("purchase 1.5 USD Bundle[{fb_content_id=net.mivofen.gem100}]"));
    }

    @Test
    public void playGamesSignsInThroughTheResolution() {
        OOMainActivity.trySignIn();
        // Sign-in starts its resolution through the main looper, so the looper is idled before the
        // started activity is read.
        idleMainLooper();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, signIn.requestCode);
        // A pending resolution keeps the voice playing through the pause.
        OOVoiceManager.getInstance().play("/sdcard/voice.ogg");
        controller.pause();
        assertTrue(OOVoiceManager.getInstance().isPlaying());
        // Handing back RESULT_OK completes sign-in, which shows after resume and another idle.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        controller.resume();
        idleMainLooper();
        assertTrue(OOMainActivity.isSigneIn());

        OOMainActivity.achievementsUnlock("first");
        // Levels come as a comma list; the trailing comma adds no unlock, so two are logged.
        OOMainActivity.sendNowPlayerLevel("level2,level3,");
        assertEquals(List.of("unlock first", "unlock level2", "unlock level3"), log("Achievements"));

        controller.pause().stop();
        controller.restart();
        idleMainLooper();
        OOMainActivity.achievementShow();
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10004, achievements.requestCode);
        // A reconnect-required result from the achievements screen signs the player out.
        shadowOf(activity).receiveResult(achievements.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(OOMainActivity.isSigneIn());
    }

    @Test
    public void silentSignInStaysSignedOut() {
        // A silent attempt that does not sign in starts no resolution, and unlocks while signed
        // out log nothing.
        OOMainActivity.requestIsSignInAsync();
        idleMainLooper();
        OOMainActivity.sendNowPlayerLevel("level2");
        idleMainLooper();
        assertFalse(OOMainActivity.isSigneIn());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(log("Achievements").isEmpty());
    }
}
