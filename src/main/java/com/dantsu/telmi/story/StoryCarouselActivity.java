/*
 * Shows the user's downloaded stories as a five-slot rotating carousel, plays the centred story's
 * title audio, and opens the reader or a delete dialog for it. loadStories scans the user
 * directory into storyList, setupStoryViews fills the five slots by index relative to the
 * selection, and moveStories with computeImagePosition lay the covers out by angle. Touches go
 * through a gesture detector that drags the covers or starts a fling, and a handler loop calls
 * onFrameRendered about every 20 ms to slow the fling, snap the centre cover back to rest and then
 * restart the audio. storyPositionSelected and storyIndexSelected are the state these methods
 * share. Loading waits for the first layout after onResume, because every size derives from the
 * measured container.
 */
package com.dantsu.telmi.story;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;
import com.dantsu.telmi.User;
import com.dantsu.telmi.helpers.ProjectPathHelper;
import com.dantsu.telmi.stores.StoreStoriesDownloader;
import com.dantsu.telmi.stores.StoresActivity;
import com.dantsu.telmi.stores.layouts.StoreStoriesDownloadProgressLayout;
import com.dantsu.telmi.stores.models.StoreStory;

import components.form.buttons.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.dialogs.DialogOptions;
import lib.dialogs.DialogProgressIndeterminate;
import lib.helpers.FileHelper;
import lib.helpers.PixelsHelper;
import lib.helpers.ToastHelper;

public class StoryCarouselActivity extends GlobalActivity {
    /**
     * Bound to the main looper, so the frame runnable and each of its reposts run on the UI thread
     * where the views are changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null whenever nothing is loaded: stopAudio and the completion listener release the player
     * and clear this field.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Set in the first global layout after onResume, together with the width, height and the two
     * fields derived from them below; until then each is zero.
     */
    private boolean screenPortrait = true;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Width of the front cover: 0.9 of the inner width in portrait, 0.8 of the inner height in
     * landscape.
     */
    private double imageMaxWidth = 0;
    /**
     * Fling speed in pixels per second along the scroll axis, reduced every frame; zero means no
     * fling is running.
     */
    private float animationVelocity = 0;
    /**
     * Eight times the long side of the container, used to normalise animationVelocity in
     * onFrameRendered.
     */
    private float maxAnimationVelocity = 0;
    /**
     * Angle in degrees of the centre cover from its rest spot; slots sit 36 degrees apart and
     * moveStories shifts covers once this passes 18 either way.
     */
    private double storyPositionSelected = 0;
    /**
     * Index in storyList of the story shown in the centre slot (slot 3).
     */
    private int storyIndexSelected = 0;
    /**
     * True while a finger is on the container: set in onDown, cleared on up, cancel or click; the
     * settling phase waits for it to drop.
     */
    private boolean isScrolling = false;
    private boolean isMoving = false;
    /**
     * Set when a press starts on the centre image; scrolling, flinging, or a press that stops a
     * running fling clears it, so only a plain tap or hold opens the story or the delete dialog.
     */
    private boolean storyClicked = false;


    private TextView pageTextView;
    private RelativeLayout containerLayout;
    private StoreStoriesDownloadProgressLayout progressLayout;
    /**
     * Slots 1 to 5 show the stories at relative indexes -2 to 2, so slot 3 is the centre.
     */
    private FrameLayout layoutStory1;
    private FrameLayout layoutStory2;
    private FrameLayout layoutStory3;
    private FrameLayout layoutStory4;
    private FrameLayout layoutStory5;
    private ImageView imageViewStory1;
    private ImageView imageViewStory2;
    private ImageView imageViewStory3;
    private ImageView imageViewStory4;
    private ImageView imageViewStory5;
    private TextView pauseStory1;
    private TextView pauseStory2;
    private TextView pauseStory3;
    private TextView pauseStory4;
    private TextView pauseStory5;


