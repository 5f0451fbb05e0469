/*
 * Static helpers used across the program: null-tolerant string tests, URL and Base64 conversion,
 * quiet stream closing, bitmap decoding, directory creation and recursive deletion, JSON building
 * from a map, screen measurement and SHA-1 hex hashing. None of them keeps state. The empty checks
 * act as guards for most of the converters and file helpers. The few that call each other are
 * isNetworkConnected over getActiveNetworkInfo, deleteDirectory over deleteRecursively and sha1
 * over toHex. Many helpers return the input, null, false or an empty result on bad input instead
 * of throwing.
 */
package com.a.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import com.ads.logging.AdsLogger;

public class CommonUtils {

    /**
     * False when context is null, when no network is active, or when the lookup failed, because
     * getActiveNetworkInfo then yields null.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;
        if(context != null) {
            NetworkInfo info = getActiveNetworkInfo(context);
            if (info != null) {
                isNetworkConnected = info.isConnected();
            }
        }
        return isNetworkConnected;
    }

    /**
     * Any exception from the service lookup gives null instead of propagating, including a null
     * context or a SecurityException when the network-state permission is missing.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo result = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            result = connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
            // PASS, it just fails
        }
        return result;
    }

    /**
     * With allowTabAndSpace true, trim() strips leading and trailing characters up to space, so "
     * \t " counts as empty; with false only null or length zero counts.
     */
    private static boolean isEmptyString(String param, boolean allowTabAndSpace) {
        boolean result = false;
        if(allowTabAndSpace) {
            result = param == null || param.trim().length() == 0;
        } else {
            result = param == null || param.length() == 0;
        }
        return result;
    }

    public static boolean isEmpty(String param) {
        return isEmptyString(param, false);
    }

    public static boolean isBlank(String param) {
        return isEmptyString(param, true);
    }

    public static boolean isNotEmpty(String param) {
        return !isEmptyString(param, false);
    }

    public static boolean isNotBlank(String param) {
        return !isEmptyString(param, true);
    }

