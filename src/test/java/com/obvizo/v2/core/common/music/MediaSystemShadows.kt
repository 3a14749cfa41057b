/*
 * Robolectric shadows that connect media sessions and controllers within one test process. Every
 * MediaController that is built registers its shadow in a shared list. Setting a session's
 * metadata pushes it to all registered controllers and fires their metadata-changed callbacks.
 * Each transport command is forwarded to one shared MediaSessionCompat.Callback. The list and the
 * callback live in a companion object and outlast each test, so a test must clear the list and set
 * the callback before use, as MusicNotificationManagerTest.setUp does. The shadows act only when
 * they are listed in @Config(shadows = ...).
 */
package com.obvizo.v2.core.common.music

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession

/**
 * The system's part of media sessions, which Robolectric leaves out: a session's metadata reaches
 * the controllers, and their transport commands reach the session's callback.
 */
@Implements(MediaSession::class)
class SystemMediaSession : ShadowMediaSession() {
    /**
     * Only pushes the metadata to the controllers and stores nothing on the session. With no
     * controller registered, it does nothing.
     */
    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) = controllers.forEach {
        it.setMetadata(metadata)
        it.executeOnMetadataChanged(metadata)
    }

    companion object {
        /**
         * Entries are removed only by clear(), so controllers from an earlier test keep receiving
         * metadata until then.
         */
        val controllers = mutableListOf<ShadowMediaController>()
        /**
         * Any transport command sent before this is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var callback: MediaSessionCompat.Callback
    }
}

@Implements(MediaController::class)
class SystemMediaController : ShadowMediaController() {
    @Implementation
    override fun __constructor__(context: Context, token: MediaSession.Token) {
        super.__constructor__(context, token)
        // Registers the controller only after the base constructor has run.
        SystemMediaSession.controllers += this
    }
}

@Implements(MediaController.TransportControls::class)
class SystemTransportControls {
    /**
     * Reads the companion field on every command, so commands reach whichever callback was
     * assigned last.
     */
    private val callback get() = SystemMediaSession.callback

    /**
     * Each method forwards one TransportControls call to the callback method of the same meaning,
     * with its arguments unchanged.
     */
    @Implementation
    protected fun playFromMediaId(mediaId: String, extras: Bundle?) = callback.onPlayFromMediaId(mediaId, extras)

    @Implementation
    protected fun pause() = callback.onPause()

    @Implementation
    protected fun skipToNext() = callback.onSkipToNext()

    @Implementation
    protected fun skipToPrevious() = callback.onSkipToPrevious()

    @Implementation
    protected fun stop() = callback.onStop()

    @Implementation
    protected fun sendCustomAction(action: String, args: Bundle?) = callback.onCustomAction(action, args)
}
