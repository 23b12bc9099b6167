/*
 * Shows one store story passed in the intent and lets the user queue it for download. onCreate
 * restores the user, reads the "story" extra, fills the title, description and a detail block,
 * starts the cover image load, and wires the download button. The download button hands the story
 * to StoreStoriesDownloader and closes the screen. StoresActivity registers a progress callback
 * while it is resumed, so it is the screen that shows the download's progress.
 */
package com.dantsu.telmi.stores;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;
import com.dantsu.telmi.User;
import com.dantsu.telmi.stores.models.StoreStory;

import components.form.buttons.Button;
import components.formatting.Title;

import lib.helpers.DateHelper;
import lib.helpers.ImageCacheManager;

public class StoreStoryDetailActivity extends GlobalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_story_detail);
        User.setUser((User) this.getIntent().getSerializableExtra("user"));
        this.story = (StoreStory) getIntent().getSerializableExtra("story");

        // Without a story there is nothing to show, so the activity closes before any view is
        // looked up.
        if (this.story == null) {
            this.finish();
            return;
        }

        Title title = findViewById(R.id.title);
        ImageView imageView = findViewById(R.id.image);
        TextView descriptionView = findViewById(R.id.description);
        TextView detailView = findViewById(R.id.detail);
        Button downloadButton = findViewById(R.id.downloadButton);

        // The age comes first as a prefix, so an age of 6 and a title "Le loup" give "6+] Le
        // loup".
        title.setTitle(story.getAge() + "+] " + story.getTitle());
        descriptionView.setText(story.getDescription());
        // Each line is added only when its value is present: text fields must be non-empty and
        // numeric ones non-zero. If every field is missing, the detail view is left empty.
        StringBuilder sbDetail = new StringBuilder();
        if (!story.getAuthor().isEmpty()) {
            sbDetail.append("Auteur : ").append(story.getAuthor()).append("\n");
        }
        if (!story.getDesigner().isEmpty()) {
            sbDetail.append("Illustrateur : ").append(story.getDesigner()).append("\n");
        }
        if (!story.getVoice().isEmpty()) {
            sbDetail.append("Voix : ").append(story.getVoice()).append("\n");
        }
        if (!story.getPublisher().isEmpty()) {
            sbDetail.append("Éditeur : ").append(story.getPublisher()).append("\n");
        }
        if (!story.getCategory().isEmpty()) {
            sbDetail.append("Catégorie : ").append(story.getCategory()).append("\n");
        }
        if (!story.getLicense().isEmpty()) {
            sbDetail.append("Licence : ").append(story.getLicense()).append("\n");
        }
        if (story.getDownloadCount() != 0) {
            sbDetail.append("Téléchargements : ").append(story.getDownloadCount()).append("\n");
        }
        if (story.getVersion() != 0) {
            sbDetail.append("Version : ").append(story.getVersion()).append("\n");
        }
        if (!story.getCreatedAt().isEmpty()) {
            // Dates are appended in French form through DateHelper rather than as the raw ISO
            // text.
            sbDetail.append("Créé le : ").append(DateHelper.convertIsoToFrench(story.getCreatedAt())).append("\n");
        }
        if (!story.getUpdatedAt().isEmpty()) {
            sbDetail.append("Mis à jour le : ").append(DateHelper.convertIsoToFrench(story.getUpdatedAt())).append("\n");
        }
        detailView.setText(sbDetail.toString());

        // The image view keeps its layout default when the story has no image URL; otherwise the
        // loaded bitmap is set through the callback.
        if (story.getImageUrl() != null && !story.getImageUrl().isEmpty()) {
            ImageCacheManager imageCacheManager = new ImageCacheManager(this);
            imageCacheManager.loadImage(story.getImageUrl(), imageView::setImageBitmap);
        }

        downloadButton.setOnClickListener(v -> {
            StoreStoriesDownloader.add(story);
            finish();
        });
    }

    /**
     * Set once in onCreate and read later by the download button's listener.
     */
    private StoreStory story;
}
