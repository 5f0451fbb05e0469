/*
 * Keeps a thread-safe queue of JSONObjects mirrored to a file in the app cache directory, one JSON
 * text per line. getInstance hands out one queue per name for the process, and the constructor
 * reloads any file already there. Each add, offer, remove, poll and peek does the superclass
 * operation and then rewrites the whole file from toString(). clear deletes the file instead.
 * Writes lock on the File object, so saves from different threads do not interleave.
 */
package com.a.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import com.ads.logging.AdsLogger;

/**
 * Elements are typed as Object, but add and offer cast to JSONObject, so any other element type
 * throws ClassCastException before anything is queued.
 */
public class FileBasedQueue extends ConcurrentLinkedQueue{

    private File file;
    /**
     * Queues by name, created lazily inside the synchronized getInstance.
     */
    private static ConcurrentHashMap<String, FileBasedQueue> instances;

    /**
     * Synchronized, so two threads asking for the same name get the same queue.
     */
    public static synchronized FileBasedQueue getInstance(String name, Context context) {
        if(instances == null) {
            instances = new ConcurrentHashMap<String, FileBasedQueue>();
        }

        FileBasedQueue queue = null;
        if(instances.get(name) == null) {
            // The context is used only when a name is first requested; later calls return the
            // stored queue and ignore it.
            queue = new FileBasedQueue(name, context.getApplicationContext().getCacheDir().getAbsolutePath());
            instances.put(name, queue);
        } else {
            queue = instances.get(name);
        }
        return queue;
    }

    private FileBasedQueue(String name, String path) {

        // A name "events" gives <cacheDir>/events.q; the system may clear this directory when
        // storage runs low.
        file = new File(path, name + ".q");

        if (file.exists()) {
            BufferedReader reader = null;
            try {
                // An I/O error ends loading and keeps the entries read so far.
                FileInputStream inputStream = new FileInputStream(this.getFilePath());
                reader = new BufferedReader(new InputStreamReader(inputStream));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    } else {
                        // Loaded without saving, so the file being read is not rewritten. A line
                        // that is not valid JSON is skipped.
                        try {
                            super.offer(new JSONObject(line));
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                CommonUtils.closeQuietly(reader);
            }
        }
    }

    public String getFilePath() {
        return file.getPath();
    }

    public void save() {
        this.writeToFile(0);
    }

    /**
     * Rewrites the whole file with every queued entry. On failure it recurses while retryCount <
     * 3, so a save gets up to four attempts, all under the same lock because the monitor is
     * reentrant.
     */
    public void writeToFile(int retryCount){
        synchronized (file) {
            FileWriter fileWriter = null;
            if (!file.exists()) {
                AdsLogger.debug("VeltaNexFileBasedQueue file is not exists. make:" + file.getPath());

                // The parent may be gone if the cache directory was cleared.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                fileWriter = new FileWriter(file);
                fileWriter.write(this.toString());
                fileWriter.close();
            } catch (Exception e) {
                // The writer is closed before any retry opens a new one.
                try {
                    if (fileWriter != null) fileWriter.close();
                } catch (Exception ignored) {
                }
                if (retryCount < 3) {
                    AdsLogger.debug("VeltaNexFileBasedQueue cannot write " + file.getPath() + ". retry:" + retryCount);
                    this.writeToFile(retryCount + 1);
                }
                AdsLogger.debug("VeltaNexFileBasedQueue cannot write " + file.getPath() + ".");
            }
        }
    }

    @Override
    public boolean add(Object obj) {
        return this.addAndSave((JSONObject)obj);
    }

    public boolean addAndSave(JSONObject o) {
        boolean b = super.add(o);
        this.save();
        return b;
    }

    @Override
    public boolean offer(Object obj) {
        return this.offerAndSave((JSONObject)obj);
    }

    public boolean offerAndSave(JSONObject o) {
        boolean b = super.offer(o);
        this.save();
        return b;
    }

    @Override
    public Object remove() {
        return this.removeHead();
    }

    public JSONObject removeHead() {
        // On an empty queue super.remove() throws NoSuchElementException and no save happens,
        // whereas poll returns null and still saves.
        JSONObject oldestObj = (JSONObject) super.remove();
        this.save();
        return oldestObj;
    }

    @Override
    public boolean remove(Object obj) {
        boolean b = super.remove(obj);
        this.save();
        return b;
    }

    @Override
    public Object poll() {
        return this.pollAndSave();
    }

    public JSONObject pollAndSave() {
        JSONObject o = (JSONObject) super.poll();
        this.save();
        return o;
    }

    @Override
    public Object peek() {
        return this.peekHead();
    }

    /**
     * Even this read triggers a save that rewrites the file with unchanged contents.
     */
    public JSONObject peekHead() {
        JSONObject o = (JSONObject) super.peek();
        this.save();
        return o;
    }

    @Override
    public String toString() {
        Iterator iterator = super.iterator();
        String s = "";
        while (iterator.hasNext()) {
            s += ((JSONObject) iterator.next()).toString() + "\n";
        }
        return s;
    }

    @Override
    public void clear() {
        // The next save recreates the deleted file.
        super.clear();
        this.file.delete();
    }
}
