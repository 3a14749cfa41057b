/*
 * Runs a media session whose callback treats a media id as a section id, loads that section's
 * items from Settings and plays their "audio" URLs in order through one MediaPlayer. A controller
 * command reaches mCallback, which moves mIndex and calls playCurrentItem; the player's prepared
 * and completion listeners then start playback or advance. Each state change passes through
 * setState, which publishes the state with only the skip actions the index allows and refreshes
 * the notification. The browse tree is one empty root, so clients play by section id.
 */
package com.obvizo.v2.core.common.music

import android.app.Notification
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import com.obvizo.v2.data.Settings
import org.json.JSONArray

/**
 * Plays the audio items of a section, by its id as media id, and keeps the media notification in
 * step with each playback change.
 */
class MusicService : MediaBrowserServiceCompat() {

    private lateinit var mSession: MediaSessionCompat
    private lateinit var mNotificationManager: MusicNotificationManager
    private val mPlayer = MediaPlayer()

    /**
     * The loaded section; null until the first play request, which is also when mItems is filled.
     */
    private var mSectionId: String? = null
    private var mItems = JSONArray()
    private var mIndex = 0
    /**
     * Last state given to setState; onPlayFromMediaId reads it to tell a resume from a fresh
     * start.
     */
    private var mState = PlaybackStateCompat.STATE_NONE

    /** What the session does with the commands of its media controllers. */
    val mCallback = object : MediaSessionCompat.Callback() {

        override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) {
            // Same section while paused resumes the player where it stopped, without reloading the
            // item.
            if (mediaId == mSectionId && mState == PlaybackStateCompat.STATE_PAUSED) {
                mPlayer.start()
                setState(PlaybackStateCompat.STATE_PLAYING)
                return
            }
            // A new section restarts from its first item; the same section in any other state
            // replays the current item from its beginning.
            if (mediaId != mSectionId) {
                mSectionId = mediaId
                mItems = Settings.getGbsettingsSectionsItems(mediaId)
                mIndex = 0
            }
            playCurrentItem()
        }

        override fun onPause() {
            mPlayer.pause()
            setState(PlaybackStateCompat.STATE_PAUSED)
        }

        override fun onSkipToNext() {
            // At the last item nothing happens: with 3 items and mIndex 2 the test 2 < 2 fails and
            // the state is left as it was.
            if (mIndex < mItems.length() - 1) {
                mIndex++
                playCurrentItem()
            }
        }

        override fun onSkipToPrevious() {
            if (mIndex > 0) {
                mIndex--
                playCurrentItem()
            }
        }

        override fun onStop() {
            mPlayer.stop()
            setState(PlaybackStateCompat.STATE_STOPPED)
        }

        /** ACTION_RESET drops what a live stream has buffered, then stops. */
        override fun onCustomAction(action: String, extras: Bundle?) {
            if (action == "ACTION_RESET") {
                mPlayer.reset()
                setState(PlaybackStateCompat.STATE_STOPPED)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mSession = MediaSessionCompat(this, "MusicService")
        mSession.setCallback(mCallback)
        mSession.isActive = true
        sessionToken = mSession.sessionToken
        mNotificationManager = MusicNotificationManager(this)

        // prepareAsync in playCurrentItem ends here, so playback starts, and BUFFERING turns to
        // PLAYING, only once the source is ready.
        mPlayer.setOnPreparedListener {
            it.start()
            setState(PlaybackStateCompat.STATE_PLAYING)
        }
        mPlayer.setOnCompletionListener {
            // Same bound as onSkipToNext, so the last item ends in STOPPED rather than in a skip
            // that does nothing.
            if (mIndex < mItems.length() - 1) mCallback.onSkipToNext() else mCallback.onStop()
        }
    }

    override fun onDestroy() {
        mNotificationManager.stopNotification()
        mPlayer.release()
        mSession.release()
        super.onDestroy()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot("root", null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) =
        result.sendResult(mutableListOf())

    fun startForegroundForMusicService(id: Int, notification: Notification) {
        // A bound service must also be started to stay in the foreground.
        ContextCompat.startForegroundService(this, Intent(this, MusicService::class.java))
        startForeground(id, notification)
    }

    fun stopForegroundForMusicService(removeNotification: Boolean) {
        @Suppress("DEPRECATION")
        stopForeground(removeNotification)
    }

    /**
     * reset lets setDataSource run whatever state the player was in; the metadata and the
     * BUFFERING state go out at once, before the prepared listener fires.
     */
    private fun playCurrentItem() {
        val item = mItems.getJSONObject(mIndex)
        mPlayer.reset()
        mPlayer.setDataSource(item.getString("audio"))
        mPlayer.prepareAsync()
        mSession.setMetadata(MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mSectionId)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getString("title"))
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.optString("author"))
            .putString("__SECTION_ID__", mSectionId)
            .putString("__PLAYLIST_ID__", mSectionId)
            .putString("__UNFORMATTED_ID__", item.getString("id"))
            .putString("__LARGE_THUMBNAIL__", item.optString("thumbnail"))
            .build())
        setState(PlaybackStateCompat.STATE_BUFFERING)
    }

    /** Publishes the state, with previous and next only where there is such an item, and the notification. */
    private fun setState(state: Int) {
        mState = state
        var actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_STOP
        // With 3 items, index 0 offers only NEXT, index 1 both, index 2 only PREVIOUS.
        if (mIndex > 0) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        if (mIndex < mItems.length() - 1) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        // Only PLAYING reports the player's position; other states send PLAYBACK_POSITION_UNKNOWN,
        // always at speed 1.
        val position = if (state == PlaybackStateCompat.STATE_PLAYING) mPlayer.currentPosition.toLong()
            else PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN
        mSession.setPlaybackState(PlaybackStateCompat.Builder().setActions(actions).setState(state, position, 1f).build())
        // The notification is refreshed on each state change, with the section id for both
        // arguments.
        mNotificationManager.startNotification(mSectionId, mSectionId)
    }
}
