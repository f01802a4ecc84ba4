package com.welberex.offerlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welberex.offerlib.images.Base64Images;
import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexBanner;
import com.welberex.offerlib.model.WelberexOffer;
import com.welberex.offerlib.utils.WelberexLog;
import com.welberex.offerlib.utils.ApplicationUtils;

/**
 * Dialog used to show banners over the screen
 * 
 */
final class BannerDialog extends Dialog implements MediaPlayer.OnErrorListener {
    
    /**
     * Padding in dp around the cross close view
     */
    protected static final int CROSS_PADDING_DP = 4;
    
    /**
     * View identifier for main view
     */
    protected static final int MAIN_VIEW_ID = 32167;
    
    /**
     * View identifier for the cross close view
     */
    protected static final int CROSS_VIEW_ID = 32168;
    
    /**
     * View identifier for the progress view
     */
    protected static final int PROGRESS_VIEW_ID = 32169;
    
    /**
     * View identifier for the content view
     */
    protected static final int CONTENT_VIEW_ID = 32170;
    
    /**
     * Identifier of the anchor fired by touching the dialog, awaiting completion
     */
    private String pending;
    
    /**
     * Receives framework callbacks only between onStart and onStop, since it is registered and
     * unregistered there.
     */
    private final WelberexObserver observer = new WelberexObserver.SimpleWelberexObserver() {
        
        @Override
        public void onAnchorCompleted(final String identifier, final WelberexAnchor anchor) {
            WelberexLog.i("Completed anchor " + identifier);
            
            // Only the completion matching the anchor this dialog fired is acted on; completions
            // for other identifiers are logged and otherwise ignored.
            if (anchor != null && TextUtils.equals(pending, identifier)) {
                
                final WelberexBanner banner = anchor.getBanner();
                final WelberexOffer offer = anchor.getOffer();
                
                // A banner takes precedence over an offer when the anchor carries both; either way
                // the dialog is cancelled afterwards.
                if (banner != null) {
                    fireBanner(banner);
                } else if (offer != null) {
                    fireOffer(offer);
                }
                
                // Cancels even when neither banner nor offer is present, so a completed anchor
                // always closes the dialog.
                cancel();
                
            }
            
        }
        
        @Override
        public void onError(final WelberexException error) {
            // Any framework error closes the dialog, whether or not an anchor is pending.
            WelberexLog.e("Error while completing the anchor");
            cancel();
        }
        
    };
    
