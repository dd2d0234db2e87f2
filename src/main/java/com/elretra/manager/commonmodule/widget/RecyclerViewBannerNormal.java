/*
 * Fills the banner with one picture per URL. Each call makes a new adapter over the list, loads
 * each page's URL after AppConfig.resolve into that page's image view, and passes taps to the
 * BannerClickListener.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.elretra.manager.commonmodule.R;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * A banner of one picture a page; a tap on a page tells its position.
 */
public class RecyclerViewBannerNormal extends RecyclerViewBannerBase {

    public RecyclerViewBannerNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerData(List<String> urls, final BannerClickListener listener) {
        // The root view of item_banner must be a SimpleDraweeView, because bindItem casts itemView
        // to one.
        NormalAdapter<String> adapter = new NormalAdapter<String>(urls, R.layout.item_banner) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                ((SimpleDraweeView) holder.itemView).setImageURI(Uri.parse(AppConfig.resolve(getData().get(position))));
            }
        };
        // A null listener throws here, because a bound method reference checks its receiver when
        // it is created.
        adapter.setOnItemClickListener(listener::onBannerClick);
        // Replaces any adapter set by an earlier call.
        recyclerView.setAdapter(adapter);
    }
}
