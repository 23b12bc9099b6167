package lib.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import lib.logs.LogFile;

/**
 * Static file helpers. Paths are resolved under the app's external files folder. Failures come
 * back as null or false and are logged rather than thrown.
 */
public class FileHelper {

    // Dossiers par catégories
    public final static String DIRECTORY_PICTURES = "/pictures";
    public final static String DIRECTORY_OFFLINE = "/offline";
    public final static String DIRECTORY_TEMP = "/temp";
    public final static String DIRECTORY_FILES = "/files";
    public final static String DIRECTORY_LOGS = "/logs";

    /**
     * Root of shared external storage. It is the fallback base path and the root of full
     * MediaStore paths.
     */
    private static String getDefaultMediaStorePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * No separator is added before folder, so folder must start with "/": ("Pictures", "/logs")
     * gives "Pictures/Telmi/logs", with no trailing slash.
     */
    private static String getRelativePathMediaStore(String type, String folder) {
        return type + "/Telmi" + folder;
    }

    /**
     * For example ("Pictures", "/logs", "a.png") gives "<shared root>/Pictures/Telmi/logs/a.png".
     * This is the DATA value before Q and the direct-write fallback path.
     */
    private static String getFullPathMediaStore(String type, String folder, String file) {
        return FileHelper.getDefaultMediaStorePath() + "/" + FileHelper.getRelativePathMediaStore(type, folder) + "/" + file;
    }

    /**
     * Prefers the last volume listed by getExternalFilesDirs, which is a secondary volume when one
     * is present. Only that last entry is checked; if it is null, shared storage is used and
     * earlier entries are not tried.
     */
    private static String getDefaultPath() {
        // Chemin pour une sauvegarde en mémoire externe privée :
        File[] externalFiles = ContextCompat.getExternalFilesDirs(GlobalActivity.get().getApplicationContext(), null);
        if (externalFiles.length > 0 && externalFiles[externalFiles.length - 1] != null) {
            return externalFiles[externalFiles.length - 1].getAbsolutePath();
        }

        // Chemin pour une sauvegarde en mémoire externe partagée :
        return getDefaultMediaStorePath();
    }

    /**
     * path must be non-empty, since charAt(0) throws on "". A leading slash is added when absent:
     * "logs/a.txt" gives "<base>/logs/a.txt". An already absolute path is still appended to the
     * base.
     */
    public static String getAbsolutePath(String path) {
        if (path.charAt(0) != '/') {
            path = "/" + path;
        }
        return getDefaultPath() + path;
    }

    /**
     * Returns the text before the first slash: "a/b/c" gives "a", "a" gives "a", and "/a" gives
     * "". Null or empty input gives "".
     */
    public static String getRootFolder(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        int slashIndex = path.indexOf("/");
        if (slashIndex == -1) {
            return path;
        }
        return path.substring(0, slashIndex);
    }

