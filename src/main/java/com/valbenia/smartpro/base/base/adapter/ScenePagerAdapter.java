/*
 * Fills a ViewPager with pages that each show up to three scenes, taking one ScenePagerBean per
 * page. Each page is inflated fresh in instantiateItem and added to the container. Only the slots
 * whose scene is non-null get a name and a Glide-loaded rounded background. A tap on a filled slot
 * passes that scene's id to the OnItemClickListener. Because getItemPosition always reports
 * POSITION_NONE, notifyDataSetChanged makes the pager destroy and rebuild every page from the
 * current list.
 */
package com.valbenia.smartpro.base.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.bean.ScenePagerBean;
import com.valbenia.smartpro.base.scene.utils.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class ScenePagerAdapter extends PagerAdapter {

    /**
     * May be null; getCount then reports zero pages.
     */
    private List<ScenePagerBean> list;
    private Context context;
    private List<View> viewList = new ArrayList<>();
    /**
     * The click handlers call this without a null check, so it must be set through
     * setOnItemClickListener before a filled slot is tapped.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ScenePagerAdapter(Context context, List<ScenePagerBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view is inflated without a parent, so the root's layout attributes are not turned
        // into LayoutParams; it is attached later through container.addView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_homepage_scene, null);
        ImageView bgImage1 = (ImageView) view.findViewById(R.id.homepage_scene_bg1);
        TextView sceneName1 = (TextView) view.findViewById(R.id.homepage_scene_name1);
        ImageView bgImage2 = (ImageView) view.findViewById(R.id.homepage_scene_bg2);
        TextView sceneName2 = (TextView) view.findViewById(R.id.homepage_scene_name2);
        ImageView bgImage3 = (ImageView) view.findViewById(R.id.homepage_scene_bg3);
        TextView sceneName3 = (TextView) view.findViewById(R.id.homepage_scene_name3);
        final ScenePagerBean bean = list.get(position);
        // A slot whose scene is null keeps the layout's default text and image; a bean holding two
        // scenes shows its third slot unfilled.
        if (bean.getScene1() != null) {
            sceneName1.setText(bean.getScene1().getName());
            Glide.with(context).load(bean.getScene1().getBackground()).apply(new RequestOptions().transforms(new CenterCrop(), new GlideCircleTransform(context, R.color.black_overlay, 20.0f))).into(bgImage1);
        }
        if (bean.getScene2() != null) {
            sceneName2.setText(bean.getScene2().getName());
            Glide.with(context).load(bean.getScene2().getBackground()).apply(new RequestOptions().transforms(new CenterCrop(), new GlideCircleTransform(context, R.color.black_overlay, 20.0f))).into(bgImage2);
        }
        if (bean.getScene3() != null) {
            sceneName3.setText(bean.getScene3().getName());
            Glide.with(context).load(bean.getScene3().getBackground()).apply(new RequestOptions().transforms(new CenterCrop(), new GlideCircleTransform(context, R.color.black_overlay, 20.0f))).into(bgImage3);
        }
        // The null check is repeated at click time, so tapping an unfilled slot does nothing.
        bgImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getScene1() != null) {
                    onItemClickListener.onItemClick(bean.getScene1().getId());
                }
            }
        });
        bgImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getScene2() != null) {
                    onItemClickListener.onItemClick(bean.getScene2().getId());
                }
            }
        });
        bgImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getScene3() != null) {
                    onItemClickListener.onItemClick(bean.getScene3().getId());
                }
            }
        });
        container.addView(view);
        // Every created page is added here, and destroyItem takes it out again.
        viewList.add(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
        viewList.remove(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so the pager recreates all pages on each
        // notifyDataSetChanged instead of keeping the old views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, as returned by instantiateItem.
        return view == object;
    }

    public interface OnItemClickListener {
        void onItemClick(String Id);
    }
}
