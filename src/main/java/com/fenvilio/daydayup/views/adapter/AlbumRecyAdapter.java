/*
 * The photo grid of the notice editor, three tiles to a row: the photos (local files picked now,
 * or server-relative paths kept from the notice), then an add tile ("first_default" when there
 * is no photo, "camera_default" after photos). A tap on a tile reports its index in the list.
 */
package com.fenvilio.daydayup.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.ImageModel;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.views.viewlistener.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the grid as a flat list of ImageModel paths and lays it out in rows of three, each row one
 * holder whose tile k maps back to list position row*3+k. The list from setPath is the only thing
 * that tells a local file from a server path, so it must be set before binding or calling getPics
 * for local photos to load from disk and be left out of the joined string. Neither setter
 * refreshes the view; the caller has to notify after changing the data.
 */
public class AlbumRecyAdapter extends RecyclerView.Adapter<AlbumRecyAdapter.RowHolder> {
    /**
     * View ids of a row's three tiles, indexed by column.
     */
    private static final int[] TILES = {R.id.item_album_tile0, R.id.item_album_tile1, R.id.item_album_tile2};

    private final Context mContext;
    /**
     * Must not be null: counting, joining, sizing and binding all use it without a check.
     */
    private ArrayList<ImageModel> models;
    /**
     * Local paths of the photos picked in this session (the screen's own list).
     */
    private ArrayList<String> path;
    private OnItemClickListener onItemClickListener;

    public AlbumRecyAdapter(Context context, ArrayList<ImageModel> models) {
        this.mContext = context;
        this.models = models;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(ArrayList<ImageModel> models) {
        this.models = models;
    }

    public void setPath(ArrayList<String> path) {
        this.path = path;
    }

    public ArrayList<String> getPath() {
        return path;
    }

    /**
     * The number of photos in the grid, add tiles not counted.
     */
    public int getCurrentPicNums() {
        int n = 0;
        for (ImageModel model : models) {
            // Local and server photos both count; only the two add markers are skipped, so [a.jpg,
            // /sdcard/b.jpg, camera_default] gives 2.
            if (!isAddTile(model.getPath())) {
                n++;
            }
        }
        return n;
    }

    /**
     * The server photos still in the grid, joined with ";" ("" when there is none).
     */
    public String getPics() {
        StringBuilder pics = new StringBuilder();
        for (ImageModel model : models) {
            // With path holding /sdcard/b.jpg, the list [a.jpg, /sdcard/b.jpg, c.jpg,
            // camera_default] yields "a.jpg;c.jpg".
            if (!isAddTile(model.getPath()) && !isLocal(model.getPath())) {
                if (pics.length() > 0) {
                    pics.append(";");
                }
                pics.append(model.getPath());
            }
        }
        return pics.toString();
    }

    private static boolean isAddTile(String p) {
        return "first_default".equals(p) || "camera_default".equals(p);
    }

    private boolean isLocal(String p) {
        // Without a path list every non-marker entry is treated as a server path.
        return path != null && path.contains(p);
    }

    @Override
    public int getItemCount() {
        // Rounds size/3 up: 4 entries need 2 rows, 3 need 1, 0 need none.
        return (models.size() + 2) / 3;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(mContext).inflate(R.layout.item_album_recy, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int row) {
        for (int k = 0; k < 3; k++) {
            // Final per tile so the click reports the position in the list, not the row.
            final int index = row * 3 + k;
            View tile = holder.tiles[k];
            if (index >= models.size()) {
                // INVISIBLE rather than GONE keeps the empty slots' space, so a short last row
                // keeps its tiles in their columns.
                tile.setVisibility(View.INVISIBLE);
                continue;
            }
            tile.setVisibility(View.VISIBLE);
            String p = models.get(index).getPath();
            ImageView img = (ImageView) tile.findViewById(R.id.item_album_img);
            TextView addTv = (TextView) tile.findViewById(R.id.item_album_add_tv);
            if (isAddTile(p)) {
                // Cancels any Glide load still pending on a recycled tile, which could otherwise
                // replace the marker drawable when it finishes.
                Glide.clear(img);
                img.setImageResource("first_default".equals(p) ? R.drawable.first_default : R.drawable.camera_default);
                addTv.setText("first_default".equals(p) ? "添加照片" : "继续添加");
                addTv.setVisibility(View.VISIBLE);
            } else {
                addTv.setVisibility(View.GONE);
                if (isLocal(p)) {
                    Glide.with(mContext).load(new File(p)).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(img);
                } else {
                    // Server paths are relative and get BASE_URL put in front.
                    Glide.with(mContext).load(Constants.BASE_URL + p).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(img);
                }
            }
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, index);
                    }
                }
            });
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final View[] tiles = new View[3];

        RowHolder(View itemView) {
            super(itemView);
            for (int k = 0; k < 3; k++) {
                tiles[k] = itemView.findViewById(TILES[k]);
            }
        }
    }
}
