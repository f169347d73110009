/*
 * Hands out aliases backed by a JsonAliasFile under AppConfig.appPublicDir and guards it with a
 * read-write lock. Lookups share the read lock, while createUniqueAlias holds the write lock for
 * its whole search and save, so two callers can't claim the same name. When an alias directory is
 * given, a candidate is also refused if a file there has that name, ignoring case.
 */
package com.raltatec.ourphotoalbum.android.fs.aliasing;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.AliasRepository;
import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.LocalAlias;
import com.raltatec.ourphotoalbum.android.utils.LockGuard;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class LocalAliasRepository implements AliasRepository {
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final JsonAliasFile store;
    private File aliasDirectory;

    public LocalAliasRepository(String filename, File aliasDirectory) {
        this.store = new JsonAliasFile(new File(AppConfig.appPublicDir, filename));
        this.aliasDirectory = aliasDirectory;
    }

    @Override
    public LocalAlias findById(String id) {
        try (LockGuard g = LockGuard.acquire(lock.readLock())) {
            return store.findById(id);
        }
    }

    @Override
    public LocalAlias createUniqueAlias(String id, String name) {
        try (LockGuard g = LockGuard.acquire(lock.writeLock())) {
            LocalAlias match = null;
            LocalAlias alias = null;

            // Tries the name, then name(1) up to name(99). For example, if "Rome" and "Rome(1)"
            // belong to other ids, the result is "Rome(2)".
            for (int i = 0; i < 100; i++) {
                String attempt = i == 0 ? name : name + "(" + i + ")";
                match = store.findByAlias(attempt);

                // If this id already owns the candidate name, that alias is reused rather than a
                // new one made.
                if (match != null && match.getId().equals(id)) {
                    alias = match;
                    break;
                }

                if (match == null) {
                    // Ensure file alias not taken, best we can guarantee
                    if(aliasDirectory == null ||
                            !checkExistingFile(attempt))
                    {
                        alias = new LocalAlias(id, attempt);
                        break;
                    }
                }
            }

            LocalAlias existing = store.findById(id);
            // Reference comparison: the write is skipped only when the chosen alias is the very
            // object already cached for this id.
            if (existing != alias)
                store.put(alias);

            return alias;
        }
    }

    private boolean checkExistingFile(final String attempt)
    {
        File[] matches = aliasDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().equalsIgnoreCase(attempt);
            }
        });

        // listFiles returns null when the directory is missing or unreadable, and that counts as
        // no clash.
        return matches != null && matches.length > 0;
    }

    @Override
    public List<LocalAlias> getAll() {
        try (LockGuard g = LockGuard.acquire(lock.readLock())) {
            return this.store.getAll();
        }
    }

    @Override
    public LocalAlias findByAlias(String name) {
        try (LockGuard g = LockGuard.acquire(lock.readLock())) {
            return this.store.findByAlias(name);
        }
    }
}
