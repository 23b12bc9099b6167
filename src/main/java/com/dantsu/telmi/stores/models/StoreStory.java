package com.dantsu.telmi.stores.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model for download story
 */
public class StoreStory implements Serializable  {

    /**
     * Every field is a String, int or boolean, so default Java serialization covers the whole
     * object.
     */
    private String uuid;
    private int version;

    private String title;
    private String description;
    private int age;

    private String author;
    private String voice;
    private String designer;
    private String publisher;
    private String category;
    private String license;

    private String download;
    private int downloadCount;

    private String imageUrl;

    /**
     * Dates are kept as the strings received; nothing here parses them.
     */
    private String createdAt;
    private String updatedAt;

    /**
     * Never read from JSON. It starts false and is set by callers through setHasLocal.
     */
    private boolean hasLocal;

    /**
     * Construct a StoreStory
     *
     * @param uuid                The uuid of story
     * @param version             The version of story
     * @param title               The title of story
     * @param description         The description of story
     * @param age                 The age category of story
     * @param author              The author of story
     * @param voice               The voice of story
     * @param designer            The designer of story
     * @param publisher           The publisher of story
     * @param category            The category of story
     * @param license             The license of story
     * @param download            The download url of story
     * @param downloadCount       The download count of story
     * @param createdAt           The date of creation story
     * @param updatedAt           The date of last update story
     * @param imageUrl            The image url of story
     */
    public StoreStory(
            String uuid, int version,
            String title, String description, int age,
            String author, String voice, String designer, String publisher,
            String category, String license,
            String download, int downloadCount,
            String createdAt, String updatedAt,
            String imageUrl
    ) {
        super();

        // The parameter list takes createdAt and updatedAt before imageUrl, unlike the field
        // order, so positional calls must follow the parameter list.
        this.uuid = uuid;
        this.version = version;

        this.title = title;
        this.description = description;
        this.age = age;

        this.author = author;
        this.voice = voice;
        this.designer = designer;
        this.publisher = publisher;
        this.category = category;
        this.license = license;

        this.download = download;
        this.downloadCount = downloadCount;

        this.createdAt = createdAt;
        this.updatedAt = updatedAt;

        this.imageUrl = imageUrl;

        this.hasLocal = false;
    }

    /**
     * Construct a StoreStory
     *
     * @param storyJSON   The JSONObject of story
     */
    public StoreStory(JSONObject storyJSON) {
        super();

        // With a null JSONObject nothing is assigned: strings stay null and ints 0, unlike the ""
        // defaults used below for absent keys.
        if (storyJSON != null) {
            this.uuid = storyJSON.optString("uuid", "");
            // optInt also accepts numeric strings, e.g. "3" becomes 3; anything else falls back to
            // 0, the same default StoreStoriesLocal uses for local metadata.
            this.version = storyJSON.optInt("version", 0);

            this.title = storyJSON.optString("title", "");
            this.description = storyJSON.optString("description", "");
            this.age = storyJSON.optInt("age", 0);

            this.author = storyJSON.optString("author", "");
            this.voice = storyJSON.optString("voice", "");
            this.designer = storyJSON.optString("designer", "");
            this.publisher = storyJSON.optString("publisher", "");
            this.category = storyJSON.optString("category", "");
            this.license = storyJSON.optString("license", "");

            // The image comes from the "medium" entry of the "thumbs" object; a missing object or
            // entry gives "".
            JSONObject thumbs = storyJSON.optJSONObject("thumbs");
            this.imageUrl = thumbs != null ? thumbs.optString("medium", "") : "";

            this.download = storyJSON.optString("download", "");
            // JSON keys are snake_case here ("download_count", "created_at", "updated_at") while
            // the fields are camelCase.
            this.downloadCount = storyJSON.optInt("download_count", 0);

            this.createdAt = storyJSON.optString("created_at", "");
            this.updatedAt = storyJSON.optString("updated_at", "");

            this.hasLocal = false;
        }
    }

    /**
     * Get the uuid of story
     *
     * @return The uuid of story
     */
    public String getUuid() {
        return this.uuid;
    }

    /**
     * Get the version of story
     *
     * @return The version of story
     */
    public int getVersion() {
        return this.version;
    }

    /**
     * Get the title of story
     *
     * @return The title of story
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Get the description of story
     *
     * @return The description of story
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Get the category of age
     *
     * @return The category of age
     */
    public int getAge() {
        return this.age;
    }

    /**
     * Get the author of story
     *
     * @return The author of story
     */
    public String getAuthor() {
        return this.author;
    }

    /**
     * Get the voice of story
     *
     * @return The voice of story
     */
    public String getVoice() {
        return this.voice;
    }

    /**
     * Get the designer of story
     *
     * @return The designer of story
     */
    public String getDesigner() {
        return this.designer;
    }

    /**
     * Get the publisher of story
     *
     * @return The publisher of story
     */
    public String getPublisher() {
        return this.publisher;
    }

    /**
     * Get the category of story
     *
     * @return The category of story
     */
    public String getCategory() {
        return this.category;
    }

    /**
     * Get the license of story
     *
     * @return The license of story
     */
    public String getLicense() {
        return this.license;
    }

    /**
     * Get the download url of story
     *
     * @return The download url of story
     */
    public String getDownload() {
        return this.download;
    }

    /**
     * Get the download count of story
     *
     * @return The download count of story
     */
    public int getDownloadCount() {
        return this.downloadCount;
    }

    /**
     * Get the date of story creation
     *
     * @return The date of story creation
     */
    public String getCreatedAt() {
        return this.createdAt;
    }

    /**
     * Get the date of story last edit
     *
     * @return The date of story last edit
     */
    public String getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * Get the image url of story
     *
     * @return The image url of story
     */
    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Set if story exists on device
     *
     * @param hasLocal    If story exists on device
     * @return StoreStory
     */
    public StoreStory setHasLocal(boolean hasLocal) {
        // Returns this so the flag can be set inline.
        this.hasLocal = hasLocal;
        return this;
    }

    /**
     * Check if story exists on device
     *
     * @return If story exists on device
     */
    public boolean hasLocal() {
        return this.hasLocal;
    }

}
