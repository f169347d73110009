/*
 * Caches aliases read from a file of one JSON record per line in two in-memory maps, one by id and
 * one by lower-cased alias name. Every lookup or write first calls ensureLoaded, which creates the
 * file and its parent folders if absent and then reads it only once. After updating both maps, put
 * writes every entry of the id map back out to the file.
 */
package com.raltatec.ourphotoalbum.android.fs.aliasing;

import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.LocalAlias;
import com.raltatec.ourphotoalbum.android.utils.JsonFileUtil;
import com.raltatec.ourphotoalbum.android.utils.LineWriter;
import com.raltatec.ourphotoalbum.android.utils.a.AppException;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class JsonAliasFile {
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
    private File file;
    private Map<String, LocalAlias> aliasesById = new HashMap<>();
    private Map<String, LocalAlias> aliasesByName = new HashMap<>();
    /**
     * Marks that loading has finished, and also serves as the lock object for the one-time load.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    public JsonAliasFile(File file)
    {
        this.file = file;
    }

    private void ensureLoaded()
    {
        if(loaded.get())
            return;

        synchronized (loaded)
        {
            // Checked again under the lock so that two threads that both saw false don't both read
            // the file into the maps.
            if(loaded.get())
                return;

            // Create the alias file
            if(!file.exists())
            {
                try
                {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }catch (IOException e)
                {
                    FirebaseCrash.log("Mapping path: " + file.getParentFile() + ", file: " + file.getName() + ", parent exists: " + file.getParentFile().exists());
                    FirebaseCrash.report(e);
                    throw new AppException("", e);
                }
            }

            loadAliases();
            // Set only after both maps are filled, so the unlocked fast path never skips a load
            // that is still running.
            loaded.set(true);
        }
    }

    private void loadAliases()
    {
        List<LocalAlias> aliases = JsonFileUtil.readJsonLines(file, gson, LocalAlias.class);
        for(LocalAlias alias : aliases)
        {
            aliasesById.put(alias.getId(), alias);
            // Keys are lower-cased, so "Bob" and "bob" collide and the later line in the file wins
            // the name slot.
            aliasesByName.put(alias.getAlias().toLowerCase(), alias);
        }
    }

    public LocalAlias findById(String id) {
        ensureLoaded();
        return aliasesById.get(id);
    }

    final List<LocalAlias> getAll() {
        ensureLoaded();
        return new ArrayList<>(aliasesById.values());
    }

    public boolean put(LocalAlias alias) {
        ensureLoaded();
        // Stores a copy, so later changes to the caller's object don't alter the cache.
        LocalAlias copy = alias.copy();
        LocalAlias existing = aliasesById.put(alias.getId(), copy);
        // Removes the replaced entry from the name map by value, so an id that changes its name no
        // longer answers to the old one.
        aliasesByName.values().remove(existing);
        aliasesByName.put(alias.getAlias().toLowerCase(), copy);

        // Writes out every entry of the id map, one JSON line each.
        try (LineWriter writer = LineWriter.open(file)) {
            for(LocalAlias a : aliasesById.values()) {
                writer.writer.append(gson.toJson(a) + "\n");
            }
        }catch (IOException e)
        {
            throw new AppException(e);
        }
        // True when the id was new, false when it replaced an existing entry.
        return existing == null;
    }

    public LocalAlias findByAlias(String alias) {
        ensureLoaded();
        return aliasesByName.get(alias.toLowerCase());
    }
}
