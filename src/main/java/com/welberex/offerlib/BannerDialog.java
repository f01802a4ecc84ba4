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
     * Padding in DPI around the cross close view
     */
    protected static final int CROSS_PADDING_DPI = 4;
    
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
        
        final FrameLayout main = new FrameLayout(context);
        
        final ProgressBar progress = new ProgressBar(context);
        // The outer layout takes the content id because setAnchor later looks it up by that id to
        // hold the banner and cross views.
        main.setId(CONTENT_VIEW_ID);
        progress.setId(PROGRESS_VIEW_ID);
        
        progress.setIndeterminate(true);
        
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        
        main.addView(progress, lp);
        
        // The content starts sized to the full display in pixels while the window wraps it, so the
        // spinner is shown before an anchor arrives.
        final LayoutParams params = new ViewGroup.LayoutParams(getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);
        
        setContentView(main, params);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Creates the cross view used to close the dialog
     * 
     * @return Image view created for the cross
     */
    private ImageView createCrossView() {
        final String base64 = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAJBElEQVR4Xu1aa2xU1xGeszhAshQcbNZO/7AGO0oUqiKlSloJRw6J4kdVxVL4EaU/iggR/IqclhTWa6hbvwMpVvrHlRJEpETKDyM5ieJdR31YgEQSQeqkj6D4wSIo2MZIJlrzCtnbmdFoj+45uxevfBccdWc9e8+9e+71+b6ZM+cxF/5PpSAFKUhBClKQghSkIArukJz6OvFjPDSi1qCGRdMNcHTVhOgw6sCjD4a/+F4SIKDX4qFJgIeVIsCaczpPnJngcrhiHTiaBXDwI3+zAHAYtRfJOLv4CdDAW1G3CmiYmZ6Gk5+dgP/8659wFkHTeSYpDYWYjIc3/Ah+8vjPoHRNiL3DQXaEiFY/iVB5AP87Ai/A4ejf/wrxDwcQ9BmTd5t+xyrA2ooKqP9FI1Rvfoo8hIkQEn6/qAgQqw8ogI1KMXA48t672tKgsuIGTx6ctGdsef6XUP0kEkEfB0bIwxYaI5SPAW4YcRdfnr4EfX86CF+hq0tHXxDTmgwucdfY+fIrUEJdw3EoPtQshATlA/hfUd8kq3/+2SfQ98ZBuDo3x5Dlz5t55UbrzIOI+4JBJuHRx34KKTwXT3j7jhMglh8JiMv/GcGL1TMCVyoX3tnN7avaG4gE6hJMwqUL57bU1VQfgRwlsMA+P6w8wWvgitGzzts2SpFmsJg8i7ztGBJPBigp++F7YpD8EyAyQH0e3T4beCpr4Pqarcq85k2E0l9MwilsQxHKtzdvxA8dOrQ+vwTIUEfRngNeNvCMxAZuo8/MjE2ENwkzl6Zh6bJl5eGHNvTlkQA9yVFKYbSXgGeDN6zuBqu8PlLROHiRQG1gEqhNq0pDT/cPfLAjfx7A4IH6vQx1WcELBgv4fCKzm4jbkqC4Lcf+xvEAVpc90Ipdocx3AsT6WxEETXKsgK6sb83AiuAPYN36Spe7K0M1Y0B18Z4VBFeue5Ag3/3YJrpeXLKmPLiqeGc+PKBJrE8zPMv1s4RsBrL/YC/0vfkW1NbVaZxSMmxOdbju/t5eCAoJABYJpttwm46iF4BiL9hOXuA3AY0Imef2htgW0eAZSFVVFbvnbyPNCLDBpEBE0W9YJ0p1+Z4DJglaMnpB7MP3uVxcEirHwxbfCJAxNkws88LGapIywEPa8lWVVRygAgHSAOxpboa6hnqX22OZr0WiUamnmIRKTYI9uzRpUUArTR4RlixZUoTdwC8CxPoKaEmr8dqWcDWtrLwcAWjwfORyAJqjLVBf3wAiVOZrXEdUiVYigWUPlIOa51z25Kcn6D6KBWGaF/hFQA1C4PV8NlEGMRPjY/B6TxcTJMBcAKN790JDw89JuRxQARM8lw/gMybGxgDF8gK7pNILseDK4mI8bPKLgDAAu1hW9xdxBa2Ph+Kwv7sbiwYJAnbvvn2kXGYNuMG/1tVFz/BaSlvdIIFdlEi/Z+my5QCw0UcCONLmvJoaisegp7tTPAEEqKjuFgZ4gJ6uDrrXBOnNALdxCg9EwFIioNwvAhBADqiNGcFQLAbdHR0ELgsRAl7G+C6sG8d7lIHQ7gberPhJAG9gerPv3ZRYbBA629vTQHU8CLiI6exop7oLWbxjrPqS6y+7977lvhCgAHgo8n93gVD7/EyjrTQhWjABDuqaUCjTD3bZrqKHupYW2sqSnV7gzYxUyqFr6YpRGiIbGjyef3tZW7GO69+4dvU6eEgR5CDYRo1IzY80Jd+19fWwJxoFwcmAU/I7i5Ah5ECkmYmC2GAsE6U58bFt27YpP2JAQnZnAXI0Sm0dgo8weAHoiOW1Cng86vLuSJTvBbojB88rDZXxxW9v3tTW94MAyeAYDfLe1n6mtg5e3RNJgyLVoFPQ1vYHUjxPafBacV0QwWfUe3uacRKuqGCycYeICJj0i4BhhEAZGy+X1F+ypP3N7oiAMS2cgo62Nhj86CPW9vY2JsVhdXvCrt17+FmQkXrHKOk2zn0zO+snAQOIgdJVJu1Zd2+nJidhbGzUBo9qDnWxwUG8hiQY9fDIz5i6OOnyLF0GQ7iNTNTszPQMAIz4QoAkHxKYq6N0ldjC2wvm5pLwalMTAXCBwkkOBzeupwMrXaPf3OBHR2HXK030LEHu5f4c/TlOfXfru1tz31yhm477QYD2AgDO1ZniZPBMR0jYhSQgEHbtnk6a3g6mCWTVuOg3rNNJ3UGDTya5th1jLPfHtj3LJ1cuT5PrJ3EEGPeTgF60DCUqmWVwPLyAxU3CjpdeRIBxFxRDuTQ0FKO6fI8GbzqAY1qfo/8Tm59m75k6d/Y8AMR9zQtIWvow4uZEpe0FZlfQJCSRBFzSaiCiLi/QPFBdvMcGr41v0Y5teoHBz16+NCkToP687Aojw5SSomgrXuBNghTkY4gAti87GrUJ3nR9hyM/Wv8p/u1iYjxB1qcJkO8EiBe0IhTKzVGi0puEzESIgqH6o9FZ4E2m0snSlAOUI0yI9Q/nLTkqCZJ/KKU2Umrsj13teonqkSCxzpT3rMbxTJZqon8daeFM8bWrc8nTpz45SeDR+m/nOzfYSPl5/MfEPjfEdlWxWKawZ56YMcFAmgV8Ok1+C+Xc6FenAWBMg88jAdIValISDwwS7MYaRNj4TXEEuNG9DPDV0u8n/j0yguM+DX3dd+UFCUpJneIXJMx8oS12z8jhJQnjBQkCf35i9PTMhXMEfjuN+3f8FZn48LHnKD9fhIJZWiZB8obytzBx9Ff6FRmckbLbi+WTZHkEP3TXXpIa/vTzR5YHg3+hFLUCxS8u9MtLUhmTnLm9KEWTHBrnaajjaH8dAx71eXH7Jm35u0KA3nrC/Pw7lKIOyB4f5uooXcUZGzvB521y2dnh6a3M8Eh5qPvvxGiCAp5YfnxRvShJ+XlKUVOWVmIBpasoY0Ndg/fteevaFrI0r+flRUmZckN6hoeTHB7nzaFuERGgvYFS1JSlXVlcUkp79Eop82Up9gyxtDHec4lXdbSwobm9AI8LeGZwsRJg7shuWVF8f92q1aUbKF1FGRsiBOy3pXkbi3ZyaDOD1vMS4JICvN8AvpgJsEUSlZskXVXOmlkmRUdQj3Mf91sKUpCCFKQgBSnI/wDRKD0JyeZqIQAAAABJRU5ErkJggg==";
        final Bitmap bitmap = Base64Images.getBitmap(base64);
        
        final ImageView cross = new ImageView(getContext());
        
        final float dpi = getContext().getResources().getDisplayMetrics().density;
        // Converts the padding to pixels; with density 2.0 the 4 dp padding becomes 8 px, and with
        // 1.5 it rounds 6.0 to 6 px.
        final int padding = Math.round(CROSS_PADDING_DPI * dpi);
        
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
            
            FrameLayout verticalLayout = (FrameLayout) findViewById(CONTENT_VIEW_ID);
            
            final View main = ViewFactory.createBannerView(getContext(), anchor, BannerDialog.this);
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
            setMainView(main, verticalLayout);
            setCrossView(cross, verticalLayout);
            findViewById(PROGRESS_VIEW_ID).setVisibility(View.GONE);
            
            // Switching the container and window to match parent lets the banner fill the screen
            // once content is present.
            final LayoutParams lp = verticalLayout.getLayoutParams();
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
        final LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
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
        
        final LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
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
