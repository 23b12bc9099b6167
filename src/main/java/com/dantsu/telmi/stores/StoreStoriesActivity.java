/*
 * Shows the stories listed by a store's JSON URL, filters them by a search, and lets the user
 * multi-select stories to queue for download. The full list (stories) and the shown list
 * (storiesFiltered) are filled together from the fetch. The adapter holds storiesFiltered by
 * reference, so each change is followed by notifyDataSetChanged. Selection mode is simply the
 * ListView's choice mode being MULTIPLE: a long press enters it, and the back key or the download
 * icon leaves it. While the activity is resumed, it receives the downloader's progress through a
 * callback that it registers in onResume and clears in onPause.
 */
package com.dantsu.telmi.stores;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;
import com.dantsu.telmi.User;
import com.dantsu.telmi.stores.helpers.StoreStoriesLocal;
import com.dantsu.telmi.stores.layouts.StoreStoriesDownloadProgressLayout;
import com.dantsu.telmi.stores.models.StoreStory;

import components.formatting.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lib.dialogs.dialogform.DialogForm;
import lib.dialogs.dialogform.DialogFormInputText;
import lib.helpers.BitmapHelper;
import lib.helpers.ImageCacheManager;
import lib.helpers.ToastHelper;
import lib.helpers.WebLinkHelper;
import lib.network.HttpGetAsync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreStoriesActivity extends GlobalActivity {

    /**
     * Read from the "store_url" extra. When it is null, the activity closes before fetching
     * anything.
     */
    private String storeUrl;
    private ImageView banner;
    private Title title;
    private TextView downloadIcon;
    private ListView listView;
    private StoreStoriesDownloadProgressLayout progressLayout;
    private boolean isPortraitMode;
    /**
     * The last search query; it pre-fills the search dialog the next time the dialog opens.
     */
    private String searchText = "";

    /**
     * Every story from the store, unfiltered. The background local check and the download-complete
     * handler both update these stories.
     */
    private List<StoreStory> stories;
    /**
     * The stories currently shown. Row positions and checked positions index this list, not
     * stories.
     */
    private List<StoreStory> storiesFiltered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_stores_stories);

        // Downloads are saved under ProjectPathHelper.getUserDirectory, which reads this global
        // user, so it must be set before any story is queued.
        User.setUser((User) this.getIntent().getSerializableExtra("user"));
        this.storeUrl = this.getIntent().getStringExtra("store_url");
        this.isPortraitMode = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        this.banner = this.findViewById(R.id.banner);

        // In landscape the banner's width and height are swapped so that it sits beside the list.
        // In portrait the banner bitmap is instead rotated 90 degrees when it loads.
        if (!this.isPortraitMode) {
            LinearLayout listViewContainer = this.findViewById(R.id.listViewContainer);
            listViewContainer.setOrientation(LinearLayout.HORIZONTAL);
            this.banner.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            this.banner.getLayoutParams().height,
                            this.banner.getLayoutParams().width
                    )
            );
        }

        this.title = this.findViewById(R.id.title);
        this.title.setTitle("Liste des histoires");
        this.title.resetIcons();

        this.title.addIcon("\uf002", v -> {
            // The lambda can only capture effectively final locals, so a StringBuilder holds the
            // text: the field's validate callback writes it, and then the form's validate callback
            // searches with it.
            final StringBuilder searchTextRef = new StringBuilder();
            DialogForm form = new DialogForm("Rechercher :")
                    .addField(new DialogFormInputText("Mots-clés")
                            .setValue(StoreStoriesActivity.this.searchText)
                            .setOnValidate(text -> {
                                searchTextRef.setLength(0);
                                searchTextRef.append(text);
                            })
                    )
                    .setOnValidate(
                            () -> {
                                StoreStoriesActivity.this.searchStories(searchTextRef.toString());
                                return true;
                            }
                    );
            form.show();
        });

        // getStoriesSelected runs before disableSelectionMode because it returns nothing once the
        // choices are cleared and the mode is NONE.
        this.downloadIcon = this.title.addIcon("\uf019", v -> {
            StoreStoriesDownloader.add(StoreStoriesActivity.this.getStoriesSelected().toArray(new StoreStory[0]));
            StoreStoriesActivity.this.disableSelectionMode();
        });
        // Hidden until a long press turns on selection mode.
        this.downloadIcon.setVisibility(View.GONE);

        this.listView = this.findViewById(R.id.listView);
        this.progressLayout = this.findViewById(R.id.progress);

        // The choice mode doubles as the selection-mode flag, so the activity starts in normal
        // mode.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        this.stories = new ArrayList<>();
        this.storiesFiltered = new ArrayList<>();
        // An empty list has an adapter too, so a search or a selection made before the store data
        // arrives refreshes it rather than failing.
        this.listView.setAdapter(new StoreStoryAdapter(this, this.storiesFiltered));

        // The adapter is already set, so finishing here leaves no half-built list. The return also
        // skips the listeners and the fetch.
        if (this.storeUrl == null) {
            ToastHelper.createLong("URL du store invalide");
            this.finish();
            return;
        }

        // A long press anywhere on the list switches to multiple choice.
        final GestureDetector gestureDetector = new GestureDetector(
                this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        StoreStoriesActivity.this.enableSelectionMode();
                    }
                }
        );

        // The detector's result is returned as the consumed flag, so any event it does not consume
        // still reaches the list's own click and scroll handling.
        this.listView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        // In selection mode the ListView toggles the item's checked state itself, and the refresh
        // redraws the check marks. Otherwise the tap opens the tapped story.
        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            if (StoreStoriesActivity.this.isSelectionMode()) {
                ((StoreStoryAdapter) StoreStoriesActivity.this.listView.getAdapter()).notifyDataSetChanged();
            } else {
                // The position indexes storiesFiltered, because that is the list the adapter
                // shows.
                StoreStoriesActivity.this.openStory(StoreStoriesActivity.this.storiesFiltered.get(position));
            }
        });

        this.downloadStoreData();
    }

    @Override
    public void onResume() {
        // Registering the callback makes the downloader replay its current state at once. An empty
        // queue calls onStoriesComplete, which hides the progress bar; a running download shows
        // its last percentage.
        StoreStoriesDownloader.setProgressCallback(new StoreStoriesDownloader.ProgressCallback() {
            @Override
            public void onStoriesUpdate(StoreStory story, int storiesLength) {
                // storiesLength counts the story being downloaded, so subtracting one gives the
                // number waiting; for example, 3 gives "2 histoire(s) en file d'attente".
                StoreStoriesActivity.this.progressLayout
                        .setMessage((storiesLength - 1) + " histoire(s) en file d'attente.\nTéléchargement de '" + story.getTitle()  + "'...")
                        .setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(StoreStory story, int storiesLength, int progress) {
                StoreStoriesActivity.this.progressLayout
                        .setMessage((storiesLength - 1) + " histoire(s) en file d'attente.\nTéléchargement de '" + story.getTitle()  + "'...")
                        .setProgress(progress, 100)
                        .setVisibility(View.VISIBLE);
            }

            @Override
            public void onStoryComplete(StoreStory story) {
                ToastHelper.createLong("L'histoire '" + story.getTitle() + "' a été téléchargée avec succès.");

                // If no story in the list equals the finished one, the story with the same UUID is
                // flagged instead; otherwise the passed object itself is flagged. The adapter
                // refresh then dims the row.
                if (!StoreStoriesActivity.this.stories.contains(story)) {
                    for (int i = 0; i < StoreStoriesActivity.this.stories.size(); ++i) {
                        StoreStory s = StoreStoriesActivity.this.stories.get(i);
                        if (s.getUuid().equals(story.getUuid())) {
                            s.setHasLocal(true);
                            break;
                        }
                    }
                } else {
                    story.setHasLocal(true);
                }

                ((StoreStoryAdapter) StoreStoriesActivity.this.listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onStoriesComplete() {
                StoreStoriesActivity.this.progressLayout.setVisibility(View.GONE);
            }
        });

        super.onResume();
    }

    @Override
    public void onPause() {
        // Clears the callback so that progress posted while the activity is paused does not touch
        // its views.
        StoreStoriesDownloader.setProgressCallback(null);

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and clears the checks; only a second press leaves the
        // activity.
        if (this.isSelectionMode()) {
            this.disableSelectionMode();
            return;
        }

        super.onBackPressed();
    }

    private void openStory(StoreStory story) {
        Intent intent = new Intent(StoreStoriesActivity.this, StoreStoryDetailActivity.class);
        // The user and the story travel as Serializable extras, so the detail screen receives its
        // own copies of them.
        intent.putExtra("user", User.getUser());
        intent.putExtra("story", story);
        this.startActivity(intent);
    }

    public boolean isSelectionMode() {
        return this.listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
    }

    public void enableSelectionMode() {
        this.downloadIcon.setVisibility(View.VISIBLE);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    public void disableSelectionMode() {
        this.downloadIcon.setVisibility(View.GONE);
        // Choices are cleared before the mode goes back to NONE, and the refresh then hides every
        // check mark.
        this.listView.clearChoices();
        this.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        ((StoreStoryAdapter) StoreStoriesActivity.this.listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Outside selection mode this returns an empty list. Each checked position i maps to
     * storiesFiltered.get(i).
     */
    private List<StoreStory> getStoriesSelected() {
        List<StoreStory> stories = new ArrayList<>();
        if (this.isSelectionMode()) {
            for (int i=0 ; i < this.listView.getCount() ; ++i) {
                if (this.listView.isItemChecked(i)) {
                    stories.add(this.storiesFiltered.get(i));
                }
            }
        }
        return stories;
    }


    /**
     * Expects a JSON object with a "banner" (image, background, link) and a "data" array of
     * stories. A missing key throws JSONException, and the catch shows a parsing toast. The banner
     * is read first, so a bad banner leaves the list unfilled.
     */
    private void downloadStoreData() {
        new HttpGetAsync()
                .execute(new HttpGetAsync.Param(this.storeUrl, new HttpGetAsync.OnFinishProcess() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (json != null) {
                            try {
                                JSONObject banner = json.getJSONObject("banner");
                                ImageCacheManager banner_imageCacheManager = new ImageCacheManager(StoreStoriesActivity.this);
                                banner_imageCacheManager.loadImage(banner.getString("image"), bitmap -> {
                                    // The image loads asynchronously, so isPortraitMode is checked
                                    // when the bitmap arrives.
                                    if (StoreStoriesActivity.this.isPortraitMode) {
                                        bitmap = BitmapHelper.rotate(bitmap, 90);
                                    }
                                    StoreStoriesActivity.this.banner.setImageBitmap(bitmap);
                                });
                                StoreStoriesActivity.this.banner.setBackgroundColor(Color.parseColor(banner.getString("background")));
                                StoreStoriesActivity.this.banner.setOnClickListener(v -> {
                                    try {
                                        // The link is read only when the banner is tapped, so a
                                        // missing "link" is just logged at that point.
                                        WebLinkHelper.open(banner.getString("link"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                });

                                JSONArray data = json.getJSONArray("data");
                                // Both lists restart from the fetched data, so every story is
                                // shown again whatever searchText holds.
                                StoreStoriesActivity.this.stories.clear();
                                StoreStoriesActivity.this.storiesFiltered.clear();

                                for (int i = 0; i < data.length(); ++i) {
                                    JSONObject storeStoryJson = data.getJSONObject(i);
                                    StoreStory storeStory = new StoreStory(storeStoryJson);
                                    StoreStoriesActivity.this.stories.add(storeStory);
                                    StoreStoriesActivity.this.storiesFiltered.add(storeStory);
                                }

                                // The adapter set in onCreate keeps storiesFiltered by
                                // reference, so it is only notified, as searchStories does.
                                final StoreStoryAdapter adapter =
                                        (StoreStoryAdapter) StoreStoriesActivity.this.listView.getAdapter();
                                adapter.notifyDataSetChanged();

                                // Checking local copies is done off the UI thread. A story counts
                                // as local only when a copy with the same UUID and the same
                                // version exists, so a newer store version is not dimmed.
                                new Thread(() -> {
                                    StoreStoriesLocal.loadUUID();
                                    for (int i = 0; i < StoreStoriesActivity.this.stories.size(); ++i) {
                                        StoreStory storeStory = StoreStoriesActivity.this.stories.get(i);
                                        storeStory.setHasLocal(
                                            StoreStoriesLocal.hasLocalStory(storeStory.getUuid(), storeStory.getVersion())
                                        );
                                    }
                                    // The adapter change is posted back to the UI thread because
                                    // list views may only be updated there.
                                    StoreStoriesActivity.this.runOnUiThread(adapter::notifyDataSetChanged);
                                }).start();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastHelper.createLong("Erreur de parsing JSON");
                            }
                        } else {
                            ToastHelper.createLong("Impossible de charger les données");
                        }
                    }

                    @Override
                    public void onError() {
                        ToastHelper.createLong("Erreur de connexion");
                    }
                }));
    }

    private void searchStories(String text) {
        // Kept so the next search dialog opens with this text.
        this.searchText = text;
        // Every non-alphanumeric character is escaped so the text is matched literally, and the .*
        // on both sides turns matches() into a substring test, across line breaks too. For
        // example, "c++" becomes ".*c\+\+.*". Empty text keeps every story.
        Pattern pattern = Pattern.compile(".*"+text.trim().replaceAll("[^a-zA-Z0-9]", "\\\\$0")+".*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        // Checked positions index the list being replaced, so they are cleared with it.
        this.listView.clearChoices();
        this.storiesFiltered.clear();
        // A story is kept if its title, description or category contains the text.
        for (StoreStory story : this.stories) {
            if(
                    pattern.matcher(story.getTitle()).matches() ||
                            pattern.matcher(story.getDescription()).matches() ||
                            pattern.matcher(story.getCategory()).matches()
            ) {
                this.storiesFiltered.add(story);
            }
        }
        ((StoreStoryAdapter) this.listView.getAdapter()).notifyDataSetChanged();
    }
}
