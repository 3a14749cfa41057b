/*
 * Builds and keeps up to date the media-style notification that puts MusicService in the
 * foreground, and receives the broadcasts its buttons send. The constructor gets the session token
 * and a MediaControllerCompat, creates one broadcast PendingIntent per button action and clears
 * old notifications. startNotification reads the controller's current metadata and playback state,
 * builds the notification, registers the controller callback and this receiver, and then starts
 * the foreground. From then on, the callback rebuilds and reposts it on each state or metadata
 * change. Button taps come back through onReceive as transport-control calls, and stopNotification
 * undoes the registrations and the foreground. The mNotificationDisplayed flag is shared by all of
 * these paths.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.crashlog.manager.GBCrashlogManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * Used both for startForeground and for notify, so each repost replaces the foreground
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 103;
    /**
     * Shared by all five button PendingIntents; they stay distinct because their intent actions
     * differ.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * These strings appear both in the PendingIntents and in the IntentFilter of
     * startNotification, so the two must stay identical.
     */
    private static final String ACTION_PAUSE = "com.obvizo.sampleapp.pause";
    private static final String ACTION_PLAY = "com.obvizo.sampleapp.play";
    private static final String ACTION_PREV = "com.obvizo.sampleapp.prev";
    private static final String ACTION_NEXT = "com.obvizo.sampleapp.next";
    private static final String ACTION_STOP = "com.obvizo.sampleapp.stop";

    /**
     * Set once a notification has been posted and cleared by stopNotification. It decides whether
     * startNotification registers again, whether a new controller gets the callback, and whether
     * setNotificationPlaybackState applies playback timing.
     */
    private boolean mNotificationDisplayed = false;

    private MusicService mMusicService;
    private MediaControllerCompat.TransportControls mTransportControls;

    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;
    private MediaControllerCompat mController;
    private MediaSessionCompat.Token mSessionToken;

    /**
     * Recomputed from metadata on every createNotification. mSectionId is read later by the stop
     * action, and mPlaylistId by startNotification's same-playlist check.
     */
    private boolean mIsLiveStream;
    private String mSectionId;
    private String mPlaylistId;

    private final int mNotificationColor;

    private NotificationManagerCompat mNotificationManager;

    /**
     * Created once in the constructor and reused by every rebuilt notification.
     */
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            int currentState = state.getState();
            // A stopped or idle session leaves the foreground with false, while stopNotification
            // passes true; the notification is still rebuilt below, so it stays with a play
            // button.
            if (currentState == PlaybackStateCompat.STATE_STOPPED || currentState == PlaybackStateCompat.STATE_NONE) {
                mMusicService.stopForegroundForMusicService(false);
            }
            // The play/pause button, ongoing flag and chronometer follow the new state.
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            // Metadata changes, like playback state changes, rebuild and repost the notification.
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            // A destroyed session makes this re-read the service's token, so a replacement session
            // gets a new controller; a RemoteException is ignored here.
            super.onSessionDestroyed();
            try {
                updateSessionToken();
            } catch (RemoteException remoteException) {
            }
        }
    };

    /**
     * startNotification reads from the controller created here, so the service must have a session
     * token when this runs. The callback is not registered yet because mNotificationDisplayed is
     * still false.
     */
    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same action and request
        // code, so stale ones from a previous instance stop working.
        int piflag = IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT);
        // setPackage keeps each broadcast inside this app, matching the not-exported registration
        // in startNotification.
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg), piflag);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg), piflag);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_STOP).setPackage(pkg), piflag);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg), piflag);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE, new Intent(
                ACTION_NEXT).setPackage(pkg), piflag);

        //Dismiss all the notifications when a play service is killed because of some strange case.
        mNotificationManager.cancelAll();
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    public void startNotification(String sectionOpId, String playlistId) {
        // Logged before the checks, so calls that return early are recorded too.
        GBCrashlogManager.INSTANCE.logTimestamp("MusicNotificationManager.startNotification");

        // Without both ids nothing is posted or registered.
        if (sectionOpId == null || playlistId == null) {
            return;
        }

        //If player notification is disabled for this section ID, stop here !
        if (Settings.getGbsettingsSectionsDisablenotificationplayer(sectionOpId)) {
            return;
        }

        // Snapshots are taken here because the callback may not be registered yet, so the fields
        // can be stale or null.
        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();

        // Null when either snapshot is missing; then nothing is registered and the service does
        // not enter the foreground.
        Notification notification = createNotification();

        // Register the callback and receiver unless already displayed for the same playlist
        boolean startForegroundNeeded = true;
        // Example: a second call for the same playlist while displayed skips registration, so the
        // callback and receiver are not added twice; a call for a different playlist registers
        // again.
        if (mNotificationDisplayed && playlistId.equals(mPlaylistId)) {
            startForegroundNeeded = false;
        }

        if (startForegroundNeeded && notification != null) {
            mController.registerCallback(mCb);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_NEXT);
            // Live streams offer stop instead of pause. Both are received, since the current item
            // can change between live and non-live sections without a new registration.
            filter.addAction(ACTION_STOP);
            filter.addAction(ACTION_PAUSE);
            filter.addAction(ACTION_PLAY);
            filter.addAction(ACTION_PREV);
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which is what the
            // package-restricted PendingIntents send.
            ContextCompat.registerReceiver(mMusicService, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (notification != null) {
            mNotificationDisplayed = true;
            // Runs on every successful call, including same-playlist ones, which reposts the
            // current notification.
            mMusicService.startForegroundForMusicService(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Called on every notification build. Recreating an existing channel id does not change its
     * importance. The id is returned unchanged so the builder can use it directly.
     */
    private String createNotificationChannel(String channelId, String channelName) {

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notService = (NotificationManager) GBApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notService.createNotificationChannel(notificationChannel);
        return channelId;
    }
    
    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        // Acts only while displayed, so repeated calls do nothing; the flag is cleared first.
        if (mNotificationDisplayed) {
            mNotificationDisplayed = false;
            mController.unregisterCallback(mCb);
            mMusicService.stopForegroundForMusicService(true);
            // The cancel runs before unregisterReceiver, so the notification goes away even if
            // unregistering throws IllegalArgumentException for a receiver that is not registered.
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
            }
        }
    }

    /**
     * Changes only the flag, without registering anything, which alters what startNotification and
     * stopNotification will do next.
     */
    public void setStarted(boolean started) {
        mNotificationDisplayed = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Intents without an action are ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case ACTION_PLAY:
                // Play restarts the current item by media id rather than calling play(). An id
                // rejected by Utils.isStringValid does nothing, and mMetadata must already be set
                // by an earlier build.
                String mediaId = mMetadata.getDescription().getMediaId();
                if (Utils.isStringValid(mediaId)) {
                    mTransportControls.playFromMediaId(mediaId, null);
                }
                break;
            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;
            case ACTION_STOP:
                // Uses the section id from the last build to choose between the custom
                // "ACTION_RESET" action and a plain stop.
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)) {
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                } else {
                    mTransportControls.stop();
                }
                break;
        }
    }

    /**
     * Update the state based on a change on the session token. Called either
     * when we are running for the first time or when the media session owner
     * has destroyed the session (see {@link MediaControllerCompat.Callback#onSessionDestroyed()})
     */
    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        // True when a token first appears or when it differs from the stored one, including
        // turning null; the same token leaves everything as it is.
        if ((mSessionToken == null && freshToken != null)
                || (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // The callback is registered again only while a notification is shown, so updates
                // continue across a session swap.
                if (mNotificationDisplayed) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        // SINGLE_TOP reuses the splash activity if it is already on top instead of stacking
        // another copy.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The data URI is the deep link, or an empty string when the ids are missing.
        openUI.setData(Uri.parse(createInternalLink(description)));
        return PendingIntent.getActivity(mMusicService, REQUEST_CODE, openUI,
                IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private String createInternalLink(MediaDescriptionCompat description) {
        String sectionId = description.getMediaId();
        // The section part comes from the description's media id, not from the section key.
        // Example: media id "12" and item "a7" give the scheme followed by "#!section=12&item=a7".
        String itemId = mMetadata.getString("__UNFORMATTED_ID__");

        return !TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId)
                ? String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, itemId)
                : "";
    }

    private Notification createNotification() {
        // Both snapshots are required; every caller checks for the null result.
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }
        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        // String.valueOf turns a null section id into "null", so the settings lookup always gets a
        // string; LIVE alone marks a live stream.
        SettingsConstants.ModuleType moduleType = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId));
        mIsLiveStream = moduleType == SettingsConstants.ModuleType.LIVE;

        //  Create the media notifications channel
        String channelId = createNotificationChannel("media_channel", "gb_media_channel");

        //  Create Compat builder with this channel
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, channelId);
        // Index of the play/pause action, 0 or 1 depending on whether previous was added first; it
        // is the only action shown in compact view.
        int playPauseButtonPosition = 0;
        MediaDescriptionCompat description = mMetadata.getDescription();
        Bitmap largeIcon;
        String imageUrl = mMetadata.getString("__LARGE_THUMBNAIL__");

        // A URL tries the album-art cache and falls back to the track icon on a miss; no URL uses
        // the app icon.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            largeIcon = AlbumArtCache.getInstance()
                    .getBigImage(imageUrl);
            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(
                        mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        } else {
            largeIcon = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }

        // Previous and next appear only when the current state advertises those actions.
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
            playPauseButtonPosition = 1;
        }

        addPlayPauseAction(notificationBuilder);

        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        notificationBuilder.setColorized(true);
        notificationBuilder
                .setStyle(new MediaStyle()
                        .setShowActionsInCompactView(
                                playPauseButtonPosition)
                        .setMediaSession(mSessionToken)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(createActionIntent()))
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(largeIcon);

        // This chronometer setting may be changed again by setNotificationPlaybackState.
        if (!mIsLiveStream) {
            notificationBuilder.setUsesChronometer(true);
        }

        // Must run after the builder chain because it overrides the when time, the chronometer and
        // the ongoing flag.
        setNotificationPlaybackState(notificationBuilder);

        return notificationBuilder.build();
    }

    private PendingIntent createActionIntent() {
        // The cancel button sends a media-button broadcast to this package carrying a key-down
        // event with KEYCODE_UNKNOWN.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        // This intent is used as the cancel button's action.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        return PendingIntent.getBroadcast(mMusicService, 0, intent, IntentUtils.getPendingIntentFlags(0));
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        // While playing, live streams get the stop icon and stop intent, others the pause ones,
        // though the label is label_pause for both; any other state shows play.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // On the first startNotification call the flag is still false, so this branch runs and the
        // first posted notification keeps the builder's defaults instead of the timing set below.
        if (mPlaybackState == null || !mNotificationDisplayed) {
            mMusicService.stopForegroundForMusicService(false);
            return;
        }

        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // Example: position 30000 ms sets the when time 30 s in the past, so the chronometer
            // shows 0:30. A negative, unknown position goes to the else branch.
            builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if (!mIsLiveStream) {
                builder.setUsesChronometer(true);
            }
        } else {
            // When not playing, or at an unknown position, the time and chronometer are hidden.
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }
        // Ongoing only while playing, so a paused or stopped notification can be swiped away.
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