    /**
     * Creates a banner dialog
     * 
     * @param context
     *            Context of the dialog
     */
    public BannerDialog(final Context context) {
        super(context);
        // Must be requested before setContentView, otherwise the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        final FrameLayout content = new FrameLayout(context);
        
        final ProgressBar progress = new ProgressBar(context);
        // The outer layout takes the content id because setAnchor later looks it up by that id to
        // hold the banner and cross views.
        content.setId(CONTENT_VIEW_ID);
        progress.setId(PROGRESS_VIEW_ID);
        
        progress.setIndeterminate(true);
        
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        
        content.addView(progress, lp);
        
        // The content starts sized to the full display in pixels while the window wraps it, so the
        // spinner is shown before an anchor arrives.
        final LayoutParams params = new ViewGroup.LayoutParams(getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);
        
        setContentView(content, params);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Creates the cross view used to close the dialog
     * 
     * @return Image view created for the cross
     */
    private ImageView createCrossView() {
        final Bitmap bitmap = Base64Images.getBitmap(Base64Images.CROSS);
        
        final ImageView cross = new ImageView(getContext());
        
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Converts the padding to pixels; with density 2.0 the 4 dp padding becomes 8 px, and with
        // 1.5 it rounds 6.0 to 6 px.
        final int padding = Math.round(CROSS_PADDING_DP * density);
        
        cross.setImageBitmap(bitmap);
        cross.setPadding(padding, padding, padding, padding);
        
        cross.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View view) {
                cancel();
            }
        });
        
        return cross;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop so the shared framework does not
        // keep notifying a dialog that is no longer visible.
        WelberexFramework.sharedFramework().registerObserver(observer);
    }
    
    @Override
    protected void onStop() {
        // Unregistered before the superclass stop so no callback arrives while the dialog is
        // stopping.
        WelberexFramework.sharedFramework().unregisterObserver(observer);
        super.onStop();
    }
    
    /**
     * Sets the anchor from which information needs to be get
     * 
     * @param anchor
     *            Anchor from which information has to be get for the dialog
     */
    public void setAnchor(final WelberexAnchor anchor) {
        
        // A null anchor leaves the dialog showing the spinner unchanged.
        if (anchor != null) {
            
            FrameLayout content = (FrameLayout) findViewById(CONTENT_VIEW_ID);
            
            final View main = ViewFactory.createBannerView(getContext(), anchor, this);
            final View cross = createCrossView();
            
            // Only the touch that starts a gesture fires the anchor, so one tap sends one
            // completeOffer call.
            main.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        fireAnchor(anchor);
                    }
                    // Returning false leaves the event unconsumed so the view's own handling still
                    // runs.
                    return false;
                }
            });
            
            // The banner is added before the cross so the cross is drawn above it in the frame
            // layout.
            setMainView(main, content);
            setCrossView(cross, content);
            findViewById(PROGRESS_VIEW_ID).setVisibility(View.GONE);
            
            // Switching the container and window to match parent lets the banner fill the screen
            // once content is present.
            final LayoutParams lp = content.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        
    }
    
    /**
     * Sets the main view on the given container
     * 
     * @param main
     *            View to use inside the container
     * @param container
     *            Container in which the view needs to be added
     */
    private void setMainView(final View main, final ViewGroup container) {
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        
        main.setId(MAIN_VIEW_ID);
        
        // Removes a previously set banner so repeated setAnchor calls replace the view rather than
        // stacking them.
        if (findViewById(MAIN_VIEW_ID) != null) {
            container.removeView(findViewById(MAIN_VIEW_ID));
        }
        
        container.addView(main, lp);
    }
    
    /**
     * Sets the cross view on the given container
     * 
     * @param cross
     *            Cross view to add
     * @param container
     *            Container in which the view needs to be added
     */
    private void setCrossView(final View cross, final ViewGroup container) {
        
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        
        cross.setId(CROSS_VIEW_ID);
        
        // Same replacement rule as the main view, keeping a single cross in the container.
        if (findViewById(CROSS_VIEW_ID) != null) {
            container.removeView(findViewById(CROSS_VIEW_ID));
        }
        
        container.addView(cross, lp);
    }
    
    /**
     * Fires the given anchor
     * 
     * @param anchor
     *            Anchor to fire
     */
    private void fireAnchor(final WelberexAnchor anchor) {
        
        if (anchor != null) {
            // Stored before completing so that onAnchorCompleted can match the identifier it
            // reports against this value.
            pending = anchor.getId();
            WelberexFramework.sharedFramework().completeOffer(pending);
        }
    }
    
    /**
     * Fires the given banner
     * 
     * @param banner
     *            Banner to fire
     */
    private void fireBanner(final WelberexBanner banner) {
        
        // Banners with a null or empty URL are ignored without opening anything.
        if (!TextUtils.isEmpty(banner.getUrl())) {
            ApplicationUtils.openBrowser(getContext(), banner.getUrl());
        }
        
    }
    
    /**
     * Fires the given offer
     * 
     * @param offer
     *            Offer to fire
     */
    private void fireOffer(final WelberexOffer offer) {
        
        ApplicationUtils.openOrInstallApplication(getContext(), offer);
        
    }
    
    @Override
    public void cancel() {
        // Every close path, including the cross, playback errors and anchor completion, goes
        // through here so the framework's banner is removed.
        WelberexFramework.sharedFramework().removeBanner();
        super.cancel();
    }
    
    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        cancel();
        // Returning true marks the playback error as handled after the dialog is closed.
        return true;
    }
}
