/*
 * Robolectric tests for the notification that MusicService shows while it plays. Each test drives
 * playback through a MediaControllerCompat or by sending the notification's action PendingIntents.
 * It then advances the main looper briefly and reads the service's last foreground notification.
 * The shadows from MediaSystemShadows route controller commands to the service's session callback.
 * ShadowMediaPlayer is given fixed media info for every audio URL so that the players can prepare.
 * setUp must keep its order: clear the old controllers, register the media, hook the player
 * listener, create the service, and only then point the shadows at its callback.
 */
package com.obvizo.v2.core.common.music

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.obvizo.v2.R
import com.obvizo.v2.StartApp
import com.obvizo.v2.core.common.activities.SplashscreenActivity
import com.obvizo.v2.core.common.music.utils.AlbumArtCache
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemMediaSession::class, SystemMediaController::class, SystemTransportControls::class])
class MusicNotificationManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Kept so that a test can destroy the service and check that its notifications go away.
     */
    private lateinit var serviceController: ServiceController<MusicService>
    private lateinit var service: MusicService
    /**
     * Shadow of the most recently created MediaPlayer, replaced by the create listener, so state
     * checks always see the latest player.
     */
    private lateinit var player: ShadowMediaPlayer

    @Before
    fun setUp() {
        SystemMediaSession.controllers.clear()
        for (audio in listOf("p1.mp3", "p2.mp3", "p3.mp3", "live", "live2", "q1.mp3")) {
            // Each URL gets a 60000 ms duration and a 10 ms preparation delay. The host and port
            // match the art server in loadedAlbumArtBecomesTheLargeIcon.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/$audio"), ShadowMediaPlayer.MediaInfo(60000, 10))
        }
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        serviceController = Robolectric.buildService(MusicService::class.java).create()
        service = serviceController.get()
        // Set after create(), because mCallback belongs to this service instance.
        SystemMediaSession.callback = service.mCallback
    }

    /**
     * Advances the paused main looper by 100 ms, which covers the 10 ms preparation and the work
     * posted after it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Every access builds a new controller from the service's session token. The !! throws if the
     * service has no token yet.
     */
    private val controller get() = MediaControllerCompat(context, service.sessionToken!!)

    /** A media controller plays the section, then the player gets ready: the notification shown. */
    private fun play(sectionId: String): Notification? {
        controller.transportControls.playFromMediaId(sectionId, null)
        idle()
        // Null when the service posted no foreground notification, as for the quiet section.
        return shadowOf(service).lastForegroundNotification
    }

    private fun press(notification: Notification, label: String): Notification {
        // first() throws if no action has this title, so pressing a button that is not shown fails
        // the test.
        notification.actions.first { it.title == label }.actionIntent.send()
        idle()
        return shadowOf(service).lastForegroundNotification
    }

    /**
     * Action titles in button order.
     */
    private val Notification.labels get() = actions.map { it.title.toString() }
    private val Notification.title get() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Test
    fun playingASectionShowsItsNotificationInTheForeground() {
        val notification = play("podcast")!!

        assertEquals("Morning briefing", notification.title)
        assertEquals("Newsroom", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Pause", "Next"), notification.labels)
        // The notification must be ongoing while playing.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        val channel = context.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId)
        // A channel at IMPORTANCE_NONE would hide the notification, so any other level passes.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, channel.importance)
        // The art is not cached yet: the audio track icon stands in.
        assertEquals(24, notification.getLargeIcon().loadDrawable(context)!!.intrinsicWidth)
        // The content intent must open SplashscreenActivity with a deep link to the section and
        // the item that is playing.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashscreenActivity::class.java.name, opened.component!!.className)
        assertEquals("obvizo://#!section=podcast&item=p1", opened.dataString)
        // Round trip: launching with that link must show the playing item's title in the first
        // cell.
        assertEquals("Morning briefing", StartApp.launch(opened.dataString)[0].mTitleView.text.toString())

        // Destroying the service must remove every notification.
        serviceController.destroy()
        assertTrue(shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun loadedAlbumArtBecomesTheLargeIcon() {
        // Encodes a 3×3 PNG in memory. Its width of 3 sets it apart from the 24 and 48 wide
        // fallback icons.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val server = HttpServer.create(InetSocketAddress("localhost", 8765), 0)
        // Serves only the art of p2, which becomes the current track after "Next".
        server.createContext("/p2.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size().toLong())
            exchange.responseBody.use { png.writeTo(it) }
        }
        server.start()
        try {
            val notification = press(play("podcast")!!, "Next")
            var tries = 100
            // Polls the cache up to 100 times, 20 ms apart, about 2 s in all, and stops as soon as
            // the image is found. If it never arrives, the next assertion fails.
            while (AlbumArtCache.instance.getBigImage("http://localhost:8765/p2.png") == null && tries-- > 0) Thread.sleep(20)
            // Pressing Pause rebuilds the notification, which now picks up the cached art.
            assertEquals(3, press(notification, "Pause").getLargeIcon().loadDrawable(context)!!.intrinsicWidth)
        } finally {
            // Stops at once, so the port is free for later tests.
            server.stop(0)
        }
    }

    @Test
    fun notificationButtonsDriveThePlayback() {
        var notification = press(play("podcast")!!, "Next")
        assertEquals("Weekly review", notification.title)
        // A middle track shows Previous, Pause and Next.
        assertEquals(listOf("Previous", "Pause", "Next"), notification.labels)

        notification = press(notification, "Next")
        assertEquals("Interview", notification.title)
        // On the last track, Next is gone.
        assertEquals(listOf("Previous", "Pause"), notification.labels)
        // The posted notification follows the track.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(103)
        assertEquals("Interview", posted.title)

        notification = press(press(notification, "Previous"), "Pause")
        assertEquals("Weekly review", notification.title)
        // While paused, Play takes the place of Pause.
        assertEquals(listOf("Previous", "Play", "Next"), notification.labels)
        // Pausing must reach both the session's playback state and the player itself.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.playbackState.state)
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.state)

        // Play resumes the same track rather than moving to another.
        notification = press(notification, "Play")
        assertEquals("Weekly review", notification.title)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.playbackState.state)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
    }

    @Test
    fun liveSectionsStopOrResetAsTheirSettingSays() {
        // The receiver was registered while a podcast played: the live stop still arrives.
        play("podcast")
        var notification = play("radio")!!
        // A live section shows a single action, with the stop icon.
        assertEquals(R.drawable.ic_stop_white_24dp, notification.actions.single().getIcon().resId)
        // No art: the app icon stands in.
        assertEquals(48, notification.getLargeIcon().loadDrawable(context)!!.intrinsicWidth)

        // The live action is still titled "Pause", but pressing it stops playback: the session is
        // STOPPED, the player is reset to IDLE and the service leaves the foreground.
        press(notification, "Pause")
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.playbackState.state)
        assertEquals(ShadowMediaPlayer.State.IDLE, player.state)
        assertTrue(shadowOf(service).isForegroundStopped)

        // radio2 stops its player instead of resetting it, so the player ends STOPPED, not IDLE.
        notification = play("radio2")!!
        press(notification, "Pause")
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.state)
    }

    @Test
    fun sectionWithTheNotificationPlayerDisabledShowsNone() {
        // Playback starts, but this section posts no foreground notification.
        play("quiet")
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.playbackState.state)
        assertNull(shadowOf(service).lastForegroundNotification)
    }
}