    /**
     * Retourne le fichier à partir de son uri
     *
     * @param uri Uri du fichier.
     * @return File fichier ou null si le fichier n'existe pas.
     */
    public static File getFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The URI path is used as a filesystem path, so only URIs whose path is a real file path,
        // such as file: URIs, resolve to a file.
        File file = new File(uri.getPath());
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * Retourne le fichier à partir de son chemin
     *
     * @param filepath Chemin du fichier.
     * @return File fichier ou null si le fichier n'existe pas.
     */
    public static File getFile(String filepath) {
        if (filepath == null) {
            return null;
        }
        // The path is always relative to the default base, never taken as absolute.
        String absolutePath = FileHelper.getAbsolutePath(filepath);
        File file = new File(absolutePath);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * Retourne le fichier à partir de son nom et son dossier parent
     *
     * @param folderpath Chemin du dossier parent.
     * @param filename   Nom du fichier.
     * @return File fichier ou null si le fichier n'existe pas.
     */
    public static File getFile(String folderpath, String filename) {
        if (folderpath == null || filename == null) {
            return null;
        }
        String absolutePath = FileHelper.getAbsolutePath(folderpath);
        File file = new File(absolutePath, filename);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * Initialise un fichier s'il n'existance pas :
     * - Si un dossier du chemin n'existe pas, il sera crée.
     * - Si le fichier lui-même n'existe pas, il sera crée.
     *
     * @param uri Uri du fichier.
     * @return Le fichier, ou null en cas d'échec.
     */
    public static File initFile(Uri uri) {
        if (uri == null) {
            return null;
        }

        return initFile(new File(uri.getPath()));
    }

    /**
     * Initialise un fichier s'il n'existance pas :
     * - Si un dossier du chemin n'existe pas, il sera crée.
     * - Si le fichier lui-même n'existe pas, il sera crée.
     *
     * @param folderpath Chemin du dossier parent.
     * @param filename   Nom du fichier.
     * @return Le fichier, ou null en cas d'échec.
     */
    public static File initFile(String folderpath, String filename) {
        if (folderpath == null || filename == null) {
            return null;
        }

        return initFile(new File(FileHelper.getAbsolutePath(folderpath), filename));
    }

    /**
     * Initialise un fichier s'il n'existance pas :
     * - Si un dossier du chemin n'existe pas, il sera crée.
     * - Si le fichier lui-même n'existe pas, il sera crée.
     *
     * @param file Fichier.
     * @return Le fichier, ou null en cas d'échec.
     */
    public static File initFile(File file) {
        if (file == null) {
            return null;
        }

        try {
            File directory = file.getParentFile();
            // mkdirs returns false when the folder already exists, hence the exists check first.
            // The file must have a parent path, or getParentFile returns null.
            if (!directory.exists() && !directory.mkdirs()) {
                return null;
            }

            // createNewFile returns false for an existing file. The exists check keeps an existing
            // file, and its content, as a success.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }

            return file;
        } catch (IOException e) {
            e.printStackTrace();
            LogFile.create("FileHelper", e);
        }
        return null;
    }

    /**
     * The type comes from the last four characters, lowercased. "photo.JPEG" gives "jpeg", so
     * image/jpeg. Unlisted extensions give null. url must be at least four characters long.
     */
    public static String getMime(String url) {
        url = url.toLowerCase();
        switch (url.substring(url.length() - 4)) {
            case ".jpg":
            case "jpeg":
                return "image/jpeg";
            case ".png":
                return "image/png";
            case ".gif":
                return "image/gif";
            case ".txt":
                return "text/plain";
            default:
                return null;
        }
    }

    /**
     * Returns null when the file does not exist. initUri creates it instead.
     */
    public static Uri getUri(String folderpath, String filename) {
        return getUri(getFile(folderpath, filename));
    }

    /**
     * The authority comes from a string resource. FileProvider rejects files outside the paths
     * configured for it.
     */
    public static Uri getUri(File file) {
        if (file == null) {
            return null;
        }
        GlobalActivity activity = GlobalActivity.get();
        return FileProvider.getUriForFile(activity, activity.getString(R.string.app_package_fileprovider), file);
    }

    /**
     * Creates the empty file and its folders first, so the returned URI points to an existing
     * file.
     */
    public static Uri initUri(String folderpath, String filename) {
        File file = initFile(folderpath, filename);
        if (file == null) {
            return null;
        }
        GlobalActivity activity = GlobalActivity.get();
        return FileProvider.getUriForFile(activity, activity.getString(R.string.app_package_fileprovider), file);
    }

    /**
     * Permet d'accéder au flux de donnée d'un fichier en écriture.
     *
     * @param folderpath Dossier parent du fichier
     * @param filename   Nom du fichier
     * @param callback   Callback appellée qui permet d'accéder au flux d'écriture du fichier en argument.
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean write(String folderpath, String filename, FileHelper.OnWriteStream callback) {
        // Creates the file and its folders when missing.
        return write(initFile(folderpath, filename), callback);
    }

    /**
     * Permet d'accéder au flux de donnée d'un fichier en écriture.
     *
     * @param uri      Le fichier à traiter.
     * @param callback Callback appellée qui permet d'accéder au flux d'écriture du fichier en argument.
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean write(Uri uri, FileHelper.OnWriteStream callback) {
        return write(initFile(uri), callback);
    }

    /**
     * Permet d'accéder au flux de donnée d'un fichier en écriture.
     *
     * @param file     Le fichier à traiter.
     * @param callback Callback appellée qui permet d'accéder au flux d'écriture du fichier en argument.
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean write(File file, FileHelper.OnWriteStream callback) {
        if (file == null) {
            return false;
        }

        // Opened without append, so existing content is replaced.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            callback.onWriteStream(fileOutputStream);
            fileOutputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogFile.create("FileHelper", e);
        }
        return false;
    }


    /**
     * Permet d'écrire une chaine de caractère dans un fichier.
     *
     * @param folderpath Dossier parent du fichier
     * @param filename   Nom du fichier
     * @param content    Chaine de caractère à écrire dans le fichier.
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean write(String folderpath, String filename, String content) {
        return write(initFile(folderpath, filename), content);
    }

    /**
     * Permet d'écrire une chaine de caractère dans un fichier.
     *
     * @param uri     Le fichier à traiter.
     * @param content Chaine de caractère à écrire dans le fichier.
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean write(Uri uri, String content) {
        return write(initFile(uri), content);
    }

    /**
     * Permet d'écrire une chaine de caractère dans un fichier.
     *
     * @param file    Le fichier à traiter.
     * @param content Chaine de caractère à écrire dans le fichier.
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean write(File file, String content) {
        // Encodes with the platform default charset, which is UTF-8 on Android.
        return write(file, (out) -> out.write(content.getBytes()));
    }

    /**
     * Permet de lire le contenu d'un fichier.
     *
     * @param folderpath Dossier parent du fichier
     * @param filename   Nom du fichier
     * @param callback   Callback appelée permettant de lire le fichier à partir du stream reçu en paramètre.
     * @return Le contenu du fichier si l'opération s'est terminée avec succès, sinon null.
     */
    public static Object read(String folderpath, String filename, FileHelper.OnReadStream callback) {
        // Unlike write, a missing file is not created: the result is null.
        return read(getFile(folderpath, filename), callback);
    }

    /**
     * Permet de lire le contenu d'un fichier.
     *
     * @param uri      Le fichier à traiter.
     * @param callback Callback appelée permettant de lire le fichier à partir du stream reçu en paramètre.
     * @return Le contenu du fichier si l'opération s'est terminée avec succès, sinon null.
     */
    public static Object read(Uri uri, FileHelper.OnReadStream callback) {
        return read(getFile(uri), callback);
    }

    /**
     * Permet de lire le contenu d'un fichier.
     *
     * @param file     Le fichier à traiter.
     * @param callback Callback appelée permettant de lire le fichier à partir du stream reçu en paramètre.
     * @return Le contenu du fichier si l'opération s'est terminée avec succès, sinon null.
     */
    public static Object read(File file, FileHelper.OnReadStream callback) {
        if (file == null) {
            return null;
        }

        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // The callback also gets the File, so it can size buffers from its length.
            return callback.onReadStream(file, fileInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            LogFile.create("FileHelper", e);
        }
        return null;
    }

    /**
     * Permet de lire le contenu d'un fichier et le retourner sous la forme d'une chaine encodée en Base64.
     *
     * @param folderpath Dossier parent du fichier
     * @param filename   Nom du fichier
     * @return Le contenu du fichier encodé en Base64 si l'opération s'est terminée avec succès, sinon null.
     */
    public static String readToBase64(String folderpath, String filename) {
        return readToBase64(getFile(folderpath, filename));
    }

    /**
     * Permet de lire le contenu d'un fichier et le retourner sous la forme d'une chaine encodée en Base64.
     *
     * @param uri Le fichier à traiter.
     * @return Le contenu du fichier encodé en Base64 si l'opération s'est terminée avec succès, sinon null.
     */
    public static String readToBase64(Uri uri) {
        return readToBase64(getFile(uri));
    }

    /**
     * Permet de lire le contenu d'un fichier et le retourner sous la forme d'une chaine encodée en Base64.
     *
     * @param file Le fichier à traiter.
     * @return Le contenu du fichier encodé en Base64 si l'opération s'est terminée avec succès, sinon null.
     */
    public static String readToBase64(File file) {
        // The buffer is sized from the file length, which must fit in an int. Base64.DEFAULT puts
        // line breaks in the output.
        return (String) read(file, (sourceFile, stream) -> {
            int size = (int) sourceFile.length();
            byte[] bytes = new byte[size];
            BufferedInputStream buf = new BufferedInputStream(stream);
            buf.read(bytes, 0, bytes.length);
            buf.close();
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        });
    }

    /**
     * Permet de lire le contenu d'un fichier et le retourner sous la forme d'une chaine de caractère.
     *
     * @param folderpath Dossier parent du fichier
     * @param filename   Nom du fichier
     * @return Le contenu du fichier si l'opération s'est terminée avec succès, sinon null.
     */
    public static String readString(String folderpath, String filename) {
        return readString(getFile(folderpath, filename));
    }

    /**
     * Permet de lire le contenu d'un fichier et le retourner sous la forme d'une chaine de caractère.
     *
     * @param uri Le fichier à traiter.
     * @return Le contenu du fichier si l'opération s'est terminée avec succès, sinon null.
     */
    public static String readString(Uri uri) {
        return readString(getFile(uri));
    }

    /**
     * Permet de lire le contenu d'un fichier et le retourner sous la forme d'une chaine de caractère.
     *
     * @param file Le fichier à traiter.
     * @return Le contenu du fichier si l'opération s'est terminée avec succès, sinon null.
     */
    public static String readString(File file) {
        // An empty file gives "". The bytes are decoded once at the end, so a character split
        // across two reads stays whole.
        return (String) read(file, (sourceFile, stream) -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int size;
            while ((size = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, size);
            }
            return bytes.toString();
        });
    }

    /**
     * Permet de déplacer un fichier dans un autre dossier et optionellement le renommer.
     * Le fichier d'origine sera supprimé s'il son déplacement réussi.
     *
     * @param fromUri    Fichier d'origine à déplacer.
     * @param folderpath Dossier parent du fichier de destination
     * @param filename   Nom du fichier de destination
     * @return Uri du fichier de destination si l'opération s'est terminée avec succès, sinon null.
     */
    public static Uri move(Uri fromUri, String folderpath, String filename) {
        // Copies first, then deletes the source only if the copy succeeded to a different URI. An
        // identical destination keeps the source.
        Uri toUri = copy(fromUri, folderpath, filename);
        if (toUri != null && !toUri.equals(fromUri)) {
            delete(fromUri);
        }
        return toUri;
    }

    /**
     * Permet de copier un fichier dans un autre dossier et optionellement le renommer.
     *
     * @param fromUri    Fichier d'origine à copier.
     * @param folderpath Dossier parent du fichier de destination
     * @param filename   Nom du fichier de destination
     * @return Uri du fichier de destination si l'opération s'est terminée avec succès, sinon null.
     */
    public static Uri copy(Uri fromUri, String folderpath, String filename) {
        if (fromUri == null || folderpath == null || filename == null) {
            return null;
        }

        // The copy goes through file paths, so the destination is a file URI: a content URI's path
        // is not a file path.
        File toFile = initFile(folderpath, filename);
        Uri toUri = toFile == null ? null : Uri.fromFile(toFile);
        // Copying a file onto itself would truncate it before reading, so equal URIs return at
        // once.
        if (fromUri.equals(toUri)) {
            return fromUri;
        }

        if (copy(fromUri, toUri)) {
            return toUri;
        }

        return null;
    }

    /**
     * Permet de copier un fichier dans un autre.
     *
     * @param fromUri Fichier d'origine à copier.
     * @param toUri   Fichier de destination
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean copy(Uri fromUri, Uri toUri) {
        // Both URIs are resolved by path. The destination and its folders are created when
        // missing.
        if (fromUri == null || toUri == null) {
            return false;
        }

        // Same reason as above: an equal source and destination would be emptied by opening the
        // output.
        if (fromUri.equals(toUri)) {
            return true;
        }
        File from = getFile(fromUri);
        if (from == null) {
            return false;
        }

        File to = initFile(toUri);
        if (to == null) {
            return false;
        }

        return copy(from, to);
    }

    /**
     * Permet de copier un fichier dans un autre.
     *
     * @param from Fichier d'origine à copier.
     * @param to   Fichier de destination
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean copy(File from, File to) {
        if (from == null || to == null) {
            return false;
        }

        // The source is also closed here when the destination cannot be opened.
        try (FileInputStream sourceFileinputStream = new FileInputStream(from)) {
            // Opening the destination truncates it. Both streams are closed by the buffered copy
            // below.
            FileOutputStream destinationFileoutputStream = new FileOutputStream(to);
            return copy(sourceFileinputStream, destinationFileoutputStream);
        } catch (IOException e) {
            e.printStackTrace();
            LogFile.create("FileHelper", e);
        }
        return false;
    }

    /**
     * Permet de copier le flux d'un InputStream dans un OutputStream
     *
     * @param from Flux d'entrée.
     * @param to   Flux de sortie.
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean copy(InputStream from, OutputStream to) {
        if (from == null || to == null) {
            return false;
        }

        // Closing the buffered wrappers also closes the given streams. The caller's streams are
        // always closed here, on success or failure.
        return copy(new BufferedInputStream(from), new BufferedOutputStream(to));
    }

    /**
     * Permet de copier le flux d'un BufferedInputStream dans un BufferedOutputStream
     *
     * @param from Flux d'entrée.
     * @param to   Flux de sortie.
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean copy(BufferedInputStream from, BufferedOutputStream to) {
        // Streams are closed in finally on every path. Closing `to` flushes the
        // BufferedOutputStream, so the last buffered bytes reach the output only at close.
        if (from != null && to != null) {
            try {
                byte[] buf = new byte[1024];
                int read;
                while ((read = from.read(buf)) != -1) {
                    to.write(buf, 0, read);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                LogFile.create("FileHelper", e);
            } finally {
                try {
                    if (from != null) {
                        from.close();
                    }
                    if (to != null) {
                        to.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogFile.create("FileHelper", e);
                }
            }
        }
        return false;
    }

    /**
     * Permet de copier le flux d'un ByteBuffer dans un Uri.
     *
     * @param from ByteBuffer à traiter.
     * @param to   Fichier de destination
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean copy(ByteBuffer from, Uri to) {
        // The URI is resolved by path. The file and its folders are created when missing.
        if (from == null || to == null) {
            return false;
        }
        File out = initFile(to);
        if (out == null) {
            return false;
        }

        return copy(from, out);
    }

    /**
     * Permet de copier le flux d'un ByteBuffer dans un fichier.
     *
     * @param from ByteBuffer à traiter.
     * @param to   Fichier de destination
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean copy(ByteBuffer from, File to) {
        if (from == null || to == null) {
            return false;
        }

        try {
            // Opened without append, so existing content is replaced.
            FileOutputStream destinationFileoutputStream = new FileOutputStream(to);
            return copy(from, destinationFileoutputStream);
        } catch (IOException e) {
            e.printStackTrace();
            LogFile.create("FileHelper", e);
        }
        return false;
    }

    /**
     * Permet de copier le flux d'un ByteBuffer dans un OutputStream.
     *
     * @param from ByteBuffer à traiter.
     * @param to   Flux de sortie de destination.
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean copy(ByteBuffer from, OutputStream to) {
        if (from == null || to == null) {
            return false;
        }
        return copy(from, new BufferedOutputStream(to));
    }

    /**
     * Permet de copier le flux d'un ByteBuffer dans un BufferedOutputStream.
     *
     * @param from ByteBuffer à traiter.
     * @param to   Flux de sortie de destination.
     * @return true si l'opération réussi, sinon false.
     */
    public static boolean copy(ByteBuffer from, BufferedOutputStream to) {
        // Consumes the buffer from position to limit, so it has nothing remaining afterwards. 2500
        // remaining bytes are written as 1024, 1024 and 452. `to` is always closed.
        if (from == null || to == null) {
            return false;
        }

        try {
            while (true) {

                int remaining = from.remaining();
                if (remaining == 0) {
                    break;
                }

                // Sized to the bytes left, so write(buffer) on the last chunk writes exactly the
                // remainder.
                byte[] buffer = new byte[Math.min(remaining, 1024)];
                from.get(buffer);
                to.write(buffer);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogFile.create("FileHelper", e);
        } finally {
            if (to != null) {
                try {
                    to.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogFile.create("FileHelper", e);
                }
            }
        }
        return false;
    }

    /**
     * Permet de supprimer un fichier ou un dossier avec tout son contenu.
     *
     * @param filepath Chemin du fichier ou dossier à supprimer.
     * @return true si l'opération s'est terminée avec succès ou si le fichier n'existe pas, sinon false.
     */
    public static boolean delete(String filepath) {
        // A null path or a missing file counts as success.
        return delete(getFile(filepath));
    }

    /**
     * Permet de supprimer un fichier ou un dossier avec tout son contenu.
     *
     * @param uri Le fichier ou dossier à supprimer.
     * @return true si l'opération s'est terminée avec succès ou si le fichier n'existe pas, sinon false.
     */
    public static boolean delete(Uri uri) {
        return delete(getFile(uri));
    }

    /**
     * Permet de supprimer un fichier ou un dossier avec tout son contenu.
     *
     * @param file Le fichier ou dossier à supprimer.
     * @return true si l'opération s'est terminée avec succès ou si le fichier n'existe pas, sinon false.
     */
    public static boolean delete(File file) {
        // Recursive. listFiles returns null for a regular file. Child results are ignored, but
        // deleting a non-empty folder fails, so any child that remains makes this return false.
        if (file == null || !file.exists()) {
            return true;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                FileHelper.delete(f);
            }
        }
        return file.delete();
    }

    /**
     * Permet de supprimer tout le contenu d'un dossier.
     *
     * @param filepath Chemin du dossier à vider.
     * @return true si l'opération s'est terminée avec succès ou si le dossier n'existe pas, sinon false.
     */
    public static boolean clearDirectory(String filepath) {
        return clearDirectory(getFile(filepath));
    }

    /**
     * Permet de supprimer tout le contenu d'un dossier.
     *
     * @param file Le dossier à vider.
     * @return true si l'opération s'est terminée avec succès ou si le dossier n'existe pas, sinon false.
     */
    public static boolean clearDirectory(File file) {
        // Empties the folder but keeps the folder itself.
        if (file == null || !file.exists()) {
            return true;
        }
        boolean result = true;
        File[] files = file.listFiles();

        if (files != null) {
            for (File f : files) {
                // delete is called before the && so it runs for every child. With the operands
                // swapped, deletion would stop after the first failure.
                result = FileHelper.delete(f) && result;
            }
        }
        return result;
    }

    /**
     * Retourne un Uri d'un fichier du media store sinon le crée s'il n'existe pas.
     *
     * @param collection Type de MediaStore (Images, Audio, Vidéo, etc).
     * @param type       "Pictures", "Documents", etc.
     * @param folder     "/pictures", "/logs", etc.
     * @param filename   Nom du fichier.
     * @return Uri du fichier du MediaStore
     */
    public static Uri getUriFromMediaStore(Uri collection, String type, String folder, String filename) {
        // Finds an existing MediaStore entry for type/Telmi/folder/filename, otherwise inserts
        // one. From Q on, entries are matched by relative path and display name; before Q, by
        // absolute DATA path.
        ContentResolver contentResolver = GlobalActivity.get().getApplicationContext().getContentResolver();

        String relativePathMediaStore = FileHelper.getRelativePathMediaStore(type, folder);
        String fullPathMediaStore = FileHelper.getFullPathMediaStore(type, folder, filename);

        Uri fileInMediaStore = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The stored RELATIVE_PATH ends with "/", so the query adds it:
            // "Pictures/Telmi/logs/".
            Cursor cursor = contentResolver.query(collection, null, MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{relativePathMediaStore + "/"}, null);
            if (cursor.getCount() > 0) {
                // The first row whose display name equals filename wins.
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    if (columnIndex != -1 && cursor.getString(columnIndex).equals(filename)) {
                        columnIndex = cursor.getColumnIndex(BaseColumns._ID);
                        if (columnIndex != -1) {
                            fileInMediaStore = ContentUris.withAppendedId(collection, cursor.getLong(columnIndex));
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } else {
            // Before Q, an entry is matched by its absolute path, and only the first row is used.
            Cursor cursor = contentResolver.query(collection, null, MediaStore.MediaColumns.DATA + "=?", new String[]{fullPathMediaStore}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int fileIdColumn = cursor.getColumnIndex(BaseColumns._ID);
                if (fileIdColumn != -1) {
                    fileInMediaStore = ContentUris.withAppendedId(collection, cursor.getLong(fileIdColumn));
                }
                cursor.close();
            }
        }
        // No entry was found, so one is inserted. Content is written afterwards by the caller. The
        // MIME type may be null for extensions getMime does not list. insert can return null.
        if (fileInMediaStore == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, FileHelper.getMime(filename));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePathMediaStore);
            } else {
                values.put(MediaStore.MediaColumns.DATA, fullPathMediaStore);
            }
            return contentResolver.insert(collection, values);
        }

        return fileInMediaStore;
    }


