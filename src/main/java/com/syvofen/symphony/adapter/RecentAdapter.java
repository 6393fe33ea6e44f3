/*
 * Shows recently played songs in a RecyclerView, each row with a title and a cover image.
 * onCreateViewHolder inflates a row through createHolder, and onBindViewHolder casts the holder
 * and hands it to bindHolder. bindHolder sets the title and loads the cover with Glide from
 * AppConstants.URL_SONG_IMAGES followed by the song's image name. The list passed to the
 * constructor is kept as is and read on every bind.
 */
package com.syvofen.symphony.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvofen.symphony.R;
import com.syvofen.symphony.models.Song2;
import com.syvofen.symphony.utils.AppConstants;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter {


    private Context context;
    private ArrayList<Song2> recentItems;

    public RecentAdapter(Context context, ArrayList<Song2> recentItems){
        this.context = context;
        this.recentItems  = recentItems;
    }


    @Override
    public int getItemCount() {
        return recentItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row indexes, so they follow the position rather than the song.
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    class RecentHolder extends  RecyclerView.ViewHolder {


        TextView  titleText;
        ImageView coverImage;

        RecentHolder( View view ){
            super( view );
            titleText     =  (TextView) view.findViewById(R.id.textView_latest_list);
            // Both views are looked up once per holder, so a recycled row keeps them and each bind
            // only resets their content.
            coverImage      =  (ImageView) view.findViewById(R.id.imageView_latest_list);
        }

    }



    public RecentHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent, parent, false);
        return new RecentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever builds a RecentHolder.
        bindHolder ((RecentHolder)holder,position);
    }

    public void bindHolder(final RecentHolder holder, final int position) {

        holder.titleText.setText(recentItems.get(position).getTitle());

        // Unlike the album covers, there is no placeholder branch here; the stored image name is
        // appended as it is.
        Glide.with(context).load(AppConstants.URL_SONG_IMAGES + recentItems.get(position).getImage()).into(holder.coverImage);
    }

}
