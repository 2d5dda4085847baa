/*
 * Grid adapter that exposes the Teams singleton list in order and shows each team's pick logo.
 * getView inflates a grid item only when it is given no recycled view, and it keeps that item's
 * ImageView in a holder tag. Reused views therefore skip findViewById and only get a new image.
 */
package com.alviria.topfanz.teams;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alviria.topfanz.R;

public class TeamImageAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public TeamImageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return Teams.getInstance().size();
    }

    public Object getItem(int position) {
        return Teams.getInstance().get(position);
    }

    /**
     * The pick logo drawable id doubles as the item id, so item ids are distinct only while each
     * team has its own logo.
     */
    public long getItemId(int position) {
        return Teams.getInstance().get(position).pickFavoriteTeamLogoDrawableId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            v = inflater.inflate(R.layout.activity_favorite_teams_grid_item, parent, false);
            holder.teamIcon = (ImageView) v.findViewById(R.id.picture);
            v.setTag(holder);
        } else {
            v = convertView;
        }

        Team item = (Team) getItem(position);
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.teamIcon.setImageResource(item.pickFavoriteTeamLogoDrawableId);
        return v;
    }

    private class ViewHolder {
        ImageView teamIcon;
    }
}
