/*
 * Defines lookup by id or by name, listing, and creation of a unique name-based alias for an id.
 */
package com.raltatec.ourphotoalbum.android.fs.aliasing.inf;

import java.util.List;

public interface AliasRepository {
    LocalAlias findById(String id);

    LocalAlias createUniqueAlias(String id, String name);

    List<LocalAlias> getAll();

    LocalAlias findByAlias(String name);
}