    private Button playButton;
    /**
     * Non-null only while the frame loop is scheduled; it serves as the running flag and as the
     * identity each run checks before reposting.
     */
    private Runnable frameRunnable;
    /**
     * Rebuilt on each loadStories call.
     */
    private List<StoryItem> storyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_carousel_stories);
        // The user passed by the starting intent becomes the global user, which the store button
        // hands on to StoresActivity.
        User.setUser((User) this.getIntent().getSerializableExtra("user"));

        this.containerLayout = this.findViewById(R.id.stories_carousel);
        this.progressLayout = this.findViewById(R.id.stories_carousel_download_progress);
        this.playButton = this.findViewById(R.id.stories_carousel_button_play);
        this.playButton.setOnClickListener(view -> this.runStoryActivity());

        this.findViewById(R.id.stories_carousel_button_store).setOnClickListener(view -> {
            Intent intent = new Intent(StoryCarouselActivity.this, StoresActivity.class);
            intent.putExtra("user", User.getUser());
            StoryCarouselActivity.this.startActivity(intent);
        });

        this.pageTextView = this.findViewById(R.id.stories_carousel_page);

        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with no parent, so addView gives each slot the container's default
        // RelativeLayout params, which computeImagePosition later casts and edits.
        this.layoutStory1 = (FrameLayout) inflater.inflate(R.layout.activity_carousel_story, null);
        this.imageViewStory1 = this.layoutStory1.findViewById(R.id.image);
        this.pauseStory1 = this.layoutStory1.findViewById(R.id.pause);
        this.containerLayout.addView(this.layoutStory1);

        this.layoutStory2 = (FrameLayout) inflater.inflate(R.layout.activity_carousel_story, null);
        this.imageViewStory2 = this.layoutStory2.findViewById(R.id.image);
        this.pauseStory2 = this.layoutStory2.findViewById(R.id.pause);
        this.containerLayout.addView(this.layoutStory2);

        this.layoutStory3 = (FrameLayout) inflater.inflate(R.layout.activity_carousel_story, null);
        this.imageViewStory3 = this.layoutStory3.findViewById(R.id.image);
        this.pauseStory3 = this.layoutStory3.findViewById(R.id.pause);
        this.containerLayout.addView(this.layoutStory3);

        this.layoutStory4 = (FrameLayout) inflater.inflate(R.layout.activity_carousel_story, null);
        this.imageViewStory4 = this.layoutStory4.findViewById(R.id.image);
        this.pauseStory4 = this.layoutStory4.findViewById(R.id.pause);
        this.containerLayout.addView(this.layoutStory4);

        this.layoutStory5 = (FrameLayout) inflater.inflate(R.layout.activity_carousel_story, null);
        this.imageViewStory5 = this.layoutStory5.findViewById(R.id.image);
        this.pauseStory5 = this.layoutStory5.findViewById(R.id.pause);
        this.containerLayout.addView(this.layoutStory5);

        // Must come after the slots exist, because the detector setup attaches a listener to
        // imageViewStory3.
        this.setupGestureDetector();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only while resumed and cleared in onPause; both progress events show the
        // downloader's story count, and each finished story reloads the list so it appears at
        // once.
        StoreStoriesDownloader.setProgressCallback(new StoreStoriesDownloader.ProgressCallback() {
            @Override
            public void onStoriesUpdate(StoreStory story, int storiesTotal) {
                StoryCarouselActivity.this.progressLayout
                        .setMessage(String.valueOf(storiesTotal))
                        .setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(StoreStory story, int storiesTotal, int progress) {
                StoryCarouselActivity.this.progressLayout
                        .setMessage(String.valueOf(storiesTotal))
                        .setProgress(progress, 100)
                        .setVisibility(View.VISIBLE);
            }

            @Override
            public void onStoryComplete(StoreStory story) {
                ToastHelper.createLong("L'histoire '" + story.getTitle() + "' a été téléchargée avec succès.");
                StoryCarouselActivity.this.loadStories();
            }

            @Override
            public void onStoriesComplete() {
                StoryCarouselActivity.this.progressLayout.setVisibility(View.GONE);
            }
        });

        // The container has no size until it is laid out, so this listener waits for a layout,
        // removes itself so it runs once per resume, then sizes everything and loads the stories.
        // Example: an inner area of 1080 by 1920 is portrait, giving imageMaxWidth 972 and
        // maxAnimationVelocity 15360.
        this.containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                StoryCarouselActivity.this.containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                StoryCarouselActivity.this.screenWidth = StoryCarouselActivity.this.containerLayout.getWidth() - StoryCarouselActivity.this.containerLayout.getPaddingStart() - StoryCarouselActivity.this.containerLayout.getPaddingEnd();
                StoryCarouselActivity.this.screenHeight = StoryCarouselActivity.this.containerLayout.getHeight() - StoryCarouselActivity.this.containerLayout.getPaddingBottom() - StoryCarouselActivity.this.containerLayout.getPaddingTop();
                StoryCarouselActivity.this.screenPortrait = StoryCarouselActivity.this.screenHeight > StoryCarouselActivity.this.screenWidth;
                if (StoryCarouselActivity.this.screenPortrait) {
                    StoryCarouselActivity.this.imageMaxWidth = 0.9 * StoryCarouselActivity.this.screenWidth;
                    StoryCarouselActivity.this.maxAnimationVelocity = 8 * StoryCarouselActivity.this.screenHeight;
                } else {
                    StoryCarouselActivity.this.imageMaxWidth = 0.8 * StoryCarouselActivity.this.screenHeight;
                    StoryCarouselActivity.this.maxAnimationVelocity = 8 * StoryCarouselActivity.this.screenWidth;
                }

                RelativeLayout.LayoutParams playButtonLayoutParams = (RelativeLayout.LayoutParams) StoryCarouselActivity.this.playButton.getLayoutParams();
                // Centred across; the front cover's half-height is 0.757576 / 2 ≈ 0.379 of its
                // width, so a top margin of half the height plus 0.375 of imageMaxWidth puts the
                // button just above the cover's lower edge.
                playButtonLayoutParams.leftMargin = (int) ((StoryCarouselActivity.this.screenWidth / 2.0) - (StoryCarouselActivity.this.playButton.getWidth() / 2.0));
                playButtonLayoutParams.topMargin = (int) (StoryCarouselActivity.this.screenHeight / 2.0 + StoryCarouselActivity.this.imageMaxWidth * 0.375);

                StoryCarouselActivity.this.loadStories();
            }
        });
        // Forces a layout pass so the listener above fires on resume even when nothing else
        // changed.
        this.containerLayout.requestLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears all motion state and stops the loop and the audio so nothing animates or plays
        // while hidden; the callback is dropped so downloads stop touching this activity's views.
        this.animationVelocity = 0;
        this.isMoving = false;
        this.isScrolling = false;
        this.playButton.setVisibility(View.VISIBLE);
        this.stopAudio();
        this.stopScrollAnimation();
        StoreStoriesDownloader.setProgressCallback(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onRestoreInstanceState before onResume; the next loadStories keeps it,
        // wrapped to the new list size by getStoryIndex(0).
        outState.putInt("storySelected", this.storyIndexSelected);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.storyIndexSelected = savedInstanceState.getInt("storySelected");
    }

    @Override
    public void onBackPressed() {
        // Back is refused for as long as the downloader reports a download in progress.
        if (StoreStoriesDownloader.isDownloading()) {
            ToastHelper.createLong("Retour impossible : Téléchargement d'histoire en cours...");
            return;
        }
        super.onBackPressed();
    }

    /**
     * Called on every scroll and fling event; it hides the play button and silences the title
     * audio while covers move.
     */
    private void startMoving() {
        this.isMoving = true;
        this.playButton.setVisibility(View.GONE);
        this.stopAudio();
    }

    /**
     * The isMoving guard makes this act once per motion, although onFrameRendered calls it on
     * every settling frame; the snap-back moves toward zero within 18 degrees, so the story whose
     * audio starts here stays centred.
     */
    private void stopMoving() {
        if (this.isMoving) {
            this.isMoving = false;
            this.playButton.setVisibility(View.VISIBLE);

            StoryItem storyItem = this.storyList.get(this.storyIndexSelected);
            this.playAudio(storyItem.audioPath);
        }
    }

    private void displayPage() {
        // One-based, e.g. index 2 of 7 stories reads "3 / 7".
        this.pageTextView.setText((this.storyIndexSelected + 1) + " / " + this.storyList.size());
    }

    private void setupGestureDetector() {
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The centre image sees the press before the container, so a press that only stops
                // a running fling undoes the flag that image has just set.
                if (StoryCarouselActivity.this.animationVelocity != 0) {
                    StoryCarouselActivity.this.storyClicked = false;
                    StoryCarouselActivity.this.animationVelocity = 0;
                }
                StoryCarouselActivity.this.isScrolling = true;
                // Returning false keeps the container's own touch handling going, so its click
                // listener can still fire on release.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Only a hold that started on the centre cover offers the dialog; the story to
                // delete is read from storyIndexSelected when the option is chosen.
                if (StoryCarouselActivity.this.storyClicked) {
                    StoryCarouselActivity.this.storyClicked = false;
                    final DialogOptions dialogOptions = new DialogOptions("Que voulez vous faire ?");
                    dialogOptions.addOption(
                            "Supprimer",
                            "\uf1f8",
                            view -> {
                                StoryCarouselActivity.this.deleteStory(StoryCarouselActivity.this.storyIndexSelected);
                                dialogOptions.dismiss();
                            }
                    ).show();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                StoryCarouselActivity.this.storyClicked = false;
                // With zero or one story there is nothing to rotate.
                if (StoryCarouselActivity.this.storyList.size() <= 1) {
                    return false;
                }
                // Only the axis the wheel turns on counts: vertical in portrait, horizontal in
                // landscape.
                StoryCarouselActivity.this.animationVelocity = StoryCarouselActivity.this.screenPortrait ? velocityY : velocityX;
                StoryCarouselActivity.this.startMoving();
                StoryCarouselActivity.this.startScrollAnimation();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                StoryCarouselActivity.this.storyClicked = false;
                if (StoryCarouselActivity.this.storyList.size() <= 1) {
                    return false;
                }
                if (StoryCarouselActivity.this.screenPortrait) {
                    // Scroll distances are old minus new position, hence the minus sign; a drag
                    // across the whole side turns the wheel 200 degrees. Example: dragging 96 px
                    // down on a 1920 px height gives distanceY -96 and an offset of 10 degrees.
                    StoryCarouselActivity.this.moveStories(-200 * distanceY / StoryCarouselActivity.this.screenHeight);
                } else {
                    StoryCarouselActivity.this.moveStories(-200 * distanceX / StoryCarouselActivity.this.screenWidth);
                }
                StoryCarouselActivity.this.startMoving();
                // Starts the loop, or leaves the running one alone, so covers settle once the
                // finger lifts.
                StoryCarouselActivity.this.startScrollAnimation();
                return false;
            }
        });

        this.containerLayout.setOnTouchListener((view, motionEvent) -> {
            // A finger lifted outside the container brings no click, so the lift itself ends the
            // drag too.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                StoryCarouselActivity.this.isScrolling = false;
            }
            return gestureDetector.onTouchEvent(motionEvent);
        });
        // A drag that stays inside the container still ends in a click, so the flag, not the
        // click, tells a tap on the cover apart from a drag.
        this.containerLayout.setOnClickListener(view -> {
            if (StoryCarouselActivity.this.storyClicked) {
                StoryCarouselActivity.this.runStoryActivity();
            }
            StoryCarouselActivity.this.storyClicked = false;
            if (StoryCarouselActivity.this.storyList.size() <= 1) {
                return;
            }
            StoryCarouselActivity.this.isScrolling = false;
        });
        // Only the centre cover is tappable; returning false lets the same press reach the
        // container's gesture detector.
        this.imageViewStory3.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                StoryCarouselActivity.this.storyClicked = true;
            }
            return false;
        });
    }

    /**
     * The story directory is deleted on a worker thread behind a blocking progress dialog; the
     * reload then runs on the UI thread and wraps the old index to the shorter list.
     */
    private void deleteStory(int index) {
        StoryItem storyItem = this.storyList.get(index);
        if (storyItem == null) {
            return;
        }
        final Dialog dialog = DialogProgressIndeterminate.create("Suppression en cours...", "Veuillez patienter...");
        dialog.show();
        new Thread(() -> {
            FileHelper.delete(new File(storyItem.path));
            StoryCarouselActivity.this.runOnUiThread(() -> {
                dialog.dismiss();
                StoryCarouselActivity.this.loadStories();
            });
        }).start();
    }

    /**
     * Passes the directory of the centred story to the reader.
     */
    private void runStoryActivity() {
        Intent intent = new Intent(this, StoryReaderActivity.class);
        intent.putExtra("story_path", this.storyList.get(this.storyIndexSelected).path);
        this.startActivity(intent);
    }

    /**
     * A story is any subdirectory of the user directory holding title.png, title.mp3 and
     * nodes.json; save.json is optional and only drives the pause badge. listFiles gives no
     * guaranteed order, and entries missing a file are skipped.
     */
    private void loadStories() {
        File userStoriesDirectory = ProjectPathHelper.getUserDirectory();
        this.storyList = new ArrayList<>();
        if (userStoriesDirectory.exists() && userStoriesDirectory.isDirectory()) {

            File[] storyPaths = userStoriesDirectory.listFiles(File::isDirectory);

            if (storyPaths != null) {
                for (File storyPath : storyPaths) {
                    File coverFile = new File(storyPath, "title.png");
                    File audioFile = new File(storyPath, "title.mp3");
                    File storyFile = new File(storyPath, "nodes.json");
                    File saveFile = new File(storyPath, "save.json");
                    if (storyFile.exists() && coverFile.exists() && audioFile.exists()) {
                        this.storyList.add(new StoryItem(
                                storyPath.getAbsolutePath(),
                                coverFile.getAbsolutePath(),
                                audioFile.getAbsolutePath(),
                                saveFile.exists()
                        ));
                    }
                }
            }
        }

        // Keeps the current selection wrapped to the new size, e.g. index 5 with 4 stories becomes
        // 1; the angle is reset so covers sit at rest.
        this.storyIndexSelected = this.getStoryIndex(0);
        this.storyPositionSelected = 0;
        this.setupStoryViews();
        if (this.storyList.isEmpty()) {
            this.playButton.setVisibility(View.GONE);
            return;
        }
        // The centred story's audio starts on every load, including the reload after each finished
        // download.
        this.playButton.setVisibility(View.VISIBLE);
        StoryItem storyItem = this.storyList.get(this.storyIndexSelected);
        this.playAudio(storyItem.audioPath);
    }

    // Index relative to the selected story, wrapped around the list
    private int getStoryIndex(int relative) {
        // Example: selection 0, relative -2, 3 stories gives -2, then 1 after one wrap.
        int index = this.storyIndexSelected + relative;
        int length = this.storyList.size();

        // With zero stories both loops below would never end, so this returns 0 first.
        if (length == 0) {
            return 0;
        }
        while (index < 0) {
            index += length;
        }
        while (index >= length) {
            index -= length;
        }

        return index;
    }

    /**
     * Decodes the cover synchronously on the calling thread; the pause badge shows when a save
     * file existed at load time.
     */
    public void initStoryView(ImageView imageView, TextView pause, int storyIndex) {
        StoryItem storyItem = this.storyList.get(storyIndex);
        imageView.setImageBitmap(BitmapFactory.decodeFile(storyItem.coverPath));
        pause.setVisibility(storyItem.hasSave ? View.VISIBLE : View.GONE);
    }

    /**
     * No stories hides every slot and one shows only the centre; two or more show all five, so few
     * stories repeat: with 2 stories and selection 0 the slots hold 0, 1, 0, 1, 0.
     */
    private void setupStoryViews() {
        if (this.storyList.isEmpty()) {
            this.layoutStory1.setVisibility(View.GONE);
            this.layoutStory2.setVisibility(View.GONE);
            this.layoutStory3.setVisibility(View.GONE);
            this.layoutStory4.setVisibility(View.GONE);
            this.layoutStory5.setVisibility(View.GONE);
            return;
        }
        if (this.storyList.size() == 1) {
            this.layoutStory1.setVisibility(View.GONE);
            this.layoutStory2.setVisibility(View.GONE);
            this.layoutStory3.setVisibility(View.VISIBLE);
            this.layoutStory4.setVisibility(View.GONE);
            this.layoutStory5.setVisibility(View.GONE);
            this.initStoryView(
                    this.imageViewStory3,
                    this.pauseStory3,
                    this.getStoryIndex(0)
            );
            this.imageViewStory3.setImageBitmap(BitmapFactory.decodeFile(this.storyList.get(this.getStoryIndex(0)).coverPath));
            // A zero offset lays the covers out at the current angle without shifting them.
            this.moveStories(0);
            this.displayPage();
            return;
        }
        this.layoutStory1.setVisibility(View.VISIBLE);
        this.layoutStory2.setVisibility(View.VISIBLE);
        this.layoutStory3.setVisibility(View.VISIBLE);
        this.layoutStory4.setVisibility(View.VISIBLE);
        this.layoutStory5.setVisibility(View.VISIBLE);

        this.initStoryView(
                this.imageViewStory1,
                this.pauseStory1,
                this.getStoryIndex(-2)
        );
        this.initStoryView(
                this.imageViewStory2,
                this.pauseStory2,
                this.getStoryIndex(-1)
        );
        this.initStoryView(
                this.imageViewStory3,
                this.pauseStory3,
                this.getStoryIndex(0)
        );
        this.initStoryView(
                this.imageViewStory4,
                this.pauseStory4,
                this.getStoryIndex(1)
        );
        this.initStoryView(
                this.imageViewStory5,
                this.pauseStory5,
                this.getStoryIndex(2)
        );

        this.moveStories(0);
        this.displayPage();
    }

    /**
     * One loop at a time: each run calls onFrameRendered, then reposts so frames start about 20 ms
     * apart, e.g. a 7 ms frame waits 13 ms. A run that finds it was stopped or replaced during the
     * frame does not repost.
     */
    public void startScrollAnimation() {
        if (this.frameRunnable == null) {
            this.frameRunnable = new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    StoryCarouselActivity.this.onFrameRendered();
                    if (StoryCarouselActivity.this.frameRunnable == this) {
                        int duration = (int) (System.currentTimeMillis() - currentTime);
                        int delay = Math.max(20 - duration, 0);
                        StoryCarouselActivity.this.handler.postDelayed(this, delay);
                    }
                }
            };
            this.handler.post(this.frameRunnable);
        }
    }

    /**
     * Drops the pending run and clears the field, so the next start builds a fresh loop.
     */
    public void stopScrollAnimation() {
        if (this.frameRunnable != null) {
            this.handler.removeCallbacks(this.frameRunnable);
            this.frameRunnable = null;
        }
    }

    // Places a cover on the wheel according to its angle: size, offset, depth and transparency
    private void computeImagePosition(FrameLayout layout, ImageView imageView, double position) {
        double cosImgSize = Math.cos(Math.toRadians(Math.abs(position)));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // At 0 degrees cos is 1 and the width is imageMaxWidth; at 36 degrees cos 0.809 gives
        // about 0.675 of it, at 72 degrees about 0.511. The height keeps a fixed 0.757576 ratio.
        layoutParams.width = (int) (this.imageMaxWidth * 0.5 + 0.5 * this.imageMaxWidth * Math.exp((cosImgSize * 5.5) - 5.5));
        layoutParams.height = (int) (layoutParams.width * 0.757576);

        if (this.screenPortrait) {
            layoutParams.leftMargin = (int) (this.screenWidth / 2.0 - (layoutParams.width / 2.0));
            // sin(360 - p) is -sin p, so the cover moves 0.4 of the screen side times sin p off
            // centre; at 36 degrees that is about 0.235 of the height toward the bottom.
            layoutParams.topMargin = (int) ((this.screenHeight / 2.0 - (layoutParams.height / 2.0)) - this.screenHeight * 0.4 * Math.sin(Math.toRadians(360 - position)));
        } else {
            layoutParams.leftMargin = (int) ((this.screenWidth / 2.0 - (layoutParams.width / 2.0)) - this.screenWidth * 0.4 * Math.sin(Math.toRadians(360 - position)));
            layoutParams.topMargin = (int) (this.screenHeight / 2.0 - (layoutParams.height / 2.0));
        }
        // Larger, nearer covers get a higher Z and are drawn over the smaller ones.
        layout.setTranslationZ(layoutParams.height);
        // About 0.996 at the front, falling to about 0.82 at 72 degrees.
        layout.setAlpha((float) (1 - (1 / Math.exp(cosImgSize * 5.5))));
        layout.requestLayout();
        // The cover image fades faster than its frame: 1.0 at the front, about 0.74 at 36 degrees
        // and 0.32 at 72.
        imageView.setAlpha((float) ((cosImgSize * 0.7) + 0.1 + 0.2 * Math.exp((cosImgSize * 5.5) - 5.5)));
    }

    private void moveStories(double offset) {
        this.storyPositionSelected += offset;

        // Past half a slot (36 degrees), covers shift by one and the selection changes
        if (this.storyPositionSelected < -18) {
            // A negative angle brings the next story to the centre, e.g. -20 becomes index + 1 at
            // 16 degrees; one step larger than 36 degrees still shifts only once.
            this.storyIndexSelected = this.getStoryIndex(1);
            this.storyPositionSelected += 36;

            // Existing drawables and badges move one slot toward slot 1 instead of being decoded
            // again; only the new far slot needs loading.
            this.imageViewStory1.setImageDrawable(this.imageViewStory2.getDrawable());
            this.pauseStory1.setVisibility(this.pauseStory2.getVisibility());
            this.imageViewStory2.setImageDrawable(this.imageViewStory3.getDrawable());
            this.pauseStory2.setVisibility(this.pauseStory3.getVisibility());
            this.imageViewStory3.setImageDrawable(this.imageViewStory4.getDrawable());
            this.pauseStory3.setVisibility(this.pauseStory4.getVisibility());
            this.imageViewStory4.setImageDrawable(this.imageViewStory5.getDrawable());
            this.pauseStory4.setVisibility(this.pauseStory5.getVisibility());
            // The far slot stays blank until its cover is decoded off the UI thread.
            this.imageViewStory5.setImageResource(0);
            int newStoryIndex = this.getStoryIndex(2);
            StoryItem storyItem = this.storyList.get(newStoryIndex);
            this.loadBitmapAsync(newStoryIndex);
            this.pauseStory5.setVisibility(storyItem.hasSave ? View.VISIBLE : View.GONE);

            this.displayPage();
        } else if (this.storyPositionSelected > 18) {
            // The mirror case: a positive angle brings the previous story to the centre and slots
            // move toward slot 5.
            this.storyIndexSelected = this.getStoryIndex(-1);
            this.storyPositionSelected -= 36;

            this.imageViewStory5.setImageDrawable(this.imageViewStory4.getDrawable());
            this.pauseStory5.setVisibility(this.pauseStory4.getVisibility());
            this.imageViewStory4.setImageDrawable(this.imageViewStory3.getDrawable());
            this.pauseStory4.setVisibility(this.pauseStory3.getVisibility());
            this.imageViewStory3.setImageDrawable(this.imageViewStory2.getDrawable());
            this.pauseStory3.setVisibility(this.pauseStory2.getVisibility());
            this.imageViewStory2.setImageDrawable(this.imageViewStory1.getDrawable());
            this.pauseStory2.setVisibility(this.pauseStory1.getVisibility());
            this.imageViewStory1.setImageResource(0);
            int newStoryIndex = this.getStoryIndex(-2);
            StoryItem storyItem = this.storyList.get(newStoryIndex);
            this.loadBitmapAsync(newStoryIndex);
            this.pauseStory1.setVisibility(storyItem.hasSave ? View.VISIBLE : View.GONE);

            this.displayPage();
        }


        // Each slot sits 36 degrees from its neighbour, the centre slot at the angle itself.
        this.computeImagePosition(this.layoutStory1, this.imageViewStory1, this.storyPositionSelected - 72);
        this.computeImagePosition(this.layoutStory2, this.imageViewStory2, this.storyPositionSelected - 36);
        this.computeImagePosition(this.layoutStory3, this.imageViewStory3, this.storyPositionSelected);
        this.computeImagePosition(this.layoutStory4, this.imageViewStory4, this.storyPositionSelected + 36);
        this.computeImagePosition(this.layoutStory5, this.imageViewStory5, this.storyPositionSelected + 72);
    }

    private void onFrameRendered() {
        // With no fling, the loop waits while the finger is down; once it is lifted, the centre
        // cover moves back to rest.
        if (this.animationVelocity == 0) {
            if (!this.isScrolling) {
                if (this.storyPositionSelected == 0) {
                    // The snap branch below adds the exact negation, which gives exactly zero, so
                    // this exact test is reached and the loop ends.
                    this.stopScrollAnimation();
                } else if (this.storyPositionSelected > -1 && this.storyPositionSelected < 1) {
                    this.moveStories(this.storyPositionSelected * -1);
                } else {
                    // Farther out, each frame moves a fixed step, scaled by PixelsHelper.DP_1,
                    // toward zero.
                    this.moveStories(-0.1 * Math.signum(this.storyPositionSelected) * PixelsHelper.DP_1);
                }
                this.stopMoving();
            }
            return;
        }
        // Example: max 15360 and a fling of 7680 give 0.5, moving 5 degrees this frame and cutting
        // the speed by 102.4 × (1 - e^-2.75), about 96.
        double velocity = this.animationVelocity / this.maxAnimationVelocity;
        this.moveStories(10 * velocity);
        // Below one hundredth of the maximum the fling ends and the settling branch takes over on
        // the next frame.
        if (velocity > -0.01 && velocity < 0.01) {
            this.animationVelocity = 0;
        } else {
            this.animationVelocity -= Math.signum(this.animationVelocity) * (float) (this.maxAnimationVelocity / 150f * (1 - (1 / Math.exp(Math.abs(velocity) * 5.5))));
        }
    }


    /**
     * Returns every slot that currently shows the given list index; with few stories one index
     * sits in several slots, e.g. three of five with 2 stories.
     */
    public ImageView[] getImageViewByStoryIndex(int index) {
        List<ImageView> storyIndexes = new ArrayList<>();
        ImageView[] listImageView = new ImageView[]{
                StoryCarouselActivity.this.imageViewStory1,
                StoryCarouselActivity.this.imageViewStory2,
                StoryCarouselActivity.this.imageViewStory3,
                StoryCarouselActivity.this.imageViewStory4,
                StoryCarouselActivity.this.imageViewStory5,
        };
        for (int i = -2; i < 3; i++) {
            if (this.getStoryIndex(i) == index) {
                storyIndexes.add(listImageView[i + 2]);
            }
        }
        return storyIndexes.toArray(new ImageView[0]);
    }

    /**
     * Decodes off the UI thread; slots are looked up again when the bitmap arrives, so it goes to
     * wherever that story is shown then, or nowhere if it has scrolled away. decodeFile returns
     * null for an undecodable file, which leaves the slot blank.
     */
    private void loadBitmapAsync(int index) {
        final String path = this.storyList.get(index).coverPath;
        new Thread(() -> {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    this.runOnUiThread(() -> {
                        for (ImageView view : this.getImageViewByStoryIndex(index)) {
                            if (view != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Any previous player is released first; prepare runs synchronously on the calling thread, and
     * errors are only printed, leaving the carousel silent.
     */
    private void playAudio(String audio) {
        this.stopAudio();
        try {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(audio);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
            // Releases the player when the clip ends, so a later stopAudio finds null.
            this.mediaPlayer.setOnCompletionListener(mp -> {
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAudio() {
        if (this.mediaPlayer != null) {
            // stop is called only on a playing player; release follows in every case.
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * Absolute paths found by loadStories; hasSave reflects the directory at load time.
     */
    private static class StoryItem {
        String path;
        String coverPath;
        String audioPath;
        boolean hasSave;

        StoryItem(String path, String coverPath, String audioPath, boolean hasSave) {
            this.path = path;
            this.coverPath = coverPath;
            this.audioPath = audioPath;
            this.hasSave = hasSave;
        }
    }
}