    /**
     * Copie le contenu d'une image vers le dossier Pictures du Media Store.
     *
     * @param from     Fichier d'origine de l'image.
     * @param folder   Dossier de destination interne au dossier Pictures du Media Store (ex: /pictures, /logs, etc).
     * @param filename Nom du fichier de destination.
     * @return true si l'opération s'est terminée avec succès, sinon false.
     */
    public static boolean copyImageToMediaStore(Uri from, String folder, String filename) {
        // The source must be a URI whose path is a real file.
        File file = FileHelper.getFile(from);
        if (file == null) {
            return false;
        }
        Uri fileInMediaStore = FileHelper.getUriFromMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, folder, filename);

        if (fileInMediaStore == null) {
            return false;
        }

        ContentResolver contentResolver = GlobalActivity.get().getApplicationContext().getContentResolver();
        try {
            // "wt" truncates, so a smaller image leaves no trailing bytes from the previous
            // content.
            OutputStream outputStream = contentResolver.openOutputStream(fileInMediaStore, "wt");
            return copy(new FileInputStream(file), outputStream);
        } catch (FileNotFoundException e) {
            // When the provider cannot open the entry, the image is written straight to the
            // shared-storage path instead.
            try {
                File out = FileHelper.initFile(new File(FileHelper.getFullPathMediaStore(Environment.DIRECTORY_PICTURES, folder, filename)));
                if (out == null) {
                    return false;
                }
                FileOutputStream outputStream = new FileOutputStream(out);
                return copy(new FileInputStream(file), outputStream);
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
                LogFile.create("FileHelper", fileNotFoundException);
                return false;
            }
        }
    }

    /**
     * Ecrit une chaine de caractère dans un fichier du dossier Documents du Media Store.
     *
     * @param folder   Dossier de destination interne au dossier Documents du Media Store (ex: /pictures, /logs, etc).
     * @param filename Nom du fichier de destination.
     * @return true si l'opération s'est terminée avec succès, sinon false.
     */
    public static boolean writeTextFileToMediaStore(String folder, String filename, String content, boolean logOnLocalFile) {

        // logOnLocalFile decides whether failures are also passed to LogFile; when false they are
        // only printed. The content replaces any existing text.
        Uri fileInMediaStore = FileHelper.getUriFromMediaStore(MediaStore.Files.getContentUri("external"), Environment.DIRECTORY_DOCUMENTS, folder, filename);

        if (fileInMediaStore == null) {
            return false;
        }

        ContentResolver contentResolver = GlobalActivity.get().getApplicationContext().getContentResolver();
        OutputStream out = null;
        try {
            // "wt" truncates existing content before writing.
            out = contentResolver.openOutputStream(fileInMediaStore, "wt");
        } catch (FileNotFoundException e) {
            try {
                // Direct file fallback on the same shared-storage path, used when the provider
                // cannot open the entry.
                File file = FileHelper.initFile(new File(FileHelper.getFullPathMediaStore(Environment.DIRECTORY_DOCUMENTS, folder, filename)));
                if (file != null) {
                    out = new FileOutputStream(file);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
                if (logOnLocalFile) {
                    LogFile.create("FileHelper", fileNotFoundException);
                }
                return false;
            }
        }
        if (out == null) {
            return false;
        }
        try (OutputStream outputStream = out) {
            // Bytes come from the platform default charset, which is UTF-8 on Android.
            outputStream.write(content.getBytes());
            outputStream.flush();
            return true;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            if (logOnLocalFile) {
                LogFile.create("FileHelper", ioException);
            }
            return false;
        }
    }

    /**
     * Receives the open output stream. write flushes and closes it after the callback returns.
     */
    public interface OnWriteStream {
        void onWriteStream(FileOutputStream fileOutputStream) throws IOException;
    }

    /**
     * The returned object becomes the result of read. read closes the stream afterwards.
     */
    public interface OnReadStream {
        Object onReadStream(File file, FileInputStream fileInputStream) throws IOException;
    }
}
