/*
 * Holds the current user in a process-wide static, along with that user's name and one of seven
 * preset colors. A user converts to and from one folder-name string: getPath writes "name [code",
 * and the path constructor splits it back at the first "|" or "[". getPath strips those two
 * characters from the name first, so the split always lands on the real separator.
 */
package com.dantsu.telmi;

import components.form.inputs.commons.IInputSelectAdapter;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * The current user, shared across the app: the stores activity sets it from its intent, and
     * ProjectPathHelper reads it to build the user's folder.
     */
    private static User user;

    public static void setUser(User user) {
        User.user = user;
    }

    public static User getUser() {
        return User.user;
    }

    public static class Color implements IInputSelectAdapter, Serializable {

        /**
         * A fixed palette. Index 0 (red) is the default both for new users and for paths that have
         * no color part.
         */
        public static final Color[] userColors = new Color[] {
                new Color(R.color.red, "red", "Rouge"),
                new Color(R.color.orange, "orange", "Orange"),
                new Color(R.color.yellow, "yellow", "Jaune"),
                new Color(R.color.green, "green", "Vert"),
                new Color(R.color.blue, "blue", "Bleu"),
                new Color(R.color.purple, "purple", "Violet"),
                new Color(R.color.pink, "pink", "Rose")
        };

        private final int id;
        private final String code;
        private final String name;

        public Color(int id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }

        public int getId() {
            return this.id;
        }

        public int getResource() {
            return GlobalActivity.get().getResources().getColor(this.id);
        }

        public String getCode() {
            return this.code;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    private String name;
    private Color color;

    public User() {
        this.name = "";
        this.color = User.Color.userColors[0];
    }

    public User(String path) {
        // The limit of 2 keeps everything after the first separator together; for example, "Léo 2
        // [red" gives "Léo 2 " and "red", which are trimmed next.
        String[] split = path.split("[|\\[]", 2);
        this.setName(split[0].trim());

        if (split.length > 1) {
            this.setColor(split[1].trim());
        } else {
            this.setColor(User.Color.userColors[0]);
        }
    }

    public User(String color, String name) {
        this.setColor(color);
        this.setName(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Matches on the code, not the display name. If no code matches, the color is left as it was,
     * which is null when this is called from the path or two-argument constructor.
     */
    public void setColor(String colorName) {
        for (Color color : Color.userColors) {
            if (color.getCode().equals(colorName)) {
                this.color = color;
                break;
            }
        }
    }

    public Color getColor() {
        return this.color;
    }

    public String getPath() {
        // For example, the name "Léo (2)" with color red gives "Léo 2 [red". Stripping "[" and "|"
        // from the name keeps the path constructor's split on the real separator.
        return this.getName().replaceAll("[\\[|<>:\"?~!@#$%^&*()_+/\\\\.,]", "") + " [" + this.getColor().getCode();
    }
}
