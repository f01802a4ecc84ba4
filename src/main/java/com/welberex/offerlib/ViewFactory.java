/*
 * Builds the content view for a banner anchor: a playing video if its media has one, otherwise an
 * image read from the shared disk cache, otherwise a blank view. The given dialog receives video
 * playback errors, and the caller adds touch handling and layout.
 */
package com.welberex.offerlib;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.welberex.offerlib.cache.SimpleDiskCache;
import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexMedia;
import com.welberex.offerlib.utils.WelberexLog;
import com.welberex.offerlib.utils.DeviceUtils;

import java.io.IOException;

/**
 * Factory to create views
 *
 */
final class ViewFactory {

    /**
     * Private constructor
     */
    private ViewFactory() {
    }

    /**
     * Creates a banner view
     *
     * @param context Context use for the view
     * @param data    Anchor to present to the user
     * @param dialog  Dialog notified of video playback errors
     * @return View suitable for the anchor given
     */
    public static View createBannerView(final Context context, final WelberexAnchor data, final BannerDialog dialog) {
        // media is null when no anchor is given, and the data checks below then fall through to
        // the blank view.
        final WelberexMedia media = data != null ? data.getMedia() : null;
        final View view;

        // Video takes precedence over images when the media has both.
        if (data != null && media.hasVideo()) {

            final VideoView video = new VideoView(context);
            video.setClickable(true);
            video.setEnabled(true);
            video.setZOrderOnTop(true);
            video.setVideoURI(Uri.parse(media.getVideoUrl()));
            // The dialog's onError cancels it and returns true, so a playback failure closes the
            // banner.
            video.setOnErrorListener(dialog);
            video.start();
            view = video;

        } else if (data != null && media.hasImages()) {

            final ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final SimpleDiskCache cache = WelberexFramework.sharedFramework().getCache();

            try {
                if (cache != null) {

                    // The cached image depends on the current orientation: landscape uses the
                    // landscape hash, otherwise the portrait hash.
                    final boolean landscape = DeviceUtils.isLandscape(context);
                    final String mediaHash = landscape ? media.getLandscapeImageHash() : media.getPortraitImageHash();

                    final SimpleDiskCache.BitmapEntry bitmap = cache.getBitmap(mediaHash);

                    // On a cache miss the image view is returned empty rather than failing.
                    if (bitmap != null) {
                        image.setImageBitmap(bitmap.getBitmap());
                    }

                }
            } catch (final IOException e) {
                // A read error is only logged, and the empty image view is still returned.
                WelberexLog.e("Error retrieving image from cache");
            }

            view = image;
        } else {
            view = new View(context);
        }

        return view;
    }
}
