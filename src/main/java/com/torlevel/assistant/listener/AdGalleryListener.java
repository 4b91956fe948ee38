/*
 * The constructor inflates the carousel layout, adds one dot per ad when there is more than one
 * ad, sets the AdAdapter and this listener on the gallery, and moves the selection to the middle
 * of the adapter's range. On each selection, onItemSelected repaints the dots so that the dot of
 * the current ad stands out. AdAdapter maps every position to an ad by modulo and loads its
 * picture through the shared Volley ImageLoader, keeping the request as the view's tag so that a
 * recycled view can cancel it. The caller adds getLayout() to its screen and reaches the gallery
 * through getAdGallery().
 */
package com.torlevel.assistant.listener;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.AdvertisementInfo;
import com.torlevel.assistant.view.AdGallery;

import java.util.List;

/**
 * Builds the ad carousel (layout ad_gallery_view: the AdGallery plus a row of page dots), feeds
 * it the ads' pictures and, when autoPlay is set, has it advance every switchTime ms. With more
 * than one ad the gallery loops: adapter positions run far in both directions and an ad is
 * position % number of ads, which is how the click handler of the caller reads them.
 */
@SuppressWarnings("deprecation")
public class AdGalleryListener implements AdapterView.OnItemSelectedListener {
    private final Context context;
    private final List<AdvertisementInfo> advertisementInfos;
    private final View layout;
    private final AdGallery adGallery;
    private final LinearLayout dots;

    public AdGalleryListener(Context context, List<AdvertisementInfo> advertisementInfos, int switchTime,
            boolean autoPlay) {
        this.context = context;
        this.advertisementInfos = advertisementInfos;
        layout = LayoutInflater.from(context).inflate(R.layout.ad_gallery_view, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adGallery = (AdGallery) layout.findViewById(R.id.adGallery);
        dots = (LinearLayout) layout.findViewById(R.id.ll_ad_dots);

        int size = advertisementInfos.size();
        int dotSize = context.getResources().getDimensionPixelSize(R.dimen.ad_dot_size);
        int dotMargin = context.getResources().getDimensionPixelSize(R.dimen.ad_dot_margin);
        // The size > 1 test in the loop condition means zero or one ad gets no dots, so the row
        // stays empty.
        for (int i = 0; size > 1 && i < size; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.setMargins(dotMargin, 0, dotMargin, 0);
            dots.addView(dot, lp);
        }

        adGallery.setAdapter(new AdAdapter());
        adGallery.setOnItemSelectedListener(this);
        // With a single ad there is nothing to move to, so the selection stays at 0 and auto-play
        // is not started.
        if (size > 1) {
            // Starting halfway through the range lets the user scroll far either way, and
            // subtracting the remainder lines the start up with ad 0; with 4 ads, 1073741823 % 4
            // is 3, so the selection is 1073741820, which is ad 0.
            int middle = Integer.MAX_VALUE / 2;
            adGallery.setSelection(middle - middle % size);
            if (autoPlay) {
                adGallery.startAutoPlay(switchTime);
            }
        }
    }

    public View getLayout() {
        return layout;
    }

    public AdGallery getAdGallery() {
        return adGallery;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The gallery position folds back to an ad index; with 4 ads, position 1073741821 gives ad
        // 1, so dot 1 is highlighted. With one ad there are no dots, and the loop does nothing.
        int current = position % advertisementInfos.size();
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Each dot gets its own drawable, because changing the colour of a shared drawable
            // would change every dot that uses it.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(context.getResources().getColor(
                    i == current ? R.color.ad_dot_selected : R.color.ad_dot_normal));
            dots.getChildAt(i).setBackgroundDrawable(circle);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private class AdAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = advertisementInfos.size();
            // More than one ad gives an almost endless count for looping; one ad gives 1 and an
            // empty list gives 0, so neither scrolls.
            return size > 1 ? Integer.MAX_VALUE : size;
        }

        @Override
        public Object getItem(int position) {
            // Every position, however large, maps to an ad by modulo.
            return advertisementInfos.get(position % advertisementInfos.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // The instanceof test is also false for a null convertView, so a new ImageView is made
            // in that case.
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
                // A recycled view may still be waiting for the picture of another ad.
                ImageLoader.ImageContainer pending = (ImageLoader.ImageContainer) imageView.getTag();
                if (pending != null) {
                    pending.cancelRequest();
                }
            } else {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            AdvertisementInfo info = (AdvertisementInfo) getItem(position);
            // The listener shows ic_launcher while the picture loads and game_icon if it fails;
            // the returned container is kept as the tag so the next reuse can cancel it.
            imageView.setTag(App.mImageLoader.get(info.getPicutureUrl(),
                    ImageLoader.getImageListener(imageView, R.drawable.ic_launcher, R.drawable.game_icon)));
            return imageView;
        }
    }
}
