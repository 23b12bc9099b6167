/*
 * Lists the story stores, which are three built-in entries plus user-added ones kept in
 * stores.json. Choosing an entry opens StoreStoriesActivity with the store's URL and the current
 * user. User stores are added through a form dialog and removed with a long press; each change
 * rewrites the file and rebuilds the list adapter. The Telmi Sync entry instead asks for four
 * numbers from 0 to 255 and builds an http URL on port 7311 from them. While resumed, the activity
 * receives StoreStoriesDownloader progress and shows it in a progress layout.
 */
package com.dantsu.telmi.stores;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;
import com.dantsu.telmi.User;
import com.dantsu.telmi.helpers.ProjectPathHelper;
import com.dantsu.telmi.stores.helpers.IntegerTextWatcher;
import com.dantsu.telmi.stores.layouts.StoreStoriesDownloadProgressLayout;
import com.dantsu.telmi.stores.models.Store;
import com.dantsu.telmi.stores.models.StoreStory;

import components.form.buttons.Button;
import components.formatting.Title;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.dialogs.DialogAlert;
import lib.dialogs.DialogOptions;
import lib.dialogs.dialogform.DialogForm;
import lib.dialogs.dialogform.DialogFormInputText;
import lib.dialogs.dialogform.DialogFormInputUrl;
import lib.helpers.FileHelper;
import lib.helpers.IntegerHelper;
import lib.helpers.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class StoresActivity extends GlobalActivity {
    /**
     * Built-in entries are recognised elsewhere by comparing URL references (==) with these
     * objects' URLs, not by string content. This entry's URL is never opened: selecting it calls
     * launchTelmiSync.
     */
    private static final Store storeTelmiSync = new Store("Telmi Sync", "[Telmi Sync Launcher]");
    private static final Store storeTelmiInteractive = new Store("Telmi Interactive", "https://stores.example/raw/telmi-interactive.json");
    private static final Store storeLitterature = new Store("Litteratureaudio.com", "https://stores.example/raw/litteratureaudio.json");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);
        User.setUser((User) this.getIntent().getSerializableExtra("user"));

        Title title = findViewById(R.id.title);
        title.setTitle("Liste des stores");

        title.setIcon("+", v -> {
            // The field callbacks write into this empty Store, and the form-level check then reads
            // the name and URL they set.
            Store store = new Store("", "");
            DialogForm dialog = new DialogForm("Nouveau store :");
            dialog.addField(
                    new DialogFormInputText("Nom").setOnValidate(store::setName)
            ).addField(
                    new DialogFormInputUrl("URL").setOnValidate(store::setUrl)
            ).setOnValidate(() -> {
                // Shows an alert and returns false when a field is empty or the URL does not match
                // Patterns.WEB_URL. Only a store that passes both checks is added, saved and
                // shown.
                if (store.getName().isEmpty() || store.getUrl().isEmpty()) {
                    DialogAlert.create("Champs obligatoires", "Les champs sont obligatoires.");
                    return false;
                }
                if (!Patterns.WEB_URL.matcher(store.getUrl()).matches()) {
                    DialogAlert.create("URL invalide", "Le champ 'URL' ne contient pas une valeur valide.");
                    return false;
                }
                this.stores.add(store);
                this.saveStoreList();
                this.displayStores();
                return true;
            }).show();
        });

        this.progressLayout = findViewById(R.id.progress);
        this.listView = findViewById(R.id.listView);

        // The built-ins go in first, so they take indices 0 to 2 and loaded user stores follow in
        // file order.
        this.stores = new ArrayList<>();
        this.stores.add(storeTelmiSync);
        this.stores.add(storeTelmiInteractive);
        this.stores.add(storeLitterature);

        // The file holds only user stores, because saveStoreList filters out the built-ins.
        File fileListStore = new File(ProjectPathHelper.getParamsDirectory(), "stores.json");
        if (fileListStore.exists()) {
            try {
                JSONArray jsonArray = new JSONArray(FileHelper.readString(fileListStore));
                for (int i = 0 ; i < jsonArray.length() ; i++) {
                    this.stores.add(new Store(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // A malformed file ends onCreate with an unchecked exception.
                throw new RuntimeException(e);
            }
        }
        this.listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The row position indexes this list directly, because displayStores builds the
            // adapter over the same list.
            Store selectedStore = this.stores.get(i);
            if (selectedStore.getUrl() == storeTelmiSync.getUrl()) {
                this.launchTelmiSync();
            } else {
                Intent intent = new Intent(this, StoreStoriesActivity.class);
                intent.putExtra("store_url", selectedStore.getUrl());
                intent.putExtra("user", User.getUser());
                startActivity(intent);
            }
        });
        this.listView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            Store selectedStore = this.stores.get(i);
            // Only user-added stores get a delete option. Returning true consumes the long press
            // in every case, including for built-ins.
            if (selectedStore.getUrl() != storeTelmiSync.getUrl() && selectedStore.getUrl() != storeTelmiInteractive.getUrl() && selectedStore.getUrl() != storeLitterature.getUrl()) {
                DialogOptions optionsDialog = new DialogOptions("Que voulez vous faire ?");
                optionsDialog.addOption("Supprimer", "\uf1f8", v -> {
                    // The captured position is the index into stores, which deleteStore removes.
                    this.deleteStore(i);
                    optionsDialog.dismiss();
                }).show();
            }
            return true;
        });
        this.displayStores();
    }

    @Override
    public void onResume() {
        // Registered on resume and cleared in onPause, so the downloader reports to this
        // activity's views only while it is in the foreground.
        StoreStoriesDownloader.setProgressCallback(
            new StoreStoriesDownloader.ProgressCallback() {
                @Override
                public void onStoriesUpdate(StoreStory storyToDownload, int storiesCount) {
                    // The queue count shown is storiesCount minus one, with the current story
                    // named separately. For example, 3 gives "2 histoire(s) en file d'attente".
                    progressLayout.setMessage((storiesCount - 1) + " histoire(s) en file d'attente.\nTéléchargement de '" + storyToDownload.getTitle() + "'...").setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(StoreStory storyToDownload, int storiesCount, int percent) {
                    // The percent is shown against a maximum of 100.
                    progressLayout.setMessage((storiesCount - 1) + " histoire(s) en file d'attente.\nTéléchargement de '" + storyToDownload.getTitle() + "'...").setProgress(percent, 100).setVisibility(View.VISIBLE);
                }

                @Override
                public void onStoryComplete(StoreStory downloadedStory) {
                    ToastHelper.createLong("L'histoire '" + downloadedStory.getTitle() + "' a été téléchargée avec succès.");
                }

                @Override
                public void onStoriesComplete() {
                    // The progress layout is hidden only after the whole queue has finished.
                    progressLayout.setVisibility(View.GONE);
                }
            }
        );
        super.onResume();
    }

    @Override
    public void onPause() {
        StoreStoriesDownloader.setProgressCallback(null);
        super.onPause();
    }

    private void launchTelmiSync() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Builds a custom dialog asking for four numbers that become the host address. The dialog
        // can be closed with back but not by touching outside it.
        Dialog customDialog = new Dialog(this, R.style.dialog_window);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setCanceledOnTouchOutside(false);

        LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                R.layout.activity_stores_telmi_sync_form, null
        );

        EditText code_1 = layout.findViewById(R.id.code_1);
        EditText code_2 = layout.findViewById(R.id.code_2);
        EditText code_3 = layout.findViewById(R.id.code_3);
        EditText code_4 = layout.findViewById(R.id.code_4);
        Button button = layout.findViewById(R.id.button);

        // Each field gets an IntegerTextWatcher bounded to 0 and 255 and given the following
        // field; the last field gets null.
        code_1.addTextChangedListener(new IntegerTextWatcher(code_1, code_2, 0, 255));
        code_2.addTextChangedListener(new IntegerTextWatcher(code_2, code_3, 0, 255));
        code_3.addTextChangedListener(new IntegerTextWatcher(code_3, code_4, 0, 255));
        code_4.addTextChangedListener(new IntegerTextWatcher(code_4, null, 0, 255));

        // The Done action on the last field submits the same four values as the button.
        code_4.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                submitTelmiSync(
                        IntegerHelper.parse(code_1.getText().toString()),
                        IntegerHelper.parse(code_2.getText().toString()),
                        IntegerHelper.parse(code_3.getText().toString()),
                        IntegerHelper.parse(code_4.getText().toString())
                );
            }
            // Every editor action is consumed, including ones that are not Done.
            return true;
        });

        button.setOnClickListener((v) ->
            submitTelmiSync(
                    IntegerHelper.parse(code_1.getText().toString()),
                    IntegerHelper.parse(code_2.getText().toString()),
                    IntegerHelper.parse(code_3.getText().toString()),
                    IntegerHelper.parse(code_4.getText().toString())
            )
        );

        customDialog.setContentView(layout);
        customDialog.show();
    }

    private void submitTelmiSync(int code_1, int code_2, int code_3, int code_4) {
        Intent intent = new Intent(this, StoreStoriesActivity.class);
        intent.putExtra("store_url", "http://" + code_1 + "." + code_2 + "." + code_3 + "." + code_4 + ":7311/");
        intent.putExtra("user", User.getUser());
        startActivity(intent);
    }

    private void displayStores() {
        // A new adapter is built over the current list each time, and each row's text comes from
        // Store.toString, as ArrayAdapter does by default.
        ArrayAdapter<Store> adapter = new ArrayAdapter<>(
                this,
                R.layout.listview_item_default,
                this.stores
        );
        this.listView.setAdapter(adapter);
    }

    /**
     * The index must be a valid position in stores. The list is changed first, then saved, then
     * redrawn so the rows match the list.
     */
    public void deleteStore(int index) {
        this.stores.remove(index);
        this.saveStoreList();
        this.displayStores();
    }

    /**
     * Rewrites stores.json with only the user stores, recognised by reference comparison against
     * the three built-in URLs. The params directory is created if needed. If JSON serialisation
     * fails, the exception is printed and the file is not written.
     */
    public void saveStoreList() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < this.stores.size(); i++) {
            Store store = this.stores.get(i);
            if (store.getUrl() != storeTelmiSync.getUrl() && store.getUrl() != storeTelmiInteractive.getUrl() && store.getUrl() != storeLitterature.getUrl()) {
                jsonArray.put(store.getJSONObject());
            }
        }
        try {
            File dirParams = ProjectPathHelper.getParamsDirectory();
            if (!dirParams.exists()) {
                dirParams.mkdirs();
            }
            FileHelper.write(new File(dirParams, "stores.json"), jsonArray.toString(0));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ListView listView;
    /**
     * Row positions in listView match indices in this list.
     */
    private List<Store> stores;
    /**
     * Hidden by onStoriesComplete and made visible by the other progress callbacks.
     */
    private StoreStoriesDownloadProgressLayout progressLayout;
}
