/*
 * Shows a list of image file paths, passed as the serializable "MediaObjects" extra, in a
 * ViewPager with one ImageView per page. Each page is built on demand: Glide loads the file into a
 * fresh ImageView, which is added to the container and returned as the page key. destroyItem
 * removes that view again, so only the pages the pager keeps alive hold views.
 */
package secureapp.applicationlock.applock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import secureapp.applicationlock.applock.R;

/** The hidden photos full screen, opened at "Position"; swiping shows the others. */
public class FullScreenImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreenimage);
        final ArrayList<String> paths = (ArrayList<String>) getIntent().getSerializableExtra("MediaObjects");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(FullScreenImage.this);
                Glide.with(FullScreenImage.this).load(new File(paths.get(position))).into(imageView);
                container.addView(imageView);
                // Returning the view itself as the page key is what lets isViewFromObject match
                // pages by identity.
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Without a "Position" extra the pager starts at page 0. For example, Position 3 with five
        // paths opens the fourth image.
        pager.setCurrentItem(getIntent().getIntExtra("Position", 0));
    }
}
