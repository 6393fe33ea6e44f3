/*
 * Shows albums as a list of cover images in a RecyclerView, with one row per album.
 * onCreateViewHolder goes through createHolder to inflate a row and keep its ImageView, and
 * onBindViewHolder goes through bindHolder. bindHolder builds the image URL from
 * AppConstants.URL_ALBUM_IMAGES and the album's image name, then loads it with Glide. The adapter
 * keeps the caller's list itself, and getAlbumId turns a row position back into that album's id.
 */
package com.syvofen.symphony.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syvofen.symphony.R;
import com.syvofen.symphony.models.Album;
import com.syvofen.symphony.utils.AppConstants;

import java.util.List;

/**Album adapter class for the album cover items on the home screen
 */


public class AlbumAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Album> albums;

    public AlbumAdapter(Context context, List<Album> albums){
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so it names a slot and not an album, and it moves when
        // rows move.
        return position;
    }

    public AlbumHolder createHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_home, parent, false);
        return new AlbumHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an AlbumHolder.
        bindHolder ((AlbumHolder)holder,position);
    }

    public String getAlbumId(int index){
        // index must be in 0..size-1, or List.get throws IndexOutOfBoundsException.
        return  albums.get(index).getAid();
    }


    class AlbumHolder extends  RecyclerView.ViewHolder {

        ImageView  coverImage;

        AlbumHolder( View mView){
            super( mView);
            coverImage     =  (ImageView) mView.findViewById(R.id.imageView_chirstmas_songs);
        }
    }


    //Binding items to image view
    public void bindHolder(final AlbumHolder holder, final int position) {

        // A null name and an empty name both fall through to the placeholder; a name such as
        // "a.jpg" loads URL_ALBUM_IMAGES + "a.jpg".
        if (albums.get(position).getAlbumImage() !=null && !albums.get(position).getAlbumImage().equals("")){
            Glide.with(context).load(AppConstants.URL_ALBUM_IMAGES + albums.get(position).getAlbumImage())
                    .into(holder.coverImage);
        }else {
            Glide.with(context).load(AppConstants.URL_ALBUM_IMAGES + "no_image.png")
                    .into(holder.coverImage);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }


}
