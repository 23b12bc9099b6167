/*
 * Home screen that shows one button per user directory under the stories directory and lets the
 * person open that user's story carousel, or add, edit or delete users. loadUsers rebuilds the
 * whole list from disk. It is called again after each create, rename or delete so the buttons
 * match the directories. Each directory name becomes a User, and the directory is renamed when the
 * user's path differs from it. Edits work on a copy of the User. Deletion runs on a background
 * thread and then refreshes the list on the UI thread.
 */
package com.dantsu.telmi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.helpers.ProjectPathHelper;
import com.dantsu.telmi.story.StoryCarouselActivity;

import components.form.inputs.commons.IInputSelectAdapter;

import java.io.File;
import java.util.Arrays;

import lib.dialogs.DialogAlert;
import lib.dialogs.DialogOptions;
import lib.dialogs.DialogProgressIndeterminate;
import lib.dialogs.dialogform.DialogForm;
import lib.dialogs.dialogform.DialogFormInputSelect;
import lib.dialogs.dialogform.DialogFormInputText;
import lib.helpers.FileHelper;

public class MainActivity extends GlobalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main);

        Button addButton = this.findViewById(R.id.button_add);
        addButton.setOnClickListener((View btn) -> {
            this.editUser(null);
        });

        this.loadUsers();
    }

    public void loadUsers() {
        LinearLayout gridView = this.findViewById(R.id.users);
        // Cleared first so that repeated calls do not add duplicate buttons.
        gridView.removeAllViews();
        File storiesDirectory = ProjectPathHelper.getStoriesDirectory();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (
            storiesDirectory.exists()
            && storiesDirectory.isDirectory()
        ) {
            // Only subdirectories are kept. listFiles returns null on an I/O error, which is why
            // the result is checked.
            File[] directories = storiesDirectory.listFiles(File::isDirectory);
            if (directories != null) {
                // The sort ignores case, so "bob" and "Alice" come out as Alice, bob.
                Arrays.sort(directories, (d1, d2) -> d1.getName().compareToIgnoreCase(d2.getName()));
                for (File file : directories) {
                    String dirname = file.getName();
                    User user = new User(dirname);
                    String path = user.getPath();
                    if (!dirname.equals(path)) {
                        // Rename user directory to have user's path as directory name
                        File newDirectory = new File(storiesDirectory, path);
                        // If the rename fails, an empty directory is created at the new path and
                        // the old directory stays in place.
                        if (!file.renameTo(newDirectory)) {
                            newDirectory.mkdirs();
                        }
                    }
                    LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.button_user, null);
                    GradientDrawable drawable = (GradientDrawable) linearLayout.findViewById(R.id.user_icon).getBackground();
                    drawable.setColor(user.getColor().getResource());
                    ((TextView) linearLayout.findViewById(R.id.user_name)).setText(user.getName());
                    linearLayout.setOnClickListener((View view) -> {
                        // Each listener captures its own iteration's user, so every button opens
                        // the right one.
                        this.openStoriesActivity(user);
                    });
                    linearLayout.setOnLongClickListener((View view) -> {
                        this.openOptions(user);
                        return true;
                    });
                    gridView.addView(linearLayout);
                }
            }
        }
    }

    public void openStoriesActivity(User user) {
        Intent intent = new Intent(this, StoryCarouselActivity.class);
        // Passing User as an extra requires it to be Parcelable or Serializable.
        intent.putExtra("user", user);
        this.startActivity(intent);
    }

    private void openOptions(User user) {
        DialogOptions dialog = new DialogOptions("Que voulez vous faire ?");
        dialog
        .addOption(
            "Modifier",
            "\uF304",
            (View v) -> {
                this.editUser(user);
                dialog.dismiss();
            }
        )
        .addOption(
            "Supprimer",
            "\uf1F8",
            (View v) -> {
                this.deleteUser(user);
                dialog.dismiss();
            }
        )
        .show();
    }

    private void editUser(User user) {
        final boolean isNew = (user == null);
        // A fresh User is built from the path so that the form's field callbacks write into a copy
        // and the listed user is left untouched.
        User editedUser = isNew ? new User() : new User(user.getPath());

        new DialogForm(isNew ? "Nouvel utilisateur :" : "Modifier l'utilisateur :")
        .addField(
            new DialogFormInputText("Nom")
            .setValue(editedUser.getName())
            .setOnValidate(
                editedUser::setName
            )
        )
        .addField(
            new DialogFormInputSelect("Couleur")
            .setOptions(User.Color.userColors)
            .setValue(editedUser.getColor())
            .setOnValidate(
                (IInputSelectAdapter adapter) -> {
                    editedUser.setColor((User.Color) adapter);
                }
            )
        )
        .setOnValidate(() -> {
            // An empty or missing name shows an alert and returns false, so nothing is written to
            // disk.
            if (
                editedUser.getName() == null
                || editedUser.getName().isEmpty()
            ) {
                DialogAlert.create("Champs obligatoires", "Les champs sont obligatoires.");
                return false;
            }

            File newStoryDirectory = new File(ProjectPathHelper.getStoriesDirectory(), editedUser.getPath());
            // When a directory already exists at the edited user's path, no directory is created
            // or renamed, the list is not reloaded, and the form still returns true.
            if (!newStoryDirectory.exists()) {
                if (isNew) {
                    newStoryDirectory.mkdirs();
                    this.loadUsers();
                } else {
                    File oldStoryDirectory = new File(ProjectPathHelper.getStoriesDirectory(), user.getPath());
                    if (oldStoryDirectory.exists()) {
                        // The old directory is moved together with its contents; the result of
                        // renameTo is not checked.
                        oldStoryDirectory.renameTo(newStoryDirectory);
                    } else {
                        newStoryDirectory.mkdirs();
                    }
                    this.loadUsers();
                }
            }

            return true;

        })
        .show();
    }

    private void deleteUser(User user) {
        Dialog progress = DialogProgressIndeterminate.create(
            "Suppression de l'utilisateur",
            "Veuillez patienter..."
        );

        // Recursive deletion can be slow, so it runs off the UI thread. The progress dialog stays
        // up until the list has been rebuilt.
        new Thread(() -> {
            FileHelper.delete(
                new File(ProjectPathHelper.getStoriesDirectory(), user.getPath())
            );
            this.runOnUiThread(() -> {
                this.loadUsers();
                progress.dismiss();
            });
        }).start();
    }

}
