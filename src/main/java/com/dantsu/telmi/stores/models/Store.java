package com.dantsu.telmi.stores.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for Store
 */
public class Store {

    private String name;
    private String url;

    /**
     * Construct a Store
     *
     * @param name        The name of store
     * @param url         The url of store
     */
    public Store(String name, String url) {
        super();

        this.name = name;
        this.url = url;
    }

    /**
     * Construct a Store
     *
     * @param storeJSON   The JSONObject of store
     */
    public Store(JSONObject storeJSON) {
        super();

        // A missing "name" throws before "url" is read, leaving both null. The error is only
        // printed, so a half-filled Store is still built.
        try {
            this.name = storeJSON.getString("name");
            this.url = storeJSON.getString("url");
        } catch (JSONException throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Get name of store
     *
     * @return The name of store
     */
    public String getName() {
        return this.name;
    }

    /**
     * Get url of store
     *
     * @return The url of store
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * Set the name of store
     *
     * @param name        The name of store
     * @return Return the store
     */
    public Store setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Set the url of store
     *
     * @param url         The url of store
     * @return Return the store
     */
    public Store setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * @return The name of store
     */
    @Override
    public String toString() {
        // Gives the bare name wherever the store is rendered as text; null if the JSON lacked it.
        return this.name;
    }

    /**
     * Get store object in JSON
     *
     * @return The JSONObject of store
     */
    public JSONObject getJSONObject() {
        // Inverse of the JSON constructor. org.json removes a key whose value is null, so null
        // fields are left out of the result.
        JSONObject jsonStore = new JSONObject();

        try {
            jsonStore.put("name", this.name);
            jsonStore.put("url", this.url);
        } catch (JSONException throwable) {
            throwable.printStackTrace();
        }

        return jsonStore;
    }

}
