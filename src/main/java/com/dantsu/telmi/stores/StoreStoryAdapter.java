/*
 * Binds a list of store stories to list rows. Row views are recycled through a ViewHolder, and
 * each cover image loads asynchronously. An image is applied only if the row still shows the
 * position it was requested for. Each row's check mark comes from the ListView's own checked state
 * in multiple-choice mode, and stories already stored locally are drawn faded.
 */
package com.dantsu.telmi.stores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dantsu.telmi.R;
import com.dantsu.telmi.stores.models.StoreStory;

import java.util.List;

import lib.helpers.ImageCacheManager;

public class StoreStoryAdapter extends BaseAdapter {
    private final StoreStoriesActivity storeStoriesActivity;
    /**
     * Held by reference: the activity mutates this same list and then calls notifyDataSetChanged.
     */
    private List<StoreStory> stories;
    private LayoutInflater inflater;
    private ImageCacheManager imageCacheManager;

    public StoreStoryAdapter(StoreStoriesActivity storeStoriesActivity, List<StoreStory> stories) {
        this.storeStoriesActivity = storeStoriesActivity;
        this.stories = stories;
        this.inflater = LayoutInflater.from(storeStoriesActivity);
        this.imageCacheManager = new ImageCacheManager(storeStoriesActivity);
    }

    @Override
    public int getCount() {
        return this.stories.size();
    }

    @Override
    public Object getItem(int position) {
        return this.stories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is filtered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads choice mode and checked state from the parent, so this adapter only works inside a
        // ListView.
        final ListView list = (ListView) parent;
        final ViewHolder holder;

        // A row is inflated only when none is offered for recycling; recycled rows reuse the views
        // found here.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.activity_store_stories_item, parent, false);

            holder = new ViewHolder();
            holder.id = position;
            holder.imageView = convertView.findViewById(R.id.imageView);
            holder.checkView = convertView.findViewById(R.id.check);
            holder.titleTextView = convertView.findViewById(R.id.story_title);
            holder.categoryTextView = convertView.findViewById(R.id.story_category);
            holder.descriptionTextView = convertView.findViewById(R.id.story_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StoreStory story = this.stories.get(position);

        // Updated on every bind so that a late image for an earlier position is dropped. For
        // example, a row recycled from position 2 to 9 ignores the bitmap that arrives for 2.
        holder.id = position;
        // The age is shown as a prefix, for example "3+] " before the title.
        holder.titleTextView.setText(story.getAge() + "+] "+story.getTitle());
        holder.categoryTextView.setText(story.getCategory());
        holder.descriptionTextView.setText(story.getDescription());
        // Clears the previous row's image while the new one loads.
        holder.imageView.setImageResource(0);


        this.imageCacheManager.loadImage(story.getImageUrl(), bitmap -> {
            if (holder.id == position) {
                holder.imageView.setImageBitmap(bitmap);
            }
        });

        // Outside multiple-choice mode no row is shown as checked, even if stale checked positions
        // remain.
        boolean isChecked = list.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE && list.isItemChecked(position);
        holder.checkView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        convertView.setActivated(isChecked);
        // Stories that already have a local copy are shown at 30% opacity.
        convertView.setAlpha(story.hasLocal() ? 0.3f : 1);

        return convertView;
    }

    static class ViewHolder {
        int id;
        ImageView imageView;
        TextView checkView;
        TextView titleTextView;
        TextView categoryTextView;
        TextView descriptionTextView;
    }
}