    /**
     * Null and empty input come back unchanged; otherwise spaces become '+' and reserved
     * characters become percent escapes, e.g. "a b&c" gives "a+b%26c".
     */
    public static String urlEncode(String param) {
        if (!isEmpty(param)) {
            try {
                param = URLEncoder.encode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * Decoded bytes become text in the platform default charset, which is UTF-8 on Android;
     * malformed Base64 gives null, while null or empty input is returned as is.
     */
    public static String base64Decode(String param) {
        if (!isEmpty(param)) {
            try {
                byte[] data = Base64.decode(param, Base64.NO_WRAP);
                param = new String(data);
            } catch (Exception e) {
                param = null;
            }
        }
        return param;
    }

    /**
     * Turns '+' back into a space and percent escapes into characters; a malformed escape such as
     * "%zz" throws IllegalArgumentException, which is not caught here.
     */
    public static String urlDecode(String param) {
        if (!isEmpty(param)) {
            try {
                param = URLDecoder.decode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * Order and duplicates are kept, and null or whitespace-only strings are dropped, so ("a", "
     * ", null, "a") gives [a, a]; a null array gives an empty list, never null.
     */
    public static List<String> getNonBlank(String... values) {
        List<String> list = new ArrayList<String>();

        if (values != null) {
            for (String value : values) {
                if (!isBlank(value)) {
                    list.add(value);
                }
            }
        }

        return list;
    }

    /**
     * A null collection counts as empty.
     */
    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null? true: collection.isEmpty();
    }

    /**
     * Unlike getNonBlank, whitespace-only strings are kept, so ("a", " ", "") gives [a, " "].
     */
    public static List<String> getNonEmpty(String... values) {
        List<String> list = new ArrayList<String>();

        if (values != null) {
            for (String value : values) {
                if (!isEmpty(value)) {
                    list.add(value);
                }
            }
        }

        return list;

    }

    /**
     * Close errors are printed, not thrown, so the overloads can run in a finally block without
     * masking the caller's own exception.
     */
    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void closeQuietly(FileOutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap decodeBitmap(String encodedString) {
        Bitmap image = null;
        if (!isEmpty(encodedString)) {
            // The result is null if the text is not Base64 or the bytes are not an image.
            byte[] data;
            try {
                data = Base64.decode(encodedString, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks the decoder for a bitmap whose pixels can be changed after decoding.
            options.inMutable = true;
            image = BitmapFactory.decodeByteArray(data, 0, data.length,options);
        }
        return image;
    }

    /**
     * Takes the text after the last '.' in the last path segment, dot included; getFile() keeps
     * the query, so /d/a.tar.gz gives ".gz", /d/file gives "", /d/ gives "", and /p.png?x=1 gives
     * ".png?x=1".
     */
    public static String getUrlExtension(URL url) {
        String filename = url.getFile();
        String[] paths = filename.split("/",-1);
        String fileName = paths[paths.length - 1];
        String[] fileNames = fileName.split("\\.", -1);
        String ext = fileNames.length > 1 ? "." + fileNames[fileNames.length -1] : "";
        return ext;
    }

    /**
     * True only when the directory did not exist and mkdirs created it; an existing directory, an
     * empty path or a failed creation all give false.
     */
    public static boolean makeDirs(String path) {
        boolean isSuccess = false;
        if (!isEmpty(path)) {
            File dir = new File(path);
            if (!dir.exists()) {
                isSuccess = dir.mkdirs();
            }
        }
        return isSuccess;
    }

    /**
     * Does nothing for an empty path, a missing path or a path naming a plain file.
     */
    public static void deleteDirectory(String path) {
        if (!isEmpty(path)) {
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                deleteRecursively(dir);
            }
        }
    }

    /**
     * Children go before their parent because File.delete() fails on a non-empty directory; delete
     * results are not checked, so a failure leaves part of the tree in place.
     */
    public static void deleteRecursively(File dir) {
        if (dir != null && dir.exists()) {
            if (!dir.isDirectory()) {
                dir.delete();
            } else {
                File[] childList = dir.listFiles();
                // listFiles() returns null on an I/O error; then only the delete below is tried.
                for (int i = 0; childList != null && i < childList.length; i++) {
                    File child = childList[i];
                    deleteRecursively(child);
                }
                dir.delete();
            }
        }
    }

    /**
     * Both calls only request a collection; the runtime may ignore them.
     */
    public static void runGc() {
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Null or empty maps give null rather than "{}"; a null value makes JSONObject.put remove the
     * key, so {a=1, b=null} gives {"a":"1"}; key order follows the HashMap. Any exception is
     * logged and gives null.
     */
    public static String mapToJson(final HashMap<String,String> map){

        if(map !=null && !map.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject();
                for(String key:map.keySet()) {
                    jsonObject.put(key,map.get(key));
                }
                return jsonObject.toString();
            } catch (Exception e) {
                AdsLogger.debug("*****error is "+e.getMessage());
            }
        }
        return null;
    }

    /**
     * density is the dp-to-pixel scale, e.g. 16 dp at density 2.0 gives 32.0 px; context must not
     * be null.
     */
    public static float dpToPx(Context context, int valueInDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return valueInDp * displayMetrics.density;
    }

    /**
     * A null activity or a failed lookup returns a new DisplayMetrics left unfilled rather than
     * null.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        if(activity != null) {
            try {
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            catch (Exception e) {
                // PASS
                e.printStackTrace();
            }
        }
        return displayMetrics;
    }

    /**
     * Gives {width, height} of the decor view in pixels; both are 0 until the view has been laid
     * out, and a null activity throws.
     */
    public static int[] getViewSize(Activity activity) {
        return new int[] {
                activity.getWindow().getDecorView().getWidth(),
                activity.getWindow().getDecorView().getHeight()
        };
    }

    /**
     * Result is 40 lowercase hex characters for the 20-byte digest, or null if SHA-1 or UTF-8 is
     * unavailable.
     */
    public static String sha1(String param) {
        String strResult = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");

            // Every UTF-8 byte is hashed. A null param throws NullPointerException, which is not
            // caught.
            digest.update(param.getBytes("UTF-8"));

            byte[] sha1hash = digest.digest();

            strResult = toHex(sha1hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strResult;
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first, so {0x0F, 0xA3} gives "0fa3".
     */
    private static String toHex(byte[] buf) {
        StringBuilder strBuf = new StringBuilder();
        int halfbyte = 0;
        int twoHalves = 0;

        for (byte aBuf : buf) {
            // The byte is sign-extended to int, so 0xA3 becomes 0xFFFFFFA3; after >>> 4 the mask
            // keeps only 0xA.
            halfbyte = (aBuf >>> 4) & 0x0F;
            twoHalves = 0;

            // Runs exactly twice: after the first pass twoHalves++ < 1 tests 0 < 1, after the
            // second 1 < 1, and the low nibble is loaded between the passes.
            do {
                // Values 0 to 9 map to '0'..'9' and 10 to 15 map to 'a'..'f', e.g. 11 gives 'a' +
                // 1 = 'b'.
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    strBuf.append((char) ('0' + halfbyte));
                } else {
                    strBuf.append((char)('a' + (halfbyte - 10)));
                }

                halfbyte = aBuf & 0x0F;
            } while(twoHalves++ < 1);
        }

        return strBuf.toString();
    }

}
