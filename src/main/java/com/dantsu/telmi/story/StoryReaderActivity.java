/*
 * Plays an interactive story stored in a folder given by the "story_path" intent extra, reading
 * its graph from nodes.json and media from its images and audios subfolders. Each step resolves an
 * action key to a list of options, picks one option by index, condition checks or chance, and
 * shows that option's stage: image, audio, inventory changes and the controls leading to the
 * stage's "ok" and "home" transitions. Control callbacks are rebuilt on every stage and run
 * loadAction again, so play moves along action, option, stage and action again. Position,
 * inventory counts, playing time and audio position are stored in the instance state bundle and in
 * save.json, and restored from the bundle first, then the file, else the story starts at
 * "startAction".
 */
package com.dantsu.telmi.story;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import components.formatting.TextViewStroked;

import java.io.File;
import java.io.IOException;

import lib.helpers.FileHelper;
import lib.helpers.IntegerHelper;
import lib.helpers.ScreenControllerHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryReaderActivity extends GlobalActivity {

    /**
     * Callback type for the arrow, home and OK controls; each stage replaces the instances stored
     * in onRight, onLeft, onHome and onOK.
     */
    public interface NextAction {
        void run();
    }

    /**
     * Recomputed in the first layout pass after each resume, from the root layout's outer width
     * and height.
     */
    boolean isPortrait = true;
    private String storyPath;
    private ScreenControllerHelper screenController;
    private Handler audioProgressHandler;
    private Runnable audioProgressRunnable;
    private ImageView imageView;
    private Button leftArrow, rightArrow, homeButton, okButton, passButton;
    private LinearLayout inventoryLayout;
    private LinearLayout audioProgressBarLayout;
    private ProgressBar audioProgressBar;
    private Button playButton, pauseButton, lightButton, saveButton;
    private TextView audioTime, audioDuration;
    private MediaPlayer mediaPlayer;
    /**
     * Null means the matching button or swipe does nothing; loadStage clears onRight and onLeft
     * and sets them only when arrows are shown.
     */
    private NextAction onRight, onLeft, onHome, onOK;
    /**
     * Stage objects keyed by name, looked up through each option's "stage" value.
     */
    private JSONObject stages;
    private JSONArray inventory;
    /**
     * Option lists keyed by action name; currentActionKey selects the list being played.
     */
    private JSONObject actions;
    /**
     * One count per inventory entry, in the same order; it stays null when the story defines no
     * inventory, which is why each loop over it first checks inventory.
     */
    private int[] inventoryCount;
    private String currentActionKey;
    /**
     * Position of the shown option inside the current action's full option list, not the filtered
     * one.
     */
    private int currentActionIndex;
    /**
     * Seconds of play accumulated so far; startPlayingTime is the epoch second from which the next
     * elapsed span is counted.
     */
    private int playingTime;
    private int startPlayingTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.storyPath = this.getIntent().getStringExtra("story_path");
        // Without a story folder nothing can be loaded, so the activity closes before any view or
        // helper is created.
        if (this.storyPath == null || this.storyPath.isEmpty()) {
            this.finish();
            return;
        }

        this.screenController = new ScreenControllerHelper(this);
        this.audioProgressHandler = new Handler();

        this.setContentView(R.layout.activity_story_reader);

        // Views must be bound before loadStory, because loading a stage sets images, visibility
        // and click callbacks on them.
        this.initViews();

        this.loadStory(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        LinearLayout rootLayout = this.findViewById(R.id.root_layout);
        FrameLayout imageLayout = this.findViewById(R.id.imageLayout);

        // Sizes are only known after layout, so the listener runs once after the next layout pass
        // and then removes itself.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int width = rootLayout.getWidth() - rootLayout.getPaddingStart() - rootLayout.getPaddingEnd();
                final int height = rootLayout.getHeight() - rootLayout.getPaddingBottom() - rootLayout.getPaddingTop();

                // Orientation is chosen from the real view size rather than the device setting, so
                // the root stacks image above controls when taller than wide.
                isPortrait = rootLayout.getWidth() < rootLayout.getHeight();

                rootLayout.setOrientation(isPortrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                rootLayout.requestLayout();

                LinearLayout.LayoutParams imageLayoutLayoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();

                // Portrait keeps a 4:3 image at full width; landscape uses full height, but caps
                // the width at 65% of the row. Example: inner 1000 by 600 gives 799 wide, above
                // 650, so the image becomes 650 by 487.
                if (isPortrait) {
                    imageLayoutLayoutParams.width = width;
                    imageLayoutLayoutParams.height = (int) (imageLayoutLayoutParams.width * 0.75);
                } else {
                    imageLayoutLayoutParams.height = height;
                    imageLayoutLayoutParams.width = (int) (imageLayoutLayoutParams.height * 1.3333);

                    if (imageLayoutLayoutParams.width > width * 0.65) {
                        imageLayoutLayoutParams.width = (int) (width * 0.65);
                        imageLayoutLayoutParams.height = (int) (imageLayoutLayoutParams.width * 0.75);
                    }
                }

                imageLayout.requestLayout();
            }
        });

        rootLayout.requestLayout();
    }

    @Override
    protected void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);
        // Same fields as saveStory writes, so a recreated activity resumes the same option with
        // the same counts.
        state.putString("currentActionKey", this.currentActionKey);
        state.putInt("currentActionIndex", this.currentActionIndex);
        if (this.inventory != null) {
            for (int i = 0; i < this.inventoryCount.length; ++i) {
                state.putInt("inventoryCount_" + i, this.inventoryCount[i]);
            }
        }
        // Calling getPlayingTime also adds the time elapsed since the last reading, so the stored
        // value is current.
        state.putInt("playingTime", this.getPlayingTime());
        // A player at or past its end saves position 0, so a restore replays the clip from the
        // start instead of seeking to its end.
        if (this.mediaPlayer != null && this.mediaPlayer.getCurrentPosition() < this.mediaPlayer.getDuration()) {
            state.putInt("audioCurrentPosition", this.mediaPlayer.getCurrentPosition());
        } else {
            state.putInt("audioCurrentPosition", 0);
        }
    }

    private void initViews() {
        this.imageView = this.findViewById(R.id.imageView);
        this.leftArrow = this.findViewById(R.id.leftArrow);
        this.rightArrow = this.findViewById(R.id.rightArrow);
        this.homeButton = this.findViewById(R.id.homeButton);
        this.okButton = this.findViewById(R.id.okButton);
        this.passButton = this.findViewById(R.id.passButton);
        this.inventoryLayout = this.findViewById(R.id.inventoryLayout);
        this.audioProgressBarLayout = this.findViewById(R.id.audioProgressBarLayout);
        this.audioProgressBar = this.findViewById(R.id.audioProgressBar);
        this.playButton = this.findViewById(R.id.playButton);
        this.pauseButton = this.findViewById(R.id.pauseButton);
        this.lightButton = this.findViewById(R.id.lightButton);
        this.saveButton = this.findViewById(R.id.saveButton);
        this.audioTime = this.findViewById(R.id.audioTime);
        this.audioDuration = this.findViewById(R.id.audioDuration);

        this.leftArrow.setOnClickListener(view -> {
            if (this.onLeft != null) {
                this.onLeft.run();
            }
        });

        this.rightArrow.setOnClickListener(view -> {
            if (this.onRight != null) {
                this.onRight.run();
            }
        });

        this.homeButton.setOnClickListener(view -> {
            if (this.onHome != null) {
                this.onHome.run();
            }
        });

        this.okButton.setOnClickListener(view -> {
            if (this.onOK != null) {
                this.onOK.run();
            }
        });

        // The pass button, shown only on autoplay stages, runs the same transition as OK.
        this.passButton.setOnClickListener(view -> {
            if (this.onOK != null) {
                this.onOK.run();
            }
        });

        this.playButton.setOnClickListener(view -> {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.start();
                this.playButton.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.VISIBLE);
            }
        });

        this.pauseButton.setOnClickListener(view -> {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.pause();
                this.playButton.setVisibility(View.VISIBLE);
                this.pauseButton.setVisibility(View.GONE);
            }
        });

        // A fling counts only when its horizontal speed in pixels per second exceeds a quarter of
        // the image width; a leftward fling (negative velocity) goes right, matching page turning.
        final GestureDetector gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > imageView.getWidth() / 4.0) {
                    if (velocityX < 0) {
                        if (onRight != null) {
                            onRight.run();
                        }
                    } else {
                        if (onLeft != null) {
                            onLeft.run();
                        }
                    }
                }
                return false;
            }
        });

        // The gesture detector sees every touch on the image; returning its result lets the view's
        // own handling process events it does not consume.
        this.imageView.setOnTouchListener((v, event) -> gd.onTouchEvent(event));

        // A click listener makes the image clickable, so it consumes the initial touch and keeps
        // receiving the later events the gesture detector needs to see a fling.
        this.imageView.setOnClickListener(view -> {
            // Do not remove.
        });

        // Touching or dragging on the bar seeks proportionally. Example: a 120000 ms clip on a 600
        // px bar touched at x=150 seeks to 30000 ms. The listener always returns true, so the bar
        // consumes every touch.
        this.audioProgressBar.setOnTouchListener((view, motionEvent) -> {
            if (this.mediaPlayer != null && this.mediaPlayer.getDuration() > 0 && (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE)) {
                final float x = motionEvent.getX();
                final int position = (int) ((this.mediaPlayer.getDuration() * x) / view.getWidth());
                this.mediaPlayer.seekTo(position);
                this.updateAudioProgressBar();
            }
            return true;
        });

        this.lightButton.setOnClickListener(view -> this.screenController.toggleScreen());

        // Saving then finishing lets the next launch resume from save.json.
        this.saveButton.setOnClickListener(view -> {
            this.saveStory();
            this.finish();
        });
    }

    private void loadStory(final Bundle state) {
        try {
            final File nodesFile = new File(this.storyPath, "nodes.json");
            if (!nodesFile.exists()) {
                // Load Story Error: nodes.json not exists
                return;
            }

            final String nodesJsonString = FileHelper.readString(nodesFile);
            try {
                final JSONObject nodesJson = new JSONObject(nodesJsonString);
                // Inventory is optional; stages and actions are read with getJSONObject, so a
                // story missing either throws and closes the activity.
                this.inventory = nodesJson.optJSONArray("inventory");

                // Counts are set to their initial values before any restore overwrites them, which
                // also sizes the array that the restore loops rely on.
                this.resetInventory();
                this.showInventory();

                this.stages = nodesJson.getJSONObject("stages");
                this.actions = nodesJson.getJSONObject("actions");

                // Playing time counts from now; a restore only replaces the accumulated total.
                this.startPlayingTime = this.getTime();

                if (state != null) {
                    this.currentActionKey = state.getString("currentActionKey");
                    this.currentActionIndex = state.getInt("currentActionIndex");
                    if (this.inventory != null) {
                        for (int i = 0; i < this.inventoryCount.length; ++i) {
                            this.inventoryCount[i] = state.getInt("inventoryCount_" + i);
                        }
                    }
                    this.playingTime = state.getInt("playingTime");
                    // Restoring passes false so the stage's inventory changes, already in the
                    // saved counts, are not applied a second time.
                    this.loadStage(this.currentActionIndex, state.getInt("audioCurrentPosition"), false);
                } else {
                    // A saved game takes priority over starting fresh; only when none is loaded
                    // does play begin at "startAction" with zero time.
                    if (!this.loadSavedStory()) {
                        this.playingTime = 0;
                        this.loadAction(nodesJson.getJSONObject("startAction"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.finish();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            this.finish();
        }
    }

    /**
     * Each count takes the entry's "initialNumber", or 0 when that key is absent; without an
     * inventory nothing changes.
     */
    public void resetInventory() throws JSONException {
        if (this.inventory != null) {
            this.inventoryCount = new int[this.inventory.length()];

            for (int i = 0; i < this.inventoryCount.length; ++i) {
                this.inventoryCount[i] = this.inventory.getJSONObject(i).optInt("initialNumber");
            }
        }
    }

    /**
     * Comparator codes: 0 less, 1 less or equal, 2 equal, 3 greater, 4 greater or equal, 5 not
     * equal. Any other code yields false, so a condition using it always fails.
     */
    public boolean doComparisonOperator(final int a, final int b, final int typeComparisonOperator) {
        switch (typeComparisonOperator) {
            case 0:
                return a < b;
            case 1:
                return a <= b;
            case 2:
                return a == b;
            case 3:
                return a > b;
            case 4:
                return a >= b;
            case 5:
                return a != b;
            default:
                return false;
        }
    }

    /**
     * Operator codes: 0 add, 1 subtract, 2 set to b, 3 multiply, 4 divide rounding down, 5
     * remainder; any other code leaves a unchanged.
     */
    public int doAssignmentOperator(final int a, final int b, final int typeAssignmentOperator) {
        switch (typeAssignmentOperator) {
            case 0:
                return a + b;
            case 1:
                return a - b;
            case 2:
                return b;
            case 3:
                return a * b;
            case 4:
                // Rounding down differs from Java integer division on negatives: -7 and 2 give -4
                // here, not -3.
                return (int) Math.floor((double) a / b);
            case 5:
                return a % b;
            default:
                return a;
        }
    }

    public int getTime() {
        // Whole seconds since the epoch, so playing time has a resolution of one second.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Adds the seconds since the last call to the total and restarts the span, so each call
     * advances the total; calls in a row do not double count.
     */
    public int getPlayingTime() {
        final int t = this.getTime();
        this.playingTime += t - this.startPlayingTime;
        this.startPlayingTime = this.getTime();
        return this.playingTime;
    }

    /**
     * An unknown action key closes the activity and returns an empty list, so callers see zero
     * options instead of null.
     */
    public JSONArray getCurrentActionOptions() throws JSONException {
        final JSONArray currentOptions = this.actions.optJSONArray(this.currentActionKey);
        if (currentOptions == null) {
            this.finish();
            return new JSONArray();
        }
        return currentOptions;
    }

    /**
     * A fixed "number" wins over "compareItem", which compares against another item's current
     * count; with neither the comparison is against 0.
     */
    public int getConditionNumber(JSONObject option) throws JSONException {
        if (option.has("number")) {
            return option.getInt("number");
        }
        if (option.has("compareItem")) {
            return this.inventoryCount[option.getInt("compareItem")];
        }
        return 0;
    }

    /**
     * Priority is a fixed "number", then another item's count via "assignItem", then the elapsed
     * playing time when "playingTime" is true, else 0.
     */
    public int getInventoryUpdateNumber(JSONObject option) throws JSONException {
        if (option.has("number")) {
            return option.getInt("number");
        }
        if (option.has("assignItem")) {
            return this.inventoryCount[option.getInt("assignItem")];
        }
        // Reading the playing time here also moves its accumulation forward.
        if (option.has("playingTime") && option.getBoolean("playingTime")) {
            return this.getPlayingTime();
        }
        return 0;
    }

    /**
     * Keeps options in their original order; an option passes when it has no conditions or all of
     * its conditions hold, stopping at the first that fails.
     */
    public JSONArray getFilteredCurrentActionOptions() throws JSONException {
        final JSONArray currentOptions = this.getCurrentActionOptions();
        final JSONArray filteredCurrentOptions = new JSONArray();

        for (int j = 0; j < currentOptions.length(); ++j) {
            final JSONObject option = currentOptions.getJSONObject(j);
            final JSONArray conditions = option.optJSONArray("conditions");
            if (conditions == null || conditions.length() == 0) {
                filteredCurrentOptions.put(option);
            } else {
                boolean isOptionAvailable = true;
                for (int i = 0; i < conditions.length(); ++i) {
                    final JSONObject condition = conditions.getJSONObject(i);
                    // Each condition compares the count of its "item" with its condition number
                    // using its "comparator" code.
                    if (!this.doComparisonOperator(this.inventoryCount[condition.getInt("item")], this.getConditionNumber(condition), condition.getInt("comparator"))) {
                        isOptionAvailable = false;
                        break;
                    }
                }

                if (isOptionAvailable) {
                    filteredCurrentOptions.put(option);
                }
            }
        }
        return filteredCurrentOptions;
    }

    /**
     * Returns 0 when there are no options or the option names no index. "indexItem" uses an item
     * count clamped into range, e.g. a count of 5 with 3 options gives 2. A non-negative "index"
     * is returned as given, and a negative one picks at random.
     */
    public int getIndex(JSONObject option) throws JSONException {
        final JSONArray currentOptions = this.getCurrentActionOptions();
        if (currentOptions.length() == 0 || !(option.has("index") || option.has("indexItem"))) {
            return 0;
        }

        if (option.has("indexItem")) {
            return Math.min(Math.max(this.inventoryCount[option.getInt("indexItem")] ,0), currentOptions.length() - 1);
        }

        final int index = option.getInt("index");
        if (index >= 0) {
            return index;
        }

        // Without an inventory no condition can be checked, so the random pick is uniform over all
        // options.
        if (this.inventory == null || this.inventory.length() == 0) {
            return (int) Math.floor(Math.random() * currentOptions.length());
        }

        // With an inventory the pick is uniform over the options whose conditions hold, then
        // mapped back to its position in the full list.
        final JSONArray filteredCurrentOptions = this.getFilteredCurrentActionOptions();
        final JSONObject choice = filteredCurrentOptions.getJSONObject((int) Math.floor(Math.random() * filteredCurrentOptions.length()));
        for (int i = 0; i < currentOptions.length(); ++i) {
            // Matches by object identity, since the filtered list holds the same option objects
            // read from the full list.
            if (choice == (currentOptions.getJSONObject(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Steps from index in the given direction, wrapping at both ends, and returns the first option
     * whose conditions all hold, or -1 when none do.
     */
    public int findNextOption(final int index, int direction) throws JSONException {
        final JSONArray currentOptions = this.getCurrentActionOptions();

        if (currentOptions.length() == 0) {
            return -1;
        }

        // Reaching the first position tried again means a full turn without a match.
        int firstLoopIndex = -1;
        // The start is computed before a zero direction is turned into 1, so direction 0 tries
        // index itself first and then moves forward. Example: 4 options, index 3, direction 1
        // starts at 4, which wraps to 0.
        int loopIndex = index + direction;

        if (direction == 0) {
            direction = 1;
        }

        while(true) {
            if (loopIndex >= currentOptions.length()) {
                loopIndex = 0;
            } else if (loopIndex < 0) {
                loopIndex = currentOptions.length() - 1;
            }
            if (firstLoopIndex == loopIndex) {
                return -1;
            }
            if (firstLoopIndex == -1) {
                firstLoopIndex = loopIndex;
            }

            final JSONObject option = currentOptions.getJSONObject(loopIndex);
            final JSONArray conditions = option.optJSONArray("conditions");
            if (conditions == null || conditions.length() == 0) {
                return loopIndex;
            }

            JSONObject unMatchedCondition = null;
            for (int j = 0; j < conditions.length(); ++j) {
                final JSONObject condition = conditions.getJSONObject(j);
                if (!this.doComparisonOperator(this.inventoryCount[condition.getInt("item")], this.getConditionNumber(condition), condition.getInt("comparator"))) {
                    unMatchedCondition = condition;
                    break;
                }
            }

            if (unMatchedCondition == null) {
                return loopIndex;
            }

            loopIndex = loopIndex + direction;
        }
    }


    /**
     * Unknown or missing transition targets close the activity, ending the story.
     */
    private void loadAction(final JSONObject option) throws JSONException {
        if (option == null || !this.actions.has(option.getString("action"))) {
            this.finish();
            return;
        }

        // The key must be set before getIndex, because getIndex and later steps read options of
        // the current action.
        this.currentActionKey = option.getString("action");
        int index = this.getIndex(option);
        // Direction 0 keeps the chosen index when its conditions hold, else moves forward to the
        // next available option.
        this.loadNextStage(index, 0);
    }

    public void loadNextStage(final int index, final int direction) throws JSONException {
        final int loopIndex = this.findNextOption(index, direction);
        // No option passes its conditions, so the story ends.
        if (loopIndex == -1) {
            this.finish();
            return;
        }
        this.loadStage(loopIndex, 0, true);
    }

    /**
     * Shows one option's stage. applyStage is false when restoring, so stored counts are kept and
     * the inventory strip is left as it was; audioCurrentPosition is where the clip resumes.
     */
    private void loadStage(final int index, final int audioCurrentPosition, boolean applyStage) throws JSONException {
        final JSONObject option = this.getCurrentActionOptions().optJSONObject(index);
        if (option == null) {
            // Load Stage Error: Option not exists
            this.finish();
            return;
        }

        final JSONObject stage = this.stages.optJSONObject(option.getString("stage"));
        if (stage == null) {
            // Load Stage Error: Stage not exists
            this.finish();
            return;
        }
        final String imageFileName = stage.optString("image");
        // An empty value or the text "null" both count as no image.
        final boolean haveImage = !(imageFileName.isEmpty() || imageFileName.equals("null"));

        if (applyStage) {
            // A stage may return the inventory to initial values before applying its own item
            // changes.
            if (stage.has("inventoryReset") && stage.getBoolean("inventoryReset")) {
                this.resetInventory();
            }

            if (stage.has("items")) {
                final JSONArray items = stage.getJSONArray("items");
                for (int i = 0; i < items.length(); ++i) {
                    JSONObject item = items.getJSONObject(i);
                    int itemIndex = item.getInt("item");
                    final JSONObject inventoryItem = this.inventory.getJSONObject(itemIndex);
                    // The result is kept within 0 and the item's "maxNumber". Example: count 3,
                    // type 1 (subtract), number 5 gives -2, stored as 0.
                    this.inventoryCount[itemIndex] = Math.min(Math.max(0, this.doAssignmentOperator(
                            this.inventoryCount[itemIndex],
                            this.getInventoryUpdateNumber(item),
                            item.getInt("type"))), inventoryItem.getInt("maxNumber"));
                }
            }

            // Visibility is set before showInventory, because showInventory does nothing while the
            // strip is hidden.
            this.inventoryLayout.setVisibility(haveImage ? View.VISIBLE : View.GONE);
            this.showInventory();
        }

        // The previous clip and progress polling must be released before a new player replaces the
        // field.
        this.stopPlayingAudio();
        final JSONObject stageControl = stage.getJSONObject("control");
        final String audioFileName = stage.optString("audio");
        final boolean haveAudio = !(audioFileName.isEmpty() || audioFileName.equals("null"));

        if (haveAudio) {
            try {
                final File audioFile = new File(this.storyPath, "audios/" + audioFileName);
                if (audioFile.exists()) {
                    this.mediaPlayer = new MediaPlayer();
                    this.mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    this.mediaPlayer.prepare();
                    this.mediaPlayer.seekTo(audioCurrentPosition);
                    this.mediaPlayer.start();
                    // On autoplay stages the end of the clip follows the "ok" transition, so the
                    // story advances without input.
                    if (stageControl.getBoolean("autoplay")) {
                        this.mediaPlayer.setOnCompletionListener(mp -> {
                            try {
                                this.loadAction(stage.getJSONObject("ok"));
                            } catch (JSONException e) {
                                this.finish();
                            }
                        });
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A player that could not be prepared counts as no player.
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        }

        // An autoplay stage with no playable audio (none given, missing file or failed prepare)
        // moves on at once, without showing its image or controls.
        if (this.mediaPlayer == null && stageControl.getBoolean("autoplay")) {
            this.loadAction(stage.getJSONObject("ok"));
            return;
        }

        this.lightButton.setVisibility(View.GONE);

        // An image stage keeps the screen on; a stage without an image shows the audio progress
        // bar instead.
        if (haveImage) {
            final File imageFile = new File(this.storyPath, "images/" + imageFileName);
            if (imageFile.exists()) {
                this.screenController.turnOnScreen();
                this.imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
            } else {
                this.imageView.setImageResource(0);
            }
        } else {
            this.imageView.setImageResource(0);
            this.initAudioProgressBar();
            // Audio-only autoplay turns the screen off and offers the light button to toggle it.
            if (stageControl.getBoolean("autoplay")) {
                this.screenController.turnOffScreen();
                this.lightButton.setVisibility(View.VISIBLE);
            } else {
                this.screenController.turnOnScreen();
            }
        }

        // Every control starts hidden and is shown again below as this stage allows.
        this.leftArrow.setVisibility(View.GONE);
        this.rightArrow.setVisibility(View.GONE);
        this.okButton.setVisibility(View.GONE);
        this.passButton.setVisibility(View.GONE);

        this.onRight = null;
        this.onLeft = null;
        // OK and home capture this stage, so they follow its own "ok" and "home" transitions.
        this.onOK = () -> {
            try {
                this.loadAction(stage.getJSONObject("ok"));
            } catch (JSONException e) {
                e.printStackTrace();
                this.finish();
            }
        };
        this.onHome = () -> {
            try {
                this.loadAction(stage.getJSONObject("home"));
            } catch (JSONException e) {
                e.printStackTrace();
                this.finish();
            }
        };

        if (stageControl.getBoolean("autoplay")) {
            // Autoplay keeps the window awake for the length of the clip; a "control.ok" value of
            // true lets the user skip with the pass button.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (stageControl.getBoolean("ok")) {
                this.passButton.setVisibility(View.VISIBLE);
            }
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.okButton.setVisibility(View.VISIBLE);
            // Arrows appear only when more than one option currently passes its conditions; each
            // steps from this option's index to the next available one.
            if (this.getFilteredCurrentActionOptions().length() > 1) {
                this.leftArrow.setVisibility(View.VISIBLE);
                this.rightArrow.setVisibility(View.VISIBLE);

                this.onLeft = () -> {
                    try {
                        this.loadNextStage(index, -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.finish();
                    }
                };
                this.onRight = () -> {
                    try {
                        this.loadNextStage(index, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.finish();
                    }
                };
            }
        }

        // Set last, so save and restore record the option actually on screen.
        this.currentActionIndex = index;
    }

    public void showInventory() throws JSONException {
        if (this.inventory == null || this.inventoryLayout.getVisibility() == View.GONE) {
            return;
        }
        // A zero width means the strip is not laid out yet; icon size depends on that width, so
        // drawing waits for one layout pass.
        if (this.inventoryLayout.getWidth() == 0) {
            this.inventoryLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    inventoryLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    try {
                        showInventoryLayout();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            });
            this.inventoryLayout.requestLayout();
            return;
        }
        this.showInventoryLayout();
    }

    /**
     * Rebuilds the strip each time, with icons one seventh of the strip's width, so seven fit
     * across.
     */
    private void showInventoryLayout() throws JSONException {
        this.inventoryLayout.removeAllViews();

        final int iconSize = this.inventoryLayout.getWidth() / 7;
        final LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < this.inventoryCount.length; ++i) {
            JSONObject object = this.inventory.getJSONObject(i);
            // Display mode 2 is never shown, and an item with a count of 0 is left out in every
            // mode.
            if (object.getInt("display") == 2 || this.inventoryCount[i] == 0) {
                continue;
            }

            final FrameLayout view = (FrameLayout) inflater.inflate(R.layout.activity_story_reader_inventory_item, null);
            ImageView image = view.findViewById(R.id.image);
            TextViewStroked text = view.findViewById(R.id.text);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);

            // Mode 0 prints the count only when it is above 1, with text at 25% and stroke at 3.5%
            // of the icon size.
            if (object.getInt("display") == 0 && this.inventoryCount[i] > 1) {
                text.setVisibility(View.VISIBLE);
                text.setText(this.inventoryCount[i] + " ");
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.25f * iconSize);
                text.setStrokeWidth(0.035f * iconSize);
            } else {
                text.setVisibility(View.GONE);
            }

            if (object.getInt("display") == 1) {
                progressBar.setVisibility(View.VISIBLE);
                // Mode 1 shows the count as a percent of "maxNumber"; 3 of 10 gives 30.
                progressBar.setProgress(this.inventoryCount[i] * 100 / object.getInt("maxNumber"));
                // setMinHeight and setMaxHeight on a progress bar exist only from API 29, so older
                // devices keep the layout's height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int height = (int) (iconSize * 0.13);
                    progressBar.setMinHeight(height);
                    progressBar.setMaxHeight(height);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }

            final File imageFile = new File(this.storyPath, "images/" + object.getString("image"));
            if (imageFile.exists()) {
                image.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
            }

            // An icon whose image file is missing is still added, with an empty image.
            this.inventoryLayout.addView(view, new LinearLayout.LayoutParams(iconSize, iconSize));
        }
    }

    private void stopPlayingAudio() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        // Hiding the bar and removing the callback stops polling; the runnable would also stop by
        // itself once it sees no player.
        if (this.audioProgressRunnable != null) {
            this.audioProgressBarLayout.setVisibility(View.GONE);
            this.audioProgressHandler.removeCallbacks(this.audioProgressRunnable);
            this.audioProgressRunnable = null;
        }
    }

    /**
     * Polls every 500 ms while a player exists; the bar is only updated while audio is playing,
     * and the polling stops once the player field is null.
     */
    private void initAudioProgressBar() {
        if (this.mediaPlayer != null) {
            if (this.audioProgressRunnable != null) {
                this.audioProgressHandler.removeCallbacks(this.audioProgressRunnable);
                this.audioProgressRunnable = null;
            }

            this.audioProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (StoryReaderActivity.this.mediaPlayer != null) {
                        if (StoryReaderActivity.this.mediaPlayer.isPlaying()) {
                            StoryReaderActivity.this.updateAudioProgressBar();
                        }

                        StoryReaderActivity.this.audioProgressHandler.postDelayed(this, 500);
                    }
                }
            };

            this.updateAudioProgressBar();

            this.audioProgressHandler.postDelayed(this.audioProgressRunnable, 500);
            this.audioProgressBarLayout.setVisibility(View.VISIBLE);


            // The play and pause buttons follow the player's real state, since loadStage has
            // already started it.
            if (this.mediaPlayer.isPlaying()) {
                this.pauseButton.setVisibility(View.VISIBLE);
                this.playButton.setVisibility(View.GONE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
                this.playButton.setVisibility(View.VISIBLE);
            }

            // Duration is shown as minutes and seconds; 125000 ms gives 2 and 5.
            this.audioDuration.setText(IntegerHelper.toString(this.mediaPlayer.getDuration() / 60000, 2)
                    + ":" + IntegerHelper.toString((this.mediaPlayer.getDuration() % 60000) / 1000, 2));
        }
    }

    public void updateAudioProgressBar() {
        if (this.mediaPlayer != null) {
            // Position as a whole percent of duration; 45000 of 180000 ms gives 25.
            this.audioProgressBar.setProgress((int) (100 * ((double) this.mediaPlayer.getCurrentPosition() / this.mediaPlayer.getDuration())));
            this.audioTime.setText(IntegerHelper.toString(this.mediaPlayer.getCurrentPosition() / 60000, 2)
                    + ":" + IntegerHelper.toString((this.mediaPlayer.getCurrentPosition() % 60000) / 1000, 2));
        }
    }

    /**
     * Restores a game from save.json and loads its stage without reapplying item changes; returns
     * false when there is no file or it cannot be parsed, so the caller starts fresh.
     */
    public boolean loadSavedStory() {
        final File saveFile = new File(this.storyPath, "save.json");
        if (!saveFile.exists()) {
            return false;
        }

        try {
            final JSONObject saveJson = new JSONObject(FileHelper.readString(saveFile));

            this.currentActionKey = saveJson.getString("currentActionKey");
            this.currentActionIndex = saveJson.getInt("currentActionIndex");
            if (this.inventory != null) {
                for (int i = 0; i < this.inventoryCount.length; ++i) {
                    this.inventoryCount[i] = saveJson.getInt("inventoryCount_" + i);
                }
            }
            this.playingTime = saveJson.getInt("playingTime");
            this.loadStage(this.currentActionIndex, saveJson.getInt("audioCurrentPosition"), false);
            // The file is deleted once loaded, so a save resumes only one session and a later
            // plain launch starts anew unless saved again.
            FileHelper.delete(saveFile);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes position, counts, playing time and audio position to save.json; a JSON error is
     * rethrown unchecked.
     */
    public void saveStory() {
        final File saveFile = new File(this.storyPath, "save.json");
        try {
            final JSONObject saveJson = new JSONObject();
            saveJson.put("currentActionKey", this.currentActionKey);
            saveJson.put("currentActionIndex", this.currentActionIndex);
            if (this.inventory != null) {
                for (int i = 0; i < this.inventoryCount.length; ++i) {
                    saveJson.put("inventoryCount_" + i, this.inventoryCount[i]);
                }
            }
            saveJson.put("playingTime", this.getPlayingTime());
            if (this.mediaPlayer != null && this.mediaPlayer.getCurrentPosition() < this.mediaPlayer.getDuration()) {
                saveJson.put("audioCurrentPosition", this.mediaPlayer.getCurrentPosition());
            } else {
                saveJson.put("audioCurrentPosition", 0);
            }
            FileHelper.write(saveFile, saveJson.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with back saves progress first, the same as the save button.
        this.saveStory();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and stops progress polling so no callback runs after the activity is
        // gone.
        this.stopPlayingAudio();
        // Not created when the activity finishes early without a story path.
        if (this.screenController != null) {
            this.screenController.cleanup();
        }
    }
}
